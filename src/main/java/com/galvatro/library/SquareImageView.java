/*
 * Makes an image view square by letting the parent class measure normally and then copying the
 * measured width into the height.
 */
package com.galvatro.library;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * This class is to set the ImageView as a square image
 */
public class SquareImageView extends AppCompatImageView
{

    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Runs first because getMeasuredWidth is only set after measuring; the height spec is then
        // overridden, so a measured width of 300 px gives a 300 by 300 view.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int calculatedheight = getMeasuredWidth();
        setMeasuredDimension(calculatedheight,calculatedheight);
    }
}

/*
 * An application-scoped view model that keeps one Context reference, replaced on each setContext
 * call.
 */
package com.galvatro.viewmodels;

import android.app.Application;
import android.content.Context;

import androidx.lifecycle.AndroidViewModel;

/**
 * Holds the context CurrentPlaying hands it.
 */
public class GospelModel extends AndroidViewModel {
    private Context context;

    public GospelModel(Application application) {
        super(application);
    }

    public void setContext(Context context) {
        this.context = context;
    }
}

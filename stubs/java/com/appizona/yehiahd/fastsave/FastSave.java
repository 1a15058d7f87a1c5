/*
 * Stand-in for the FastSave library (not served by any registry here). The app only calls init;
 * its preferences live in com.galvatro.utils.SharedPref.
 */
package com.appizona.yehiahd.fastsave;

import android.content.Context;

public class FastSave {
    private static Context context;

    public static void init(Context context) {
        FastSave.context = context;
    }
}

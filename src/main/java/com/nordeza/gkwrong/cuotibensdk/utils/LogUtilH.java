package com.nordeza.gkwrong.cuotibensdk.utils;

import android.util.Log;

/**
 * The notebook's log lines, under one tag.
 */
public class LogUtilH {

    private static final String TAG = "GKWrong";

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}

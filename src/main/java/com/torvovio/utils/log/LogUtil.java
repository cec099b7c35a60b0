/*
 * Writes messages to the Android log under one tag; String.valueOf turns null into the text null.
 */
package com.torvovio.utils.log;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "torvovio";

    public static void debug(Object msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void info(Object msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void error(Object msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}

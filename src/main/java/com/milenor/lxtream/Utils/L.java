/*
 * Logs error and info messages under one fixed tag.
 */
package com.milenor.lxtream.Utils;

import android.util.Log;

public class L {
    private static final String TAG = "lxtream";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }
}

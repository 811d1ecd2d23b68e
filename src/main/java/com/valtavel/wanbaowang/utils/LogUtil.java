/*
 * Writes any object to the Android error log under one fixed tag, adding the stack trace when the
 * object is a Throwable.
 */
package com.valtavel.wanbaowang.utils;

import android.util.Log;

/**
 * Debug log of any message or exception.
 */
public class LogUtil {

    private static final String TAG = "wanbaowang";

    public static void e(Object msg) {
        if (msg instanceof Throwable) {
            Log.e(TAG, String.valueOf(msg), (Throwable) msg);
        } else {
            Log.e(TAG, String.valueOf(msg));
        }
    }
}

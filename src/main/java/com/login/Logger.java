/*
 * Writes debug messages to the Android log under one fixed tag, which the tests read back.
 */
package com.login;

import android.util.Log;

public class Logger {
    public static final String TAG = "Game";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}

/*
 * Static logging helpers that write to Android's log under one fixed tag; info and error replace a
 * null or empty message with the text "null".
 */
package com.my.target.publisher;

import android.text.TextUtils;
import android.util.Log;

public final class Logger {

    private static final String TAG = "[myTarget.publisher]";

    public static void debug(String msg) {
    }

    public static void info(String msg) {
        Log.i(TAG, nullToText(msg));
    }

    public static void error(String msg) {
        Log.e(TAG, nullToText(msg));
    }

    private static String nullToText(String msg) {
        return TextUtils.isEmpty(msg) ? "null" : msg;
    }
}

/*
 * Routes the SDK's log messages either to an installed LogHandler or, when none is set, to
 * android.util.Log under one fixed tag. debug, exception and error emit only while enabled is
 * true, whereas info always emits; a null message is printed as the text null.
 */
package com.my.tracker;

import android.util.Log;

public class TrackerLog {

    /**
     * Volatile so a change made on one thread is seen by log calls on any other thread.
     */
    static volatile boolean enabled = false;
    static volatile LogHandler handler;

    public static void debug(final String message) {
        if (enabled) {
            if (handler != null) {
                handler.d(message == null ? "null" : message);
            } else {
                Log.d("[myTracker]", message == null ? "null" : message);
            }
        }
    }

    public static void exception(final String message, final Throwable throwable) {
        if (enabled) {
            if (handler != null) {
                handler.e(message == null ? "null" : message, throwable);
            } else {
                Log.e("[myTracker]", message == null ? "null" : message, throwable);
            }
        }
    }

    public static void info(final String message) {
        if (handler != null) {
            handler.i(message == null ? "null" : message);
        } else {
            Log.i("[myTracker]", message == null ? "null" : message);
        }
    }

    public static void error(final String message) {
        if (enabled) {
            if (handler != null) {
                handler.e(message == null ? "null" : message);
            } else {
                Log.e("[myTracker]", message == null ? "null" : message);
            }
        }
    }
}

package com.my.tracker;

/** Stand-in for the tracker SDK's log handler: receives TrackerLog's lines instead of android.util.Log. */
public interface LogHandler {
    void d(String message);

    void i(String message);

    void e(String message);

    void e(String message, Throwable throwable);
}

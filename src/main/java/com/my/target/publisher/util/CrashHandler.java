/*
 * Installs a process-wide uncaught-exception handler that reports each crash to the tracker and
 * then passes it to the default handler that existed when this class was loaded. install also
 * turns on AppCompat vector drawables from resources.
 */
package com.my.target.publisher.util;

import android.content.Context;
import android.support.v7.app.AppCompatDelegate;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {

	/**
	 * Captured during class initialization, before install replaces the default handler, so
	 * crashes chain to the earlier handler.
	 */
	private static final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

	private CrashHandler() {
	}

	public static void install(final Context context) {
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
	}

	@Override
	public void uncaughtException(final Thread thread, final Throwable throwable) {
		TrackerEvents.trackUncaughtException(thread, throwable);
		defaultHandler.uncaughtException(thread, throwable);
	}
}

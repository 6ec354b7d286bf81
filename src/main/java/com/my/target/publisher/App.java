/*
 * Publishes the application object in a static field at construction, then onCreate installs the
 * crash handler, enables compat vector resources and starts the tracker.
 */
package com.my.target.publisher;

import android.app.Application;
import android.support.v7.app.AppCompatDelegate;

import com.my.target.publisher.util.CrashHandler;
import com.my.target.publisher.util.TrackerEvents;

public final class App extends Application {

    public static App instance;

    {
        instance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        CrashHandler.install(this);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        TrackerEvents.initTracker(this);
    }
}

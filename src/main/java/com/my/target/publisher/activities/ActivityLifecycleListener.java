/*
 * Application lifecycle callbacks that point ActivityTracker.currentActivity at the activity most
 * recently created or resumed, and clear it when that activity is destroyed. The weak reference
 * lets a finished activity be garbage-collected even if the tracker field is never cleared.
 */
package com.my.target.publisher.activities;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Keeps ActivityTracker.currentActivity on the activity in front.
 */
final class ActivityLifecycleListener implements Application.ActivityLifecycleCallbacks {

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        ActivityTracker.currentActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        ActivityTracker.currentActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Clears only when the destroyed activity is the tracked one, so a background activity
        // being destroyed leaves the front one in place; a reference that was already collected
        // gives null and is left alone.
        if (ActivityTracker.currentActivity != null && ActivityTracker.currentActivity.get() == activity) {
            ActivityTracker.currentActivity = null;
        }
    }
}

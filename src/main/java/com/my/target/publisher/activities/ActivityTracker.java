/*
 * Switches the app between the sign-in and main screens from anywhere, holding the current
 * activity only weakly so a finished one is not kept alive. Loading the class registers a
 * lifecycle listener on the application object, so App.instance must already be set. Each open
 * method returns early when the target screen is already current, starts it from the application
 * context (hence NEW_TASK), then finishes the old activity if one is known.
 */
package com.my.target.publisher.activities;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.my.target.publisher.App;
import com.my.target.publisher.period.BasePresenter;
import com.my.target.publisher.period.PeriodPresenter;

import java.lang.ref.WeakReference;

public final class ActivityTracker {

    static WeakReference<Activity> currentActivity;

    private static final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new ActivityLifecycleListener();

    static {
        App.instance.registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    public static void openAuth() {
        Activity current = currentActivity == null ? null : currentActivity.get();

        if (current != null && current.getClass() == AuthActivity.class) {
            return;
        }

        BasePresenter.clearAll();

        PeriodPresenter.INSTANCE.selectWeek();

        App app = App.instance;
        Intent intent = AuthActivity.createIntent(app);

        // CLEAR_TASK empties the existing task first, so back cannot lead from the sign-in screen
        // to the screens opened before it.
        app.startActivity(intent
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));

        if (current != null) {
            current.finish();
        }
    }

    public static void openMain() {
        Activity current = currentActivity == null ? null : currentActivity.get();

        if (current != null && current.getClass() == MainActivity.class) {
            return;
        }

        App app = App.instance;

        Intent intent = MainActivity.createIntent(app);

        app.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

        if (current != null) {
            current.finish();
        }
    }


}

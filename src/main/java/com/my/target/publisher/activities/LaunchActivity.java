package com.my.target.publisher.activities;

import android.os.Bundle;

import com.my.target.publisher.auth.AuthManager;
import com.my.target.publisher.common.ThreadPools;

public final class LaunchActivity extends BaseActivity implements Runnable {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After 300 ms, run sends the user to the main or the auth screen based on AuthManager,
        // then finishes this activity.
        ThreadPools.mainHandler.postDelayed(this, 300);
    }

    @Override
    public void run() {
        if (AuthManager.instance.isAuthorized()) {
            ActivityTracker.openMain();
        } else {
            ActivityTracker.openAuth();
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        // A rotation or back within the delay must not open the next screen from this one.
        ThreadPools.mainHandler.removeCallbacks(this);
        super.onDestroy();
    }
}

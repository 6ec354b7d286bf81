/*
 * Hosts the main screen in one fragment container. onCreate adds a MainFragment only when the
 * container is empty, so after recreation the fragment the framework restores is kept instead of
 * being duplicated. Back presses go to the container's fragment when it implements Refreshable;
 * otherwise the default behaviour closes the activity.
 */
package com.my.target.publisher.activities;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.my.target.publisher.R;
import com.my.target.publisher.ui.MainFragment;
import com.my.target.publisher.ui.Refreshable;

public final class MainActivity extends BaseActivity {

    public MainActivity() {
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, MainActivity.class);
    }

    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = getFragmentManager();

        // Whatever fragment occupies the container, possibly null; null also fails the instanceof
        // test and falls through to the default back behaviour.
        Fragment fragment = fragmentManager.findFragmentById(R.id.fragment_container);

        // Back only leaves the activity when the container fragment is not Refreshable; otherwise
        // it hands the press to that fragment instead.
        if (!(fragment instanceof Refreshable)) {
            super.onBackPressed();
            return;
        }

        ((Refreshable) fragment).onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        final FragmentManager fragmentManager = getFragmentManager();
        Fragment fragment = fragmentManager.findFragmentById(R.id.fragment_container);

        if (fragment == null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // The tag lets the fragment be found by name as well as by container id.
            transaction.add(R.id.fragment_container, MainFragment.newInstance(), "main_fragment_tag");
            transaction.commit();
        }
    }
}

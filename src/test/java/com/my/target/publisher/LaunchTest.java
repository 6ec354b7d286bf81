/*
 * Checks that the launcher routes on the stored token: a first launch with nothing stored must
 * reach sign-in, and after signing in a second launch must go straight to MainActivity.
 */
package com.my.target.publisher;

import static org.junit.Assert.assertNotNull;

import com.my.target.publisher.activities.MainActivity;
import com.my.target.publisher.storage.PreferencesManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The launcher opens sign-in without a stored token and the main screen with one. */
@RunWith(RobolectricTestRunner.class)
public final class LaunchTest {

    @Test
    public void launcherFollowsTheStoredToken() throws Exception {
        // signIn launches with nothing stored and fails unless that reaches AuthActivity.
        Host.signIn().finish();
        // Without a stored token here, the second launch would go to sign-in.
        assertNotNull(PreferencesManager.INSTANCE.getAuthToken());
        Host.launch(MainActivity.class);
    }
}

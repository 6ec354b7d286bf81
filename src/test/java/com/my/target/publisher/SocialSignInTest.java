/*
 * Signs in with a device account through the Google button, covering each branch in turn. The
 * branches are: a refused accounts permission, no matching account with a cancelled chooser, one
 * account with no token, and two accounts with a chosen account that has a token. pick taps the
 * button, confirms that the platform account chooser was started, and delivers a result to the
 * activity between a pause and a resume. assertSocialError waits for the social error toast, then
 * drains the started activities so that none of them is the main screen. Accounts and the granted
 * permission build up from step to step, so the steps must run in this order.
 */
package com.my.target.publisher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.my.target.publisher.activities.AuthActivity;
import com.my.target.publisher.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

/**
 * Social sign-in through the device's accounts, one at once, none or several through the
 * chooser; a refused permission, no token or a cancelled pick is the social error.
 */
@RunWith(RobolectricTestRunner.class)
public final class SocialSignInTest {

    /**
     * Set once by the test; pick and assertSocialError act on it.
     */
    private AuthActivity auth;

    @Test
    public void signInWithGoogleAccount() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The activity is launched with no accounts and no GET_ACCOUNTS permission.
        auth = Host.launch(AuthActivity.class);

        // The accounts permission is asked for; refusing it is the social error.
        auth.findViewById(R.id.button_gp).performClick();
        // The tap must ask for GET_ACCOUNTS and nothing else.
        ShadowActivity.PermissionsRequest request = shadowOf(auth).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.GET_ACCOUNTS}, request.requestedPermissions);
        // The denial is passed back with the request's own code so that the activity matches it to
        // its request.
        auth.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertSocialError();

        // Permission granted but no account of the provider's type listed: the chooser is shown,
        // and a cancelled pick is the social error.
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        // From here on accounts are added to this shadowed AccountManager, and they stay for the
        // later steps.
        AccountManager accounts = AccountManager.get(app);
        // An account of another type does not count, so the chooser is still shown and pick(null)
        // cancels it.
        shadowOf(accounts).addAccount(new Account("someone@example.com", "com.vkontakte.account"));
        pick(null);
        assertSocialError();

        // One account: its token is asked for at once; with no token there it is the social error.
        Account google = new Account("publisher@example.com", "com.google");
        // With exactly one Google account the chooser is skipped; no token is set for it yet, so
        // the attempt fails.
        shadowOf(accounts).addAccount(google);
        // The attempt needs no chooser, so pick is not used here.
        auth.findViewById(R.id.button_gp).performClick();
        assertSocialError();

        // Two accounts: a chooser is shown, and a pick signs in.
        shadowOf(accounts).addAccount(new Account("other@example.com", "com.google"));
        // The token is set for the account the chooser will return, with the scope string the
        // activity asks for.
        accounts.setAuthToken(google, "oauth2:email", "google-token-3001");
        // The result names the account by name and type, as a chooser does.
        pick(new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, google.name)
                .putExtra(AccountManager.KEY_ACCOUNT_TYPE, google.type));
        // Success starts the main screen, which Host.next takes up.
        Host.waitFor("the main screen", () -> shadowOf(app).peekNextStartedActivity() != null);
        Host.next(MainActivity.class);
    }

    /** Taps the button, answers the account chooser it starts with the data, and returns. */
    private void pick(Intent data) {
        // Taps the Google button, which must start the account chooser for a result.
        auth.findViewById(R.id.button_gp).performClick();
        // The chooser request is taken from the activity's started-for-result queue.
        ShadowActivity.IntentForResult chooser = shadowOf(auth).getNextStartedActivityForResult();
        // The same start is also queued on the application; taking it off keeps later checks of
        // started activities from seeing the chooser.
        shadowOf(auth.getApplication()).getNextStartedActivity();
        // The chooser is identified by its component, taken from the platform's own choose-account
        // intent restricted to Google accounts.
        assertEquals(AccountManager.newChooseAccountIntent(null, null, new String[]{"com.google"}, null, null, null,
                null).getComponent(), chooser.intent.getComponent());
        Instrumentation instrumentation = ShadowInstrumentation.getInstrumentation();
        // Pausing before the result and resuming after it follows the order in which a real
        // chooser returns control.
        instrumentation.callActivityOnPause(auth);
        // A null data means the user cancelled; anything else is an OK with that data.
        shadowOf(auth).receiveResult(chooser.intent, data == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
        instrumentation.callActivityOnResume(auth);
    }

    /**
     * Waits for the error toast, then checks that no started activity is the main screen.
     */
    private void assertSocialError() throws Exception {
        Host.waitFor("the social error", () -> ShadowToast.shownToastCount() > 0);
        Host.settle(200);
        assertEquals(auth.getString(R.string.error_social_auth), ShadowToast.getTextOfLatestToast());
        Application app = RuntimeEnvironment.getApplication();
        // Draining the queue checks every activity started since the last drain, not just the last
        // one.
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            assertNotEquals(new ComponentName(app, MainActivity.class), started.getComponent());
        }
        // Clearing the toasts makes the next wait require a new toast.
        ShadowToast.reset();
    }
}

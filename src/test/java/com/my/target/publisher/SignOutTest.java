/*
 * Checks that signing out returns the app to sign-in, clears the saved token and deletes the
 * session's database. The database file is named after an MD5 of the refresh token plus ".db", so
 * each test computes that name while the token still exists. The second test signs in and signs
 * out through AuthManager directly, with no screen loaded. It checks that an existing database
 * file is deleted even so.
 */
package com.my.target.publisher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.TextView;

import com.my.target.publisher.activities.AuthActivity;
import com.my.target.publisher.activities.MainActivity;
import com.my.target.publisher.auth.AuthManager;
import com.my.target.publisher.storage.PreferencesManager;
import com.my.target.publisher.util.CommonUtils;
import com.my.tracker.MyTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Sign-out goes back to sign-in and drops the token and the session's database. */
@RunWith(RobolectricTestRunner.class)
public final class SignOutTest {

    @Test
    public void signOutClearsTheSession() throws Exception {
        // The application's database list and paths are where the session's file is looked for.
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = Host.signIn();
        TextView balance = main.findViewById(R.id.textView_balanceValue);
        Host.waitFor("the balance", () -> balance.getText().length() > 0);
        // The name must be computed now; after sign-out the token is gone.
        String database = CommonUtils.md5(PreferencesManager.INSTANCE.getAuthToken().refreshToken) + ".db";
        assertTrue(List.of(app.databaseList()).contains(database));

        // The sign-out button starts AuthActivity, which Host.next takes up.
        main.findViewById(R.id.imageButton_signOut).performClick();
        Host.next(AuthActivity.class);
        assertNull(PreferencesManager.INSTANCE.getAuthToken());
        // Deletion happens asynchronously, so the test polls until the file is gone.
        Host.waitFor("the database to go", () -> !app.getDatabasePath(database).exists());
        // The last tracked event must be the logout.
        MyTracker.Event last = MyTracker.getTrackedEvents().get(MyTracker.getTrackedEvents().size() - 1);
        assertEquals("logout", last.name);
    }

    /**
     * Covers the case where no screen ever loaded anything before the logout.
     */
    @Test
    public void signOutBeforeAnyLoadStillDropsTheDatabase() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The server is started here explicitly because no activity is launched.
        Host.server();
        AuthManager.instance.loginWithPassword("publisher@example.com", "publisher123");
        Host.waitFor("the sign-in", AuthManager.instance::isAuthorized);
        // The cache an earlier start left, and a session that has run nothing yet.
        String database = CommonUtils.md5(PreferencesManager.INSTANCE.getAuthToken().refreshToken) + ".db";
        // Creates an empty database file under the session's name, in place of one an earlier run
        // left behind.
        app.openOrCreateDatabase(database, 0, null).close();
        // A session now exists, yet it has not run anything.
        AuthManager.instance.getSession();

        // Sign-out must still remove the file it never opened.
        AuthManager.instance.logout();
        Host.waitFor("the database to go", () -> !app.getDatabasePath(database).exists());
    }
}

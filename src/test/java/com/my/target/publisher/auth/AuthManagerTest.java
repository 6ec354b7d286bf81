/*
 * Checks how AuthManager refreshes tokens. A saved token that has expired is replaced by a fresh
 * access token that keeps the same refresh token, and the fresh token is saved. A refresh token
 * the server refuses yields no token. Both tests start the test server themselves because no
 * activity is launched.
 */
package com.my.target.publisher.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.my.target.publisher.Host;
import com.my.target.publisher.storage.PreferencesManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A Robolectric runner supplies the Android context that the preferences need.
 */
@RunWith(RobolectricTestRunner.class)
public final class AuthManagerTest {

    @Test
    public void expiredTokenIsRefreshedAndSaved() throws Exception {
        Host.server();
        PreferencesManager prefs = PreferencesManager.INSTANCE;
        // Clearing the preferences first means the wait below sees only the token from this
        // sign-in.
        prefs.clearAll();
        AuthManager.instance.loginWithPassword("publisher@example.com", "publisher123");
        Host.waitFor("the signed-in token", () -> prefs.getAuthToken() != null);
        String refresh = prefs.getAuthToken().refreshToken;
        // The real refresh token is kept, but the access token and an expiry of 1 make the token
        // long expired.
        prefs.saveAuthToken(new AuthToken("stale", refresh, 1L));

        // getToken must notice the expiry and refresh before returning.
        AuthToken fresh = AuthManager.instance.getToken();
        assertNotEquals("stale", fresh.accessToken);
        assertEquals(refresh, fresh.refreshToken);
        assertFalse(fresh.isExpired());
        // The refreshed token must also be the one stored, with the same expiry.
        AuthToken stored = prefs.getAuthToken();
        assertEquals(fresh.accessToken, stored.accessToken);
        assertEquals(refresh, stored.refreshToken);
        assertEquals(fresh.expiresAt, stored.expiresAt);
    }

    @Test
    public void refusedRefreshGivesNoToken() throws Exception {
        Host.server();
        // The server does not know this refresh token, so the refresh fails.
        PreferencesManager.INSTANCE.saveAuthToken(new AuthToken("stale", "unknown-refresh", 1L));
        // A failed refresh gives null instead of the stale token.
        assertNull(AuthManager.instance.getToken());
    }
}

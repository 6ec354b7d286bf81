/*
 * Immutable API token holding the access token, the refresh token and an absolute expiry time in
 * epoch milliseconds. It is built from a sign-in response or restored from the JSON that toJson
 * writes, and isExpired compares the expiry with the clock.
 */
package com.my.target.publisher.auth;

import com.my.target.publisher.model.AuthSuccess;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's API token: access token, refresh token and the time the access token expires.
 */
public final class AuthToken {

    public AuthToken(String accessToken, String refreshToken, long expiresAt) {
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.expiresAt = expiresAt;
    }

    /**
     * expires_in counts seconds from now.
     */
    public AuthToken(AuthSuccess success) {
        // The relative lifetime becomes an absolute time here: an expiresIn of 3600 received at
        // time t gives expiresAt t + 3 600 000 ms.
        this(success.accessToken, success.refreshToken, System.currentTimeMillis() + success.expiresIn * 1000L);
    }

    public static AuthToken fromJson(JSONObject json) throws JSONException {
        // Reads the absolute expires_at written by toJson, not a relative expires_in; a missing
        // key throws JSONException.
        return new AuthToken(json.getString("access_token"), json.getString("refresh_token"), json.getLong("expires_at"));
    }

    /**
     * Returns null when the token cannot be written, so PreferencesManager removes it instead.
     */
    public JSONObject toJson() {
        try {
            return new JSONObject()
                    .put("access_token", accessToken)
                    .put("refresh_token", refreshToken)
                    .put("expires_at", expiresAt);
        } catch (JSONException e) {
            return null;
        }
    }

    public boolean isExpired() {
        // True from the expiry instant onward, so a token counts as expired at the exact
        // millisecond it lapses.
        return System.currentTimeMillis() >= expiresAt;
    }

    public final String accessToken;
    public final String refreshToken;
    public final long expiresAt;
}

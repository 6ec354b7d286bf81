/*
 * Turns a token response in JSON into an immutable holder of access token, refresh token and
 * lifetime, or into null when the response is unusable. Both factory methods require a non-empty
 * access token and a non-empty refresh token, and return null in that case after logging through
 * Logger. Any JSONException from a missing or mistyped key is caught, logged and also turned into
 * null, so callers must check for null rather than catch.
 */
package com.my.target.publisher.model;

import android.text.TextUtils;

import com.my.target.publisher.Logger;

import org.json.JSONObject;

public class AuthSuccess {

    private AuthSuccess(String accessToken, String refreshToken, int expiresIn) {
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.expiresIn = expiresIn;
    }

    public static AuthSuccess fromJson(JSONObject json) {
        try {
            // getString throws when "access_token" is absent; that exception reaches the catch
            // below, so a missing key and an empty value both end in null.
            final String accessToken = json.getString("access_token");
            if (TextUtils.isEmpty(accessToken)) {
                Logger.error("AuthSuccess: " + "Exception occurred while creating auth success model from JSON. Message: " + "empty access token");
                return null;
            }
            final String refreshToken = json.getString("refresh_token");
            if (TextUtils.isEmpty(refreshToken)) {
                Logger.error("AuthSuccess: " + "Exception occurred while creating auth success model from JSON. Message: " + "empty refresh token");
                return null;
            }
            // expires_in is read only after both tokens pass, so a response with empty tokens is
            // rejected even when the lifetime is present.
            final int expiresIn = json.getInt("expires_in");
            return new AuthSuccess(accessToken, refreshToken, expiresIn);
        } catch (Exception e) {
            Logger.error("AuthSuccess: " + "Exception occurred while creating auth success model from JSON. Message: " + e.toString());
            return null;
        }
    }

    // uses the given refresh token instead of one from the JSON
    public static AuthSuccess fromJsonWithToken(JSONObject json, String refreshToken) {
        try {
            final String accessToken = json.getString("access_token");
            if (TextUtils.isEmpty(accessToken)) {
                Logger.error("AuthSuccess: " + "Exception occurred while creating auth success model from JSON. Message: " + "empty access token");
                return null;
            }
            // The caller's token is checked like the JSON one would be: null or "" yields null
            // before expires_in is read.
            if (TextUtils.isEmpty(refreshToken)) {
                Logger.error("AuthSuccess: " + "Exception occurred while creating auth success model from JSON. Message: " + "empty refresh token");
                return null;
            }
            final int expiresIn = json.getInt("expires_in");
            return new AuthSuccess(accessToken, refreshToken, expiresIn);
        } catch (Exception e) {
            Logger.error("AuthSuccess: " + "Exception occurred while creating auth success model from JSON. Message: " + e.toString());
            return null;
        }
    }

    public final String accessToken;
    public final String refreshToken;
    public final int expiresIn;
}

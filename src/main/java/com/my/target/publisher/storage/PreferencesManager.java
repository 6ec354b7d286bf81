/*
 * Keeps the login token, stored as JSON, and a second token string in the app's private shared
 * preferences, through one instance created when the class loads. Every write uses commit(), which
 * blocks until the data is written; the ApplySharedPref lint warning for this is suppressed.
 */
package com.my.target.publisher.storage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.my.target.publisher.App;
import com.my.target.publisher.Logger;
import com.my.target.publisher.auth.AuthToken;

import org.json.JSONObject;

@SuppressLint("ApplySharedPref")
public class PreferencesManager
{
    /**
     * Built on first use of the class and reads App.instance at that moment, so the application
     * object must already exist.
     */
    public static final PreferencesManager INSTANCE = new PreferencesManager();

    private final SharedPreferences prefs;

    private PreferencesManager()
    {
        prefs = App.instance.getSharedPreferences("publisher_prefs", Context.MODE_PRIVATE);
    }

    public AuthToken getAuthToken()
    {
        // A missing, empty or unparsable value all yield null.
        String json = prefs.getString("auth_token", null);
        if (!TextUtils.isEmpty(json))
        {
            try
            {
                return AuthToken.fromJson(new JSONObject(json));
            }
            catch (Exception e)
            {
                // Only the exception type is logged: parse errors quote the stored token text
                Logger.error("SharedPrefsManager: Exception occurred while getting auth token. Message: " + e.getClass().getName());
            }
        }

        return null;
    }

    public void saveAuthToken(AuthToken authToken)
    {
        SharedPreferences.Editor editor;
        JSONObject data;

        // A null token, or one whose toJson returns null, removes the stored entry instead of
        // saving it.
        if (authToken != null && (data = authToken.toJson()) != null)
        {
            editor = prefs.edit().putString("auth_token", data.toString());
        }
        else
        {
            editor = prefs.edit().remove("auth_token");
        }

        editor.commit();
    }

    public void saveTwitterToken(String twitterToken)
    {
        prefs.edit().putString("twitter_token", twitterToken).commit();
    }

    public String getTwitterToken()
    {
        return prefs.getString("twitter_token", null);
    }

    public void clearAll()
    {
        // Removes both tokens and every other key in this preferences file.
        prefs.edit().clear().commit();
    }
}

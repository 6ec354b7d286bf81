/*
 * Runs the sign-in flows and token upkeep through one shared instance. Password sign-in goes
 * straight to exchange. Social sign-in runs authorize, then onRequestPermissionsResult if
 * GET_ACCOUNTS was missing, then selectAccount, then onActivityResult if a chooser was needed,
 * then restoreState with the provider's token; each step passes the sign-in type along as the
 * request code. exchange posts the token form on the network executor and stores the new token,
 * and report delivers the outcome to the TokenListener on the main executor. getToken, getSession,
 * logout and the store step of exchange share the instance lock, which guards the session field
 * and the stored token.
 */
package com.my.target.publisher.auth;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.my.target.publisher.App;
import com.my.target.publisher.Logger;
import com.my.target.publisher.activities.ActivityTracker;
import com.my.target.publisher.common.ThreadPools;
import com.my.target.publisher.model.AuthSuccess;
import com.my.target.publisher.network.ApiUrls;
import com.my.target.publisher.network.BaseRequest;
import com.my.target.publisher.storage.DataRepository;
import com.my.target.publisher.storage.PreferencesManager;
import com.my.target.publisher.util.CommonUtils;
import com.my.target.publisher.util.TrackerEvents;

import org.json.JSONObject;

import java.util.Map;

/**
 * Signs in with a password or through a provider's account on the device, keeps the API token
 * fresh and owns the signed-in account's DataRepository. Type 0 is the password sign-in; the
 * social types are the provider codes of TrackerEvents.
 */
public final class AuthManager {

    public static final AuthManager instance = new AuthManager();

    public interface TokenListener {
        void onStatusChanged(int type, int status, AuthToken token);
    }

    public interface AuthCallback {
        void onAccountSelected(Account account, String authTokenType, int requestCode);

        void startIntent(Intent intent, int requestCode);

        void requestPermissions(String[] permissions, int requestCode);
    }

    /**
     * Plain fields set by callers; report and onActivityResult copy them into locals, so a
     * concurrent change cannot turn them null between the check and the call.
     */
    private TokenListener listener;
    private AuthCallback callback;
    /**
     * Built lazily by getSession; set back to null by logout and after a new sign-in, so the next
     * getSession builds one for the current token.
     */
    private DataRepository session;

    private AuthManager() {
    }

    public void setListener(TokenListener listener) {
        this.listener = listener;
    }

    public boolean isAuthorized() {
        return PreferencesManager.INSTANCE.getAuthToken() != null;
    }

    /**
     * An expired token is refreshed first; null when there is none or the refresh fails.
     */
    public synchronized AuthToken getToken() {
        AuthToken token = PreferencesManager.INSTANCE.getAuthToken();
        // A missing or still valid token is returned as is. Only an expired token triggers a
        // refresh, which runs on the calling thread while the lock is held, so other token callers
        // wait for it.
        if (token == null || !token.isExpired()) {
            return token;
        }

        Map<String, String> form = new ArrayMap<>();
        form.put("grant_type", "refresh_token");
        form.put("refresh_token", token.refreshToken);
        BaseRequest<String> request = requestToken(form);
        try {
            // A null result, or a response that gives no AuthSuccess, yields null and leaves the
            // expired token stored, so the next call tries the refresh again.
            AuthSuccess success = request.result == null ? null
                    : AuthSuccess.fromJsonWithToken(new JSONObject(request.result), token.refreshToken);
            if (success == null) {
                return null;
            }
            AuthToken fresh = new AuthToken(success);
            // Saved before returning, so later callers get the fresh token instead of refreshing
            // again.
            PreferencesManager.INSTANCE.saveAuthToken(fresh);
            return fresh;
        } catch (Exception e) {
            Logger.error(e.toString());
            return null;
        }
    }

    /**
     * One repository per sign-in; the refresh token stays the same for the whole sign-in.
     */
    public synchronized DataRepository getSession() {
        // Built from whatever token is stored on first use; later calls return the same repository
        // until logout or a new sign-in resets the field.
        if (session == null) {
            AuthToken token = PreferencesManager.INSTANCE.getAuthToken();
            session = new DataRepository(CommonUtils.md5(token == null ? "" : token.refreshToken));
        }
        return session;
    }

    public void logout() {
        // Clearing the session and the preferences under one lock keeps getSession from rebuilding
        // a repository from the old token partway through logout.
        synchronized (this) {
            if (session != null) {
                session.clear();
                session = null;
            }
            PreferencesManager.INSTANCE.clearAll();
        }
        // Called after the lock is released, so opening the sign-in screen does not block other
        // token callers.
        ActivityTracker.openAuth();
    }

    public void loginWithPassword(String username, String password) {
        // 0 is the password sign-in type, used both for tracking and as the type reported to the
        // listener.
        TrackerEvents.trackAuthorizationAttempt(0);
        Map<String, String> form = new ArrayMap<>();
        form.put("grant_type", "password");
        form.put("username", username);
        form.put("password", password);
        exchange(0, form);
    }

    /**
     * Social sign-in through the device's accounts of the provider's account type.
     */
    public void authorize(int type, AuthCallback callback) {
        TrackerEvents.trackAuthorizationAttempt(type);
        // Kept for onActivityResult, which gets no callback from the chooser result.
        this.callback = callback;
        if (App.instance.checkCallingOrSelfPermission(Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
            // The sign-in type doubles as the permission request code, and
            // onRequestPermissionsResult turns it back into the type.
            callback.requestPermissions(new String[]{Manifest.permission.GET_ACCOUNTS}, type);
            return;
        }
        selectAccount(type, callback);
    }

    public void onRequestPermissionsResult(int requestCode, AuthCallback callback, String[] permissions, int[] grantResults) {
        // An empty grantResults array, as for an interrupted permission request, counts as a
        // denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            selectAccount(requestCode, callback);
        } else {
            TrackerEvents.trackAuthorizationCancel();
            // RESULT_FIRST_USER marks a refused or abandoned sign-in; RESULT_CANCELED is kept for
            // the no-answer case in exchange.
            report(requestCode, Activity.RESULT_FIRST_USER, null);
        }
    }

    /**
     * The account picked in the chooser started by selectAccount.
     */
    public void onActivityResult(int requestCode, Intent data) {
        String name = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        AuthCallback callback = this.callback;
        // A missing intent, a missing account name or no stored callback all count as a cancelled
        // chooser.
        if (TextUtils.isEmpty(name) || callback == null) {
            TrackerEvents.trackAuthorizationCancel();
            report(requestCode, Activity.RESULT_FIRST_USER, null);
            return;
        }
        Account account = new Account(name, data.getStringExtra(AccountManager.KEY_ACCOUNT_TYPE));
        // provider(requestCode)[1] is the token type the callback should request for this account.
        callback.onAccountSelected(account, provider(requestCode)[1], requestCode);
    }

    /**
     * The provider's token for the selected account, exchanged for the app's token.
     */
    public void restoreState(int requestCode, AuthCallback callback, Bundle data) {
        String providerToken = data == null ? null : data.getString(AccountManager.KEY_AUTHTOKEN);
        // Without a provider token there is nothing to exchange, so the attempt is reported as
        // refused without any network call.
        if (TextUtils.isEmpty(providerToken)) {
            report(requestCode, Activity.RESULT_FIRST_USER, null);
            return;
        }
        Map<String, String> form = new ArrayMap<>();
        // The grant name from the provider table tells the token endpoint which provider issued
        // access_token.
        form.put("grant_type", provider(requestCode)[2]);
        form.put("access_token", providerToken);
        exchange(requestCode, form);
    }

    private void selectAccount(int type, AuthCallback callback) {
        String[] provider = provider(type);
        Account[] accounts = AccountManager.get(App.instance).getAccountsByType(provider[0]);
        // Exactly one matching account is used without asking. Zero or several accounts open the
        // system chooser, limited to the provider's account type, and its result comes back
        // through onActivityResult.
        if (accounts.length == 1) {
            callback.onAccountSelected(accounts[0], provider[1], type);
        } else {
            callback.startIntent(AccountManager.newChooseAccountIntent(null, null,
                    new String[]{provider[0]}, null, null, null, null), type);
        }
    }

    /**
     * Account type, token type and grant name of a social sign-in code.
     */
    private static String[] provider(int type) {
        // Each entry is account type, auth token type and grant name; any code not listed,
        // including 0, falls through to the default entry.
        switch (type) {
            case 1:
                return new String[]{"ru.mail", "ru.mail", "mail"};
            case 16:
                return new String[]{"com.facebook.auth.login", "com.facebook.auth.login", "fb"};
            case 256:
                return new String[]{"ru.ok.android", "ru.ok.android", "ok"};
            case 4096:
                return new String[]{"com.google", "oauth2:email", "google"};
            case 4097:
                return new String[]{"com.twitter.android.auth.login", "com.twitter.android.oauth.token", "tw"};
            default:
                return new String[]{"com.vkontakte.account", "com.vkontakte.account", "vk"};
        }
    }

    /**
     * Off the main thread: no answer from the network is RESULT_CANCELED, a refused grant
     * RESULT_FIRST_USER.
     */
    private void exchange(int type, Map<String, String> form) {
        // Runs on the network executor because requestToken blocks; the caller returns at once and
        // learns the outcome only through the TokenListener.
        ThreadPools.networkExecutor.execute(() -> {
            BaseRequest<String> request = requestToken(form);
            AuthToken token = null;
            try {
                AuthSuccess success = request.result == null ? null : AuthSuccess.fromJson(new JSONObject(request.result));
                if (success != null) {
                    token = new AuthToken(success);
                }
            } catch (Exception e) {
                Logger.error(e.toString());
            }
            if (token == null) {
                // The code treats BaseRequest errorCode 1 as no answer; any other failure,
                // including a parse error or a missing AuthSuccess, is reported as a refusal.
                boolean noAnswer = request.error != null && request.error.errorCode == 1;
                report(type, noAnswer ? Activity.RESULT_CANCELED : Activity.RESULT_FIRST_USER, null);
                return;
            }
            // Dropping the session under the lock makes the next getSession build a repository
            // from the new token rather than the previous account's.
            synchronized (this) {
                session = null;
                PreferencesManager.INSTANCE.saveAuthToken(token);
            }
            TrackerEvents.trackAuthorizationSuccess();
            report(type, Activity.RESULT_OK, token);
        });
    }

    private static BaseRequest<String> requestToken(Map<String, String> form) {
        // Runs the request synchronously on the caller's thread; callers read the returned
        // request's result and error.
        return BaseRequest.create(ApiUrls.token().url).setFormParams(form).execute();
    }

    private void report(int type, int status, AuthToken token) {
        ThreadPools.mainExecutor.execute(() -> {
            // The listener is read on the main thread when the task runs, so a listener set after
            // the report was queued still receives it.
            TokenListener listener = this.listener;
            if (listener != null) {
                listener.onStatusChanged(type, status, token);
            }
        });
    }
}

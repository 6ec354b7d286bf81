/*
 * Drives a sign-in screen. It keeps the typed username and password and a numeric message state,
 * then starts either a password login or an AuthManager authorization chosen by type, and relays
 * activity, permission and token results back to AuthManager. AuthManager reports progress through
 * onStatusChanged. A successful token starts a config load on the session, and a config result
 * carrying Money ends the flow: it tracks the login, opens the main screen, evicts this presenter
 * from the cache and finishes the view. Every state change goes through setState, which pushes it
 * to the attached view, and setView replays the stored fields to a newly attached view.
 */
package com.my.target.publisher.period;

import android.accounts.Account;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.my.target.publisher.Logger;
import com.my.target.publisher.activities.ActivityTracker;
import com.my.target.publisher.auth.AuthManager;
import com.my.target.publisher.auth.AuthToken;
import com.my.target.publisher.common.Result;
import com.my.target.publisher.contract.PasswordPresenter;
import com.my.target.publisher.contract.PasswordView;
import com.my.target.publisher.model.stats.Money;
import com.my.target.publisher.storage.CancellationTokenHolder;
import com.my.target.publisher.storage.DataRepository;
import com.my.target.publisher.util.TrackerEvents;

import java.util.UUID;

@SuppressWarnings({"WeakerAccess", "unused"})
public final class AuthPresenter extends BasePresenter<PasswordView> implements PasswordPresenter, AuthManager.AuthCallback, AuthManager.TokenListener, DataRepository.ConfigCallback {

    // The single holder for the config request; onDetach cancels the token it issued last.
    private final CancellationTokenHolder cancellationToken = new CancellationTokenHolder();

    // Message state passed to the view
    private int state = 0;

    // Kept here rather than in the view so that setView can restore both fields on a new view.
    // While either is empty, signIn(0) ends in state 2.
    private String username = "";
    private String password = "";

    // Private, so instances come only from create. Registering as AuthManager's listener here
    // means status changes arrive from construction on.
    private AuthPresenter() {
        super();

        AuthManager.instance.setListener(this);
    }

    // Returns the cached presenter for this id when there is one, so a recreated screen with the
    // same id keeps its credentials and state. Only the first call constructs.
    public static PasswordPresenter create(final UUID id) {
        return (PasswordPresenter) getOrCreate(id, AuthPresenter::new);
    }

    @Override
    public final void onStatusChanged(final int type, final int status, final AuthToken token) {
        // Success needs both RESULT_OK and a token. RESULT_OK with a null token falls through to
        // the type switch below, where types not listed leave the state unchanged.
        if (status == Activity.RESULT_OK && token != null) {
            // Trying to auth with loaded token
            AuthManager.instance.getSession().loadConfig(this, cancellationToken.newToken());
        } else if (status == Activity.RESULT_CANCELED) {
            setState(4);
        } else {
            // Type 0 is the password path of signIn; it maps to state 2 here, the same state
            // signIn sets for missing credentials.
            switch (type) {
                case 0:
                    setState(2);
                    break;
                case 1:
                case 16:
                case 256:
                case 4112:
                case 4352:
                case 4096:
                case 4097:
                    setState(3);
                    break;

            }
        }
    }

    @Override
    public final void onActivityResult(final int requestCode, final Intent data) {
        AuthManager.instance.onActivityResult(requestCode, data);
    }

    @Override
    public final void onAuthTokenResult(final int requestCode, final Bundle data) {
        AuthManager.instance.restoreState(requestCode, this, data);
    }

    @Override
    public final void onAccountSelected(final Account account, final String authTokenType, final int requestCode) {
        final PasswordView view = getView();
        if (view != null) view.requestAuthToken(account, authTokenType, requestCode);
    }

    @Override
    public final void startIntent(final Intent intent, final int requestCode) {
        final PasswordView view = getView();
        if (view == null) return;

        // A failure to launch the intent is logged and turned into state 3 instead of reaching the
        // caller.
        try {
            view.startActivityForResult2(intent, requestCode);
        } catch (Exception e) {
            Logger.error(e.toString());
            setState(3);
        }
    }

    @Override
    public final void setUsername(final String username) {
        this.username = username;

        // Editing either field resets the message to state 0. setState notifies the view only when
        // the value actually changes.
        setState(0);
    }

    @Override
    void onDetach() {
        super.onDetach();
        // Also called from fetchConfig after a successful login, so the pending config token is
        // cancelled on both paths.
        cancellationToken.cancelCurrent();
    }

    @Override
    public final void setPassword(final String password) {
        this.password = password;

        setState(0);
    }

    @Override
    public final void requestPermissions(final String[] permissions, final int requestCode) {
        final PasswordView view = getView();
        if (view != null) {
            view.requestPermissions(permissions, requestCode);
        }
    }

    @Override
    public final void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        AuthManager.instance.onRequestPermissionsResult(requestCode, this, permissions, grantResults);
    }

    @Override
    public final void fetchConfig(final Result<Money> result) {
        // Still running gives 1, an error gives 4, otherwise 0. The field is written directly, so
        // the view only learns of it through setState below.
        state = !result.done ? 1 : result.error != null ? 4 : 0;

        final PasswordView view = getView();
        final Money model = result.value;
        // Money arriving means the login is complete. The presenter leaves the cache before
        // detaching, so a later create with the same id builds a fresh one.
        if (model != null) {
            TrackerEvents.trackLogin(model.name);
            ActivityTracker.openMain();
            evict();
            onDetach();
            if (view != null) view.finish();
            return;
        }

        if (view != null) {
            view.setState(state);
        }

    }

    @Override
    public final void signIn(final int authType) {
        switch (authType) {
            case 1:
            case 16:
            case 256:
            case 4112:
            case 4096:
            // authorize receives this presenter, whose startIntent and requestPermissions route
            // through the view. Without an attached view the call does nothing.
            case 4097: {
                final PasswordView view = getView();
                if (view == null) return;
                setState(1);
                AuthManager.instance.authorize(authType, this);
            }
            break;

            case 0:
                // Both fields must be non-empty. For example, username "a" with an empty password
                // sets state 2 and never calls loginWithPassword.
                if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
                    setState(1);
                    AuthManager.instance.loginWithPassword(username, password);
                } else {
                    setState(2);
                }
                break;

        }
    }

    // The equality check skips redundant updates: setting 0 twice notifies the view once.
    private synchronized void setState(final int stateId) {
        if (state == stateId) return;

        this.state = stateId;

        final PasswordView view = getView();
        if (view != null) {
            view.setState(state);
        }
    }

    @Override
    public void setView(final PasswordView view) {
        super.setView(view);

        // A null view only clears the reference; the stored fields stay for the next attach.
        if (view == null) return;

        view.setUsername(username);
        view.setPassword(password);
        view.setState(state);
    }

}

/*
 * Text watcher for the login field: on every change it passes the whole current text, not just the
 * edited range, to the activity's PasswordPresenter as the username.
 */
package com.my.target.publisher.activities;

import android.text.Editable;
import android.text.TextWatcher;

import com.my.target.publisher.contract.PasswordPresenter;

/**
 * Hands the typed login to the sign-in presenter.
 */
final class EmailWatcher implements TextWatcher {

    private final AuthActivity activity;

    EmailWatcher(AuthActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        PasswordPresenter presenter = activity.presenter;
        // The presenter may not be set yet; text typed before it exists is dropped and not
        // replayed later.
        if (presenter != null) {
            presenter.setUsername(s.toString());
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}

/*
 * Sign-in screen that forwards user actions to a PasswordPresenter and shows what the presenter
 * reports. onCreate looks up the views, wires click, focus, editor and text-change listeners, then
 * creates the presenter with the session UUID and attaches this activity as its view; onDestroy
 * detaches it. Sign-in starts from the social buttons, a click or focus on the sign-in button, or
 * Done on the password field. Activity results are stored in onActivityResult and handed to the
 * presenter in the next onResume, while auth tokens come from AccountManager and return through
 * the presenter's onAuthTokenResult.
 */
package com.my.target.publisher.activities;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v7.widget.AppCompatImageView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import com.my.target.publisher.Logger;
import com.my.target.publisher.R;
import com.my.target.publisher.SessionId;
import com.my.target.publisher.contract.PasswordPresenter;
import com.my.target.publisher.contract.PasswordView;
import com.my.target.publisher.contract.Presenter;
import com.my.target.publisher.period.AuthPresenter;

public final class AuthActivity extends BaseActivity implements PasswordView,
        View.OnClickListener,
        View.OnFocusChangeListener,
        TextView.OnEditorActionListener {

    public static Intent createIntent(Context context) {
        return new Intent(context, AuthActivity.class);
    }

    /**
     * Set in onCreate and never cleared; callbacks copy it to a local and return early only when
     * it is still null, that is before onCreate.
     */
    protected PasswordPresenter presenter;

    // 4352 means no activity result is pending
    private int requestCode = 4352;

    /**
     * Restored from the saved state in onCreate and written back in onSaveInstanceState, so a
     * recreated activity hands the same UUID to AuthPresenter.create.
     */
    private SessionId session;

    private TextInputEditText emailField;
    private TextInputEditText passwordField;

    private AppCompatImageView emailIcon;
    private AppCompatImageView passwordIcon;

    /**
     * Holds the sign-in button first, then the six social buttons; an entry is null when the
     * layout lacks that view, so every loop over it skips nulls.
     */
    private View[] socialButtons;

    private View signInButton;

    private View loadingView;

    public AuthActivity() {
    }

    private void applyTheme(int color, Drawable iconEmail, Drawable iconPassword) {

        if (emailField != null) {
            emailField.setTextColor(color);
        }
        if (passwordField != null) {
            passwordField.setTextColor(color);
        }

        if (emailIcon != null) {
            emailIcon.setImageDrawable(iconEmail);
        }

        if (passwordIcon != null) {
            passwordIcon.setImageDrawable(iconPassword);
        }
    }

    // state: 1 = signing in, 2 = native auth error, 3 = social auth error, 4 = network error
    @Override
    public void setState(int state) {
        View loadingView = this.loadingView;
        if (loadingView != null) {
            // Only state 1 shows the loading overlay and disables the buttons and fields; any
            // other value, including ones outside 1 to 4, enables them again.
            loadingView.setVisibility(state == 1 ? View.VISIBLE : View.GONE);
        }

        if (socialButtons != null) {
            for (View x : socialButtons) {
                if (x == null) {
                    continue;
                }
                x.setEnabled(state != 1);
            }
        }

        if (emailField != null) {
            emailField.setEnabled(state != 1);
        }

        if (passwordField != null) {
            passwordField.setEnabled(state != 1);
        }

        int color;
        Drawable iconEmail;
        Drawable iconPassword;
        // Only state 2 gets the error color and error icons; states 1, 3 and 4 reset the fields to
        // the rgb_177_177_177 color, so a social failure after a native one clears the error
        // marking.
        if (state == 2) {
            color = getColor(R.color.rgb_249_48_63);

            iconEmail = getDrawable(R.drawable.ic_account_error);
            iconPassword = getDrawable(R.drawable.ic_vpn_key_error);
        } else {
            color = getColor(R.color.rgb_177_177_177);

            iconEmail = getDrawable(R.drawable.ic_account);
            iconPassword = getDrawable(R.drawable.ic_vpn_key);
        }

        applyTheme(color, iconEmail, iconPassword);

        // Values other than 2, 3 and 4, such as 1, show no message.
        switch (state) {
            case 2:
                Toast.makeText(this, R.string.error_native_auth, Toast.LENGTH_SHORT).show();
                break;
            case 3:
                Toast.makeText(this, R.string.error_social_auth, Toast.LENGTH_SHORT).show();
                break;
            case 4:
                Toast.makeText(this, R.string.error_network, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public void requestAuthToken(Account account, String authTokenType, final int requestCode) {
        // The callback re-reads presenter when it fires; any exception from getResult, such as a
        // cancelled request, is logged and reported as a null bundle with the same requestCode, so
        // the presenter can match the reply to its request.
        final AccountManagerCallback<Bundle> callback = future -> {
            PasswordPresenter presenter = this.presenter;
            if (presenter == null) {
                return;
            }
            try {
                presenter.onAuthTokenResult(requestCode,
                        future.getResult());
            } catch (Exception e) {
                Logger.error(e.toString());
                presenter.onAuthTokenResult(requestCode, null);
            }
        };

        // Passing this activity lets AccountManager start any prompt it needs itself; with a null
        // handler the callback runs on the main thread.
        AccountManager.get(this).getAuthToken(account, authTokenType, new Bundle(),
                this, callback, null);
    }

    @Override
    public void startActivityForResult2(Intent intent, int requestCode) {
        // Exposes startActivityForResult through the view interface so the presenter can open
        // other screens; the reply comes back through onActivityResult.
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void setUsername(String message) {
        if (emailField != null) {
            emailField.setText(message);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Storing the data and code here and handling them in onResume holds the presenter back
        // until the activity is resumed; setIntent makes the result data reachable through
        // getIntent there.
        setIntent(data);
        this.requestCode = requestCode;
    }

    @Override
    public void onClick(View v) {
        PasswordPresenter presenter = this.presenter;
        if (presenter == null) {
            return;
        }
        // sign-in method codes passed to the presenter
        int authType;
        // Any id not listed returns without calling signIn; the plain sign-in button maps to 0.
        switch (v.getId()) {
            case R.id.button_fb:
                authType = 16;
                break;
            case R.id.button_vk:
                authType = 4112;
                break;
            case R.id.button_gp:
                authType = 4096;
                break;
            case R.id.button_tw:
                authType = 4097;
                break;
            case R.id.button_ok:
                authType = 256;
                break;
            case R.id.button_mr:
                authType = 1;
                break;
            case R.id.button_signIn:
                authType = 0;
                break;
            default:
                return;
        }

        presenter.signIn(authType);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.activity_auth);

        // Must come before AuthPresenter.create below, which needs session.uuid.
        session = new SessionId(bundle);

        emailIcon = findViewById(R.id.imageView_email);
        emailField = findViewById(R.id.editText_email);

        passwordIcon = findViewById(R.id.imageView_password);
        passwordField = findViewById(R.id.editText_password);

        signInButton = findViewById(R.id.button_signIn);

        socialButtons = new View[]{signInButton,
                findViewById(R.id.button_fb),
                findViewById(R.id.button_ok),
                findViewById(R.id.button_vk),
                findViewById(R.id.button_gp),
                findViewById(R.id.button_tw),
                findViewById(R.id.button_mr)};

        loadingView = findViewById(R.id.elementLoading_layout);

        if (signInButton != null) {
            // Besides its click listener set below, the sign-in button also signs in when it gains
            // focus.
            signInButton.setOnFocusChangeListener(this);
        }

        if (emailField != null) {
            emailField.addTextChangedListener(new EmailWatcher(this));
        }

        if (passwordField != null) {
            passwordField.setOnEditorActionListener(this);
            passwordField.addTextChangedListener(new PasswordWatcher(this));
        }

        for (View x : socialButtons) {
            if (x == null) {
                continue;
            }
            x.setOnClickListener(this);
        }

        // Views are looked up first, so if the presenter calls back during setView the fields are
        // already in place.
        presenter = AuthPresenter.create(session.uuid);
        presenter.setView(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Detaching the view stops the presenter from calling into a destroyed activity; the
        // presenter object itself stays in the field.
        Presenter presenter = this.presenter;
        if (presenter != null) {
            presenter.setView(null);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Done on the password field moves focus to the sign-in button, which onFocusChange turns
        // into signIn(0). Returning true consumes the action.
        if (v == passwordField && EditorInfo.IME_ACTION_DONE == actionId) {
            View signInButton = this.signInButton;
            if (signInButton != null) {
                signInButton.requestFocus();
            }
            return true;
        }
        return false;
    }

    @Override
    public void onFocusChange(View view, boolean focus) {
        if (focus && view == signInButton) {
            PasswordPresenter presenter = this.presenter;
            if (presenter != null) {
                presenter.signIn(0);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the intent keeps getIntent current, and onResume passes getIntent to the
        // presenter when a result is pending.
        setIntent(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PasswordPresenter presenter = this.presenter;
        if (presenter != null) {
            // Permission results go to the presenter unchanged after the framework's own handling.
            presenter.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // A pending result is handed over once: for example onActivityResult stores code 7, the
        // next onResume passes 7 with getIntent, then the sentinel is restored so later resumes
        // pass nothing.
        int requestCode = this.requestCode;
        if (requestCode != 4352) {
            PasswordPresenter presenter = this.presenter;
            if (presenter != null) {
                presenter.onActivityResult(requestCode, getIntent());
            }
            this.requestCode = 4352;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Skipped when onCreate has not set session yet.
        SessionId session = this.session;
        if (session != null) {
            session.saveTo(outState);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void setPassword(String password) {
        if (passwordField != null) {
            passwordField.setText(password);
        }
    }

}

/*
 * View contract that the sign-in presenter drives: it shows username, password and state,
 * finishes, and starts activities, permission requests and account auth-token requests, each
 * tagged with a request code.
 */
package com.my.target.publisher.contract;

import android.accounts.Account;
import android.content.Intent;

public interface PasswordView
{
	void setPassword(String password);

	void setState(int state);
	void setUsername(String message);

	void finish();

	void startActivityForResult2(Intent prompt, int code);

	void requestAuthToken(Account account, String authTokenType, int requestCode);

	void requestPermissions(String[] permission, int code);
}

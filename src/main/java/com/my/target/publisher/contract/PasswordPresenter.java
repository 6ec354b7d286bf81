/*
 * Presenter contract for sign-in: it collects username and password, starts sign-in for an auth
 * type, and receives activity, permission and auth-token results matched by request code.
 */
package com.my.target.publisher.contract;

import android.content.Intent;
import android.os.Bundle;

public interface PasswordPresenter extends Presenter<PasswordView>
{
	void signIn(int authType);
	void setUsername(String username);
	void setPassword(String text);

	void onActivityResult(int requestCode, Intent data);
	void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
	void onAuthTokenResult(int requestCode, Bundle result);
}

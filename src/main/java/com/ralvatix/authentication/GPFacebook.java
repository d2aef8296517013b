/*
 * Signs in with Facebook through one shared CallbackManager: on success the Facebook user ID is
 * handed to GPManager.loginPlatform, which goes on to log in to the platform server, and a
 * cancelled sign-in reports a failed login straight to the main listener.
 */
package com.ralvatix.authentication;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.ralvatix.interfaces.GPLog;
import com.ralvatix.interfaces.GPManager;
import com.ralvatix.interfaces.RALVATIX;

public class GPFacebook {

	/* RALVATIX.onActivityResult hands Facebook's answer (REQUEST_FACEBOOK) to it */
	public static CallbackManager callbackManager = new CallbackManager();

	public static void login(Activity activity) {
		callbackManager.logIn(activity, new CallbackManager.LoginCallback() {
			@Override
			public void onSuccess(String userId) {
				GPLog.pushLog("[GPFacebook] signed in : " + userId);
				// The email is passed empty.
				GPManager.loginPlatform(0, "3", userId, "");
			}

			@Override
			public void onCancel() {
				GPLog.pushLog("[GPFacebook] sign-in cancelled");
				RALVATIX.getMainListener().didFailedLogin(-2);
			}
		});
	}

	public static void logout() {
		callbackManager.logOut();
	}
}

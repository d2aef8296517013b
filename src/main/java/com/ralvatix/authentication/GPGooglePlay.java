package com.ralvatix.authentication;

import android.app.Activity;

import com.google.android.gms.auth.GoogleSignIn;
import com.ralvatix.interfaces.GPLog;
import com.ralvatix.interfaces.GPManager;

/**
 * Google sign-in for Google Plus (platform type 1, provider "5") and Google Play (1001, "4").
 * RALVATIX calls onStartHelper and onStopHelper with the activity's start and stop.
 */
public class GPGooglePlay {

	private final Activity activity;
	private final int platformType;
	private boolean isLoginRequested = true;

	public GPGooglePlay(Activity activity, int platformType) {
		this.activity = activity;
		this.platformType = platformType;
	}

	/**
	 * Signs in; the first sign-in after the login was asked for logs that account in to the platform.
	 */
	public void onStartHelper() {
		String accountId = GoogleSignIn.signIn(activity);
		GPLog.pushLog("[GPGooglePlay] signed in : " + accountId);

		if (isLoginRequested) {
			isLoginRequested = false;
			GPManager.loginPlatform(platformType, (platformType == 1) ? "5" : "4", accountId, "");
		}
	}

	public void onStopHelper() {
		GoogleSignIn.signOut();
	}
}

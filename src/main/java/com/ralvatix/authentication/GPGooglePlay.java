package com.ralvatix.authentication;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.GoogleSignIn;
import com.google.android.gms.auth.SignInActivity;
import com.ralvatix.interfaces.GPLog;
import com.ralvatix.interfaces.GPManager;
import com.ralvatix.interfaces.RALVATIX;

/**
 * Google sign-in for Google Plus (platform type 1, provider "5") and Google Play (1001, "4").
 * RALVATIX calls onStartHelper and onStopHelper with the activity's start and stop, and
 * onStartHelper again when the sign-in screen (REQUEST_GPGS) comes back approved.
 */
public class GPGooglePlay {

	private final Activity activity;
	private final int platformType;
	private boolean isLoginRequested = true;
	private boolean isSignInOpened = false;

	public GPGooglePlay(Activity activity, int platformType) {
		this.activity = activity;
		this.platformType = platformType;
	}

	/**
	 * Signs in; while this device has no account signed in yet, opens the sign-in screen instead
	 * (once: a screen turned down is not opened again at the next start). The first sign-in after
	 * the login was asked for logs that account in to the platform.
	 */
	public void onStartHelper() {
		String accountId = GoogleSignIn.signIn(activity);
		if (accountId == null) {
			if (!isSignInOpened) {
				isSignInOpened = true;
				activity.startActivityForResult(new Intent(activity, SignInActivity.class), RALVATIX.REQUEST_GPGS);
			}
			return;
		}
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

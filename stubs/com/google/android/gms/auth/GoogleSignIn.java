/*
 * Stand-in for Google sign-in, for Google Plus and Google Play Games (not Google's services): the
 * device has one Google account, kept once the sign-in screen, SignInActivity, has approved it;
 * signIn then signs in to it silently and gives its id (null before that), signOut ends the
 * session and keeps the account.
 */
package com.google.android.gms.auth;

import android.content.Context;

public class GoogleSignIn {
	private static String sessionAccountId;

	public static String signIn(Context context) {
		sessionAccountId = context.getSharedPreferences("google_stand_in", Context.MODE_PRIVATE).getString("account_id", null);
		return sessionAccountId;
	}

	public static void signOut() {
		sessionAccountId = null;
	}
}

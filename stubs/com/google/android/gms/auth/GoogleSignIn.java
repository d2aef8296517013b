/*
 * Stand-in for Google sign-in, for Google Plus and Google Play Games (not Google's services): the
 * device has one Google account, made once at random and kept; signIn signs in to it silently and
 * gives its id, signOut ends the session.
 */
package com.google.android.gms.auth;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class GoogleSignIn {
	private static String sessionAccountId;

	public static String signIn(Context context) {
		SharedPreferences account = context.getSharedPreferences("google_stand_in", Context.MODE_PRIVATE);
		String accountId = account.getString("account_id", null);
		if (accountId == null) {
			accountId = "g" + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
			account.edit().putString("account_id", accountId).apply();
		}
		sessionAccountId = accountId;
		return accountId;
	}

	public static void signOut() {
		sessionAccountId = null;
	}
}

/*
 * Stand-in for Google's sign-in screen (not Google's): it approves at once with this device's Google
 * account, made once at random and kept for GoogleSignIn, and closes.
 */
package com.google.android.gms.auth;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.UUID;

public class SignInActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SharedPreferences account = getSharedPreferences("google_stand_in", Context.MODE_PRIVATE);
		if (account.getString("account_id", null) == null)
			account.edit().putString("account_id", "g" + UUID.randomUUID().toString().replace("-", "").substring(0, 12)).apply();
		setResult(RESULT_OK);
		finish();
	}
}

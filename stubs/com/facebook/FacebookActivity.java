/*
 * Stand-in for Facebook's sign-in screen (not Facebook's): it approves at once with this device's
 * Facebook user id, made once at random and kept, and closes.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.Random;

public class FacebookActivity extends Activity {
	public static final String EXTRA_USER_ID = "facebook_user_id";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SharedPreferences account = getSharedPreferences("facebook_stand_in", Context.MODE_PRIVATE);
		String userId = account.getString("user_id", null);
		if (userId == null) {
			userId = String.valueOf(100000000000L + new Random().nextInt(Integer.MAX_VALUE));
			account.edit().putString("user_id", userId).apply();
		}
		setResult(RESULT_OK, new Intent().putExtra(EXTRA_USER_ID, userId));
		finish();
	}
}

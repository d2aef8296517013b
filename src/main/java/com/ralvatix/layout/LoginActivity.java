/*
 * Wires four buttons to RALVATIX.Login with platform types 1000, 0, 1 and 1001 through one shared
 * helper.
 */
package com.ralvatix.layout;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.ralvatix.R;
import com.ralvatix.interfaces.RALVATIX;

/**
 * One button per sign-in platform; a button logs in with it and closes the screen.
 */
public class LoginActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		setLoginButton(R.id.button_login_guest, 1000);
		setLoginButton(R.id.button_login_facebook, 0);
		setLoginButton(R.id.button_login_google_plus, 1);
		setLoginButton(R.id.button_login_google_play, 1001);
	}

	private void setLoginButton(int id, final int platformType) {
		findViewById(id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// finish runs before Login, so this screen is already closing when a sign-in
				// screen opens or the login starts.
				finish();
				RALVATIX.Login(platformType);
			}
		});
	}
}

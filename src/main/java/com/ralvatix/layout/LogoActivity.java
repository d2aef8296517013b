package com.ralvatix.layout;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.ralvatix.R;
import com.ralvatix.interfaces.RALVATIX;

/**
 * Shows the logo for a moment, then closes and tells the main listener.
 */
public class LogoActivity extends Activity {

	private static final long LOGO_DURATION_MS = 2000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logo);

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				finish();
				RALVATIX.getMainListener().didFinishedShowLogo();
			}
		}, LOGO_DURATION_MS);
	}
}

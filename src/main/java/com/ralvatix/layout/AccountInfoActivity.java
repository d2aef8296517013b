/*
 * Keeps a static reference to itself only while resumed, so the static updateControls can refresh
 * the visible screen from elsewhere, as GPManager does after a login.
 * RALVATIX.isShowAccountInfoActivity follows the same resumed-to-paused window.
 */
package com.ralvatix.layout;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.ralvatix.R;
import com.ralvatix.core.GPUser;
import com.ralvatix.interfaces.RALVATIX;

/**
 * The account: platform name, user key and the linked Facebook and Google IDs.
 */
public class AccountInfoActivity extends Activity {

	private static AccountInfoActivity shown = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_info);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set before updateControls runs, so the screen is filled as it appears.
		shown = this;
		RALVATIX.isShowAccountInfoActivity = true;
		updateControls();
	}

	@Override
	protected void onPause() {
		super.onPause();
		shown = null;
		RALVATIX.isShowAccountInfoActivity = false;
	}

	/**
	 * Refreshes the shown screen; does nothing while none is shown.
	 */
	public static void updateControls() {
		if (shown == null)
			return;

		GPUser user = RALVATIX.getUser();
		// Without a user, every ID field shows empty while the platform name is still shown.
		boolean hasUser = (user != null);
		((TextView) shown.findViewById(R.id.text_platform_name)).setText(RALVATIX.getPlatformName());
		((TextView) shown.findViewById(R.id.text_user_key)).setText(hasUser ? user.platformUID : "");
		((TextView) shown.findViewById(R.id.text_facebook_id)).setText(hasUser ? user.facebookID : "");
		((TextView) shown.findViewById(R.id.text_google_id)).setText(hasUser ? user.googlePlayID + " " + user.googlePlusID : "");
	}
}

/*
 * Stand-in for Facebook sign-in (not Facebook's SDK). logIn opens the stand-in sign-in screen,
 * FacebookActivity, for a result; the host hands that result back through onActivityResult, which
 * tells the callback the signed-in user id. logOut ends the session.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

public class CallbackManager {

	public interface LoginCallback {
		void onSuccess(String userId);

		void onCancel();
	}

	public static final int REQUEST_LOGIN = 0xface;

	private LoginCallback callback;
	private String sessionUserId;

	public void logIn(Activity activity, LoginCallback callback) {
		this.callback = callback;
		activity.startActivityForResult(new Intent(activity, FacebookActivity.class), REQUEST_LOGIN);
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_LOGIN || callback == null)
			return false;

		LoginCallback answered = callback;
		callback = null;
		String userId = (data != null) ? data.getStringExtra(FacebookActivity.EXTRA_USER_ID) : null;
		if (resultCode == Activity.RESULT_OK && userId != null) {
			sessionUserId = userId;
			answered.onSuccess(userId);
		} else {
			answered.onCancel();
		}
		return true;
	}

	public void logOut() {
		sessionUserId = null;
	}
}

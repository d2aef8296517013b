/*
 * Keeps the newest screen in a static field so the static showAlert can show a dialog over it; the
 * button passes the typed banner code, trimmed of surrounding spaces, to RALVATIX.ShowBanner.
 */
package com.ralvatix.layout;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.ralvatix.R;
import com.ralvatix.interfaces.RALVATIX;

/**
 * Type a banner code and show its banners.
 */
public class BannerTestActivity extends Activity {

	private static BannerTestActivity opened = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_banner_test);
		opened = this;

		final EditText editCode = (EditText) findViewById(R.id.edit_banner_code);
		findViewById(R.id.button_banner_show).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RALVATIX.ShowBanner(editCode.getText().toString().trim());
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared only when it still points at this instance, so a newer screen created before
		// this one was destroyed stays reachable.
		if (opened == this)
			opened = null;
	}

	/**
	 * Shows an alert on the open screen; does nothing while none is open.
	 */
	public static void showAlert(String msg) {
		if (opened == null)
			return;

		// The dialog is built on the stored screen, and its OK button only dismisses it.
		new AlertDialog.Builder(opened)
				.setMessage(msg)
				.setPositiveButton(R.string.ok, null)
				.show();
	}
}

/*
 * Sends the agreement through GPPlatformAPI.agreeTerms with the checkbox's night-push choice when
 * the button is tapped, and acts only on an answer whose JSON "code" is "200": it records the
 * choice in GPSupport, clears RALVATIX.isShowAgreemnet and tells the main listener which agreement
 * was made.
 */
package com.ralvatix.layout;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.ralvatix.R;
import com.ralvatix.core.GPUtil;
import com.ralvatix.interfaces.GPPlatformAPI;
import com.ralvatix.interfaces.RALVATIX;
import com.ralvatix.support.GPSupport;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The terms, a night-push choice and an agree button. Once the platform has taken the agreement it
 * is cached as "agreeterms" = "1" and the screen closes.
 */
public class AgreementActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agreement);

		final CheckBox checkNightPush = (CheckBox) findViewById(R.id.checkbox_night_push);

		findViewById(R.id.button_agree).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Read at tap time, so the value sent and the value recorded later are the same
				// even if the box changes while waiting.
				final boolean isNightPush = checkNightPush.isChecked();

				GPPlatformAPI.agreeTerms(isNightPush, new RALVATIX.GPCommonResopnseListener() {
					@Override
					public void didReceivedResponse(String response) {
						try {
							// Any other code, or a body that isn't JSON with a "code", leaves the
							// screen open with nothing recorded, so the user can tap again.
							if (!new JSONObject(response).getString("code").equals("200"))
								return;
						} catch (JSONException e) {
							return;
						}

						GPUtil.setCacheDataString("agreeterms", "1");
						GPSupport.isAgreedNightPush = isNightPush;
						RALVATIX.isShowAgreemnet = false;
						// finish only schedules the close, so the listener call below still runs.
						finish();

						if (isNightPush) {
							RALVATIX.getMainListener().didAgreedTermsAndNightPush();
						} else {
							RALVATIX.getMainListener().didAgreedTerms();
						}
					}
				});
			}
		});
	}
}

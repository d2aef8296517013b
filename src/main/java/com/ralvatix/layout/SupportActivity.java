/*
 * Opens a web page at the platform's support address for the current game key and user key, and
 * closes the screen when its close button is touched.
 */
package com.ralvatix.layout;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralvatix.R;
import com.ralvatix.core.GPUser;
import com.ralvatix.interfaces.RALVATIX;

/**
 * The platform's support page for this game and user, with a close button.
 */
public class SupportActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_support);

		GPUser user = RALVATIX.getUser();
		// appendQueryParameter encodes each value. With no logged-in user, pUserKey is sent empty
		// and the page still opens, e.g. ...?pGameIdx=1001&pUserKey=.
		String url = Uri.parse(RALVATIX.getPlatformBaseUrl() + "/support.aspx").buildUpon()
				.appendQueryParameter("pGameIdx", RALVATIX.getGameKey())
				.appendQueryParameter("pUserKey", (user != null) ? user.platformUID : "")
				.build().toString();

		WebView webView = (WebView) findViewById(R.id.webview_support);
		// A plain WebViewClient keeps pages that the support page links to inside this WebView.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(url);

		findViewById(R.id.button_support_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}

/*
 * Checks three SDK screens. The agreement screen sends and caches the terms and night-push choice.
 * The support screen loads the platform page for this game and user, and the logo screen closes
 * itself and reports.
 */
package com.ralvatix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.ralvatix.core.GPUtil;
import com.ralvatix.interfaces.RALVATIX;
import com.ralvatix.layout.AgreementActivity;
import com.ralvatix.layout.LogoActivity;
import com.ralvatix.layout.SupportActivity;

import org.junit.Test;

import java.time.Duration;

public class ScreensTest extends GameTestBase {

	@Test
	public void agreeingOnceWithNightPushIsSentCachedAndReported() throws Exception {
		RALVATIX.ShowAgreementView();
		AgreementActivity screen = startNext();
		((CheckBox) screen.findViewById(R.id.checkbox_night_push)).setChecked(true);
		screen.findViewById(R.id.button_agree).performClick();
		awaitCallback("didAgreedTermsAndNightPush");

		assertTrue(server.received("/agreement.aspx").getBoolean("pIsNightPush"));
		assertEquals("1", GPUtil.getCacheDataString("agreeterms"));
		assertTrue(screen.isFinishing());
		assertFalse(RALVATIX.isShowAgreemnet);

		game.callbacks.clear();
		// Once agreeterms is cached, asking again reports didAgreedTerms at once and starts no
		// screen.
		RALVATIX.ShowAgreementView();
		assertEquals("[didAgreedTerms]", game.callbacks.toString());
		assertNull(shadowOf(game).getNextStartedActivity());
	}

	@Test
	public void supportPageIsForThisGameAndUser() throws Exception {
		loginGuest();
		RALVATIX.ShowSupportView();
		SupportActivity screen = startNext();
		WebView web = screen.findViewById(R.id.webview_support);
		// The game key 1001 and the user's key appear as query parameters on the address of the
		// mode -1 server.
		assertEquals(server.baseUrl(-1) + "/support.aspx?pGameIdx=1001&pUserKey=" + RALVATIX.getUser().platformUID,
				shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void logoClosesAndReportsAfterItsMoment() throws Exception {
		RALVATIX.ShowLogoPopup(game);
		LogoActivity screen = startNext();
		// Three seconds of main-looper time cover the logo's display.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(screen.isFinishing());
		assertEquals("[didFinishedShowLogo]", game.callbacks.toString());
	}
}

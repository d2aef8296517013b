/*
 * Drives the banner flow end to end. A banner code passed to RALVATIX.ShowBanner starts
 * BannerActivity screens one after another. The tests check their intent extras, the auto-close
 * after showTime, the once-a-day opt-out cached through GPUtil, and the link action sent to the
 * server. They also check that the game gets a single didFinishedBanner callback when the last
 * banner closes.
 */
package com.ralvatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import com.ralvatix.core.GPUtil;
import com.ralvatix.interfaces.RALVATIX;
import com.ralvatix.layout.BannerActivity;

import org.junit.Test;

import java.time.Duration;

public class BannerTest extends GameTestBase {

	/** Waits for the banner screen the game was asked to open, starts it and shows its page. */
	private BannerActivity open(String id, int webview) throws Exception {
		await(() -> shadowOf(game).peekNextStartedActivity() != null);
		Intent intent = shadowOf(game).peekNextStartedActivity();
		// Matching bannerID also checks the order in which a code's banners arrive.
		assertEquals(id, intent.getStringExtra("bannerID"));
		BannerActivity banner = startNext();
		WebView web = banner.findViewById(webview);
		// onPageFinished is called by hand because no page really loads, and it starts the
		// screen's timed steps below.
		shadowOf(web).getWebViewClient().onPageFinished(web, intent.getStringExtra("bannerURL"));
		idle(300); // shown 300 ms after the page
		idle(600); // then input unlocks
		return banner;
	}

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static void close(Activity banner, int button) {
		banner.findViewById(button).performClick();
		// Advances the main looper 300 ms after the click so the delayed work from the close runs
		// before the caller checks.
		idle(300);
	}

	@Test
	public void showsEachBannerInTurnThenFinishes() throws Exception {
		RALVATIX.ShowBanner("main");
		BannerActivity first = open("101", R.id.webview_slide_top);
		Intent extras = first.getIntent();
		assertEquals(1, extras.getIntExtra("bannerType", -1));
		assertEquals(3f, extras.getFloatExtra("showTime", 0), 0);
		assertEquals("game://shop", extras.getStringExtra("linkURL"));
		idle(3000); // showTime 3 s: it closes itself
		assertTrue(first.isFinishing());
		// No callback yet, because the code still has banner 102 to show.
		assertEquals("[]", game.callbacks.toString());

		BannerActivity second = open("102", R.id.webview_big_basic);
		assertTrue(second.getIntent().getBooleanExtra("showToday", false));
		close(second, R.id.banner_big_basic_close);
		assertEquals("[didFinishedBanner main]", game.callbacks.toString());
		// Nothing more is started once all of the code's banners have been shown.
		assertNull(shadowOf(game).peekNextStartedActivity());
	}

	@Test
	public void comingBackToAShownBannerClosesItOnce() throws Exception {
		RALVATIX.ShowBanner("main");
		BannerActivity first = open("101", R.id.webview_slide_top);
		// Resuming a banner that was already shown finishes it at once.
		new Instrumentation().callActivityOnResume(first);
		assertTrue(first.isFinishing());
		idle(1000);
		BannerActivity second = open("102", R.id.webview_big_basic);
		idle(3000); // past the first banner's showTime
		// Banner 101's showTime timer must neither close the second banner nor report the code
		// finished.
		assertEquals("[]", game.callbacks.toString());
		close(second, R.id.banner_big_basic_close);
		assertEquals("[didFinishedBanner main]", game.callbacks.toString());
	}

	@Test
	public void notTodayKeepsTheBannerOutForTheDay() throws Exception {
		RALVATIX.ShowBanner("event");
		BannerActivity banner = open("201", R.id.webview_big_full);
		banner.findViewById(R.id.checkbox_today_full).performClick();
		close(banner, R.id.banner_big_full_close);
		// The opt-out is stored under "banner_" plus the banner id, with today's date as the
		// value.
		assertEquals(GPUtil.getCurrentDate(), GPUtil.getCacheDataString("banner_201"));
		close(open("202", R.id.webview_slide_bottom), R.id.banner_slide_bottom_close);
		assertEquals("[didFinishedBanner event]", game.callbacks.toString());
		game.callbacks.clear();

		// 201 is skipped, without finishing the code before 202 is shown
		RALVATIX.ShowBanner("event");
		close(open("202", R.id.webview_slide_bottom), R.id.banner_slide_bottom_close);
		assertEquals("[didFinishedBanner event]", game.callbacks.toString());
	}

	@Test
	public void codeWithoutBannersFinishesAtOnce() throws Exception {
		RALVATIX.ShowBanner("end");
		// A code with no banners reports at once with this callback and starts no screen.
		awaitCallback("didFinishedBanner end_none");
		assertNull(shadowOf(game).peekNextStartedActivity());
	}

	@Test
	public void touchingAnAppLinkSendsTheActionAndHandsTheLinkToTheGame() throws Exception {
		RALVATIX.ShowBanner("main");
		BannerActivity banner = open("101", R.id.webview_slide_top);
		// This click is expected to hand the banner's linkURL to the game and send Action.aspx
		// with pPMIdx 101 and pStage 1, leaving the banner open.
		banner.findViewById(R.id.button_slide_top_close).performClick();
		awaitCallback("didReceivedBannerLink game://shop");
		idle(3000); // a touched banner is not closed after its showTime
		assertFalse(banner.isFinishing());
		await(() -> server.received("/Promotion/Action.aspx") != null);
		assertEquals("101", server.received("/Promotion/Action.aspx").getString("pPMIdx"));
		assertEquals(1, server.received("/Promotion/Action.aspx").getInt("pStage"));
	}

	@Test
	public void testScreenShowsTheTypedCode() throws Exception {
		RALVATIX.ShowBannerTestPopup();
		Activity screen = startNext();
		((EditText) screen.findViewById(R.id.edit_banner_code)).setText(" event ");
		// Spaces around the typed code must not stop banner 201, the first banner of "event", from
		// opening.
		screen.findViewById(R.id.button_banner_show).performClick();
		open("201", R.id.webview_big_full);
	}
}

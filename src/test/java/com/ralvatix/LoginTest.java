/*
 * Checks each login type against the server's login requests. Type 1000 sends pIDP 1, type 0 sends
 * 3, and type 1001 sends 4 after a screen with request code 9001. Linking, restoring, logging out
 * and the login screen are checked too, along with their failing cases.
 */
package com.ralvatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.ralvatix.core.GPUtil;
import com.ralvatix.interfaces.GPPlatformAPI;
import com.ralvatix.interfaces.RALVATIX;
import com.ralvatix.layout.AccountInfoActivity;
import com.ralvatix.layout.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class LoginTest extends GameTestBase {

	@Test
	public void guestLoginStoresTheIssuedKeyAndARefusedOneFails() throws Exception {
		RALVATIX.Login(1000);
		awaitCallback("didFinishedLogin");
		assertEquals("1", server.received("/v1/login.aspx").getString("pIDP"));
		// A guest logs in with the device's mobileID as its user id.
		assertEquals(RALVATIX.getDevice().mobileID, server.received("/v1/login.aspx").getString("pUserId"));
		assertFalse(RALVATIX.getUser().platformUID.isEmpty());
		assertEquals(1000, GPUtil.getCacheDataInt("platformtype"));

		// Starting the SDK again with an empty game key makes the server refuse the next login
		// with 401.
		RALVATIX.initSDK("", -1, true, game);
		RALVATIX.Login(1000);
		awaitCallback("didFailedLogin 401");
		// An unknown login type returns -1 at once instead of starting a login.
		assertEquals(-1, RALVATIX.Login(7));

		// A one-element array lets the listener set a flag that the method can read, since a
		// captured local must be effectively final.
		boolean[] failed = { false };
		GPPlatformAPI.login(new RALVATIX.GPCommonListener() {
			public void didSuccessed() {}
			public void didFailed() { failed[0] = true; }
		});
		await(() -> failed[0]);
	}

	@Test
	public void facebookLoginComesBackThroughActivityResult() throws Exception {
		RALVATIX.Login(0);
		answerForResult();
		awaitCallback("didFinishedLogin");

		assertEquals("3", server.received("/v1/login.aspx").getString("pIDP"));
		assertEquals(0, RALVATIX.getPlatformType());
	}

	@Test
	public void googlePlayLoginGoesThroughTheSignInScreenWhichMayTurnItDown() throws Exception {
		RALVATIX.Login(1001);
		ShadowActivity.IntentForResult request = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(9001, request.requestCode);
		// Cancelling the sign-in screen fails the login with -2.
		shadowOf(game).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
		awaitCallback("didFailedLogin -2");

		RALVATIX.Login(1001);
		// peek leaves the request in place for answerForResult to take.
		assertEquals(9001, shadowOf(game).peekNextStartedActivityForResult().requestCode);
		answerForResult();
		awaitCallback("didFinishedLogin");
		assertEquals("4", server.received("/v1/login.aspx").getString("pIDP"));
		assertEquals(1001, RALVATIX.getPlatformType());
	}

	@Test
	public void linkedAccountIsListedAndRestoreBringsBackTheUserBefore() throws Exception {
		loginGuest();
		RALVATIX.LoginForLink(1001, false);
		answerForResult();
		awaitCallback("didFinishedLoginForLink");
		String linkedKey = RALVATIX.getUser().platformUID;
		// Linking keeps the logged-in user's key: the key after linking is the one that was sent
		// as pCurrUserKey.
		assertEquals(linkedKey, server.received("/v1/login.aspx").getString("pCurrUserKey"));
		RALVATIX.GetAccountLinkStatus();
		awaitCallback("didFinishedGetAccountLinkStatus");
		assertFalse(RALVATIX.getUser().googlePlayID.isEmpty());

		RALVATIX.LoginForLink(0, true);
		answerForResult();
		// Waits for a third callback, from the second link, without naming it.
		await(() -> game.callbacks.size() == 3);
		assertNotEquals(linkedKey, RALVATIX.getUser().platformUID);
		// RestoreLogin takes effect at once, bringing back the user and platform type from before
		// the second link without any wait.
		RALVATIX.RestoreLogin();
		assertEquals(linkedKey, RALVATIX.getUser().platformUID);
		assertEquals(1001, RALVATIX.getPlatformType());
	}

	@Test
	public void logoutClearsTheUserAndARefusedOneFails() throws Exception {
		loginGuest();
		RALVATIX.Logout();
		awaitCallback("didFinishedLogout");
		assertEquals("", RALVATIX.getUser().gameToken);
		assertEquals("", RALVATIX.getUser().platformUID);
		assertEquals(-1, RALVATIX.getPlatformType());

		// With no user logged in, a second logout fails.
		RALVATIX.Logout();
		awaitCallback("didFailedLogout");
	}

	@Test
	public void loginScreenGuestButtonLogsInAndAccountInfoShowsIt() throws Exception {
		// The info screen is built before the login, so it must refresh itself when the login
		// finishes.
		AccountInfoActivity info = Robolectric.buildActivity(AccountInfoActivity.class).setup().get();
		RALVATIX.ShowLoginPopup(game);
		LoginActivity screen = startNext();
		screen.findViewById(R.id.button_login_guest).performClick();
		awaitCallback("didFinishedLogin");

		assertTrue(screen.isFinishing());
		assertEquals("Guest", ((TextView) info.findViewById(R.id.text_platform_name)).getText().toString());
		assertEquals(RALVATIX.getUser().platformUID, ((TextView) info.findViewById(R.id.text_user_key)).getText().toString());
	}
}

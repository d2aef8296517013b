/*
 * Checks SDK start-up. initSDK picks each mode's server and restores the cached platform type.
 * Starting and resuming the game activity recreates the user and device and reopens a pending
 * agreement. checkPermissions keeps asking until all six permissions are granted.
 */
package com.ralvatix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.ralvatix.core.GPUtil;
import com.ralvatix.interfaces.RALVATIX;
import com.ralvatix.layout.AgreementActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.Arrays;

public class StartTest extends GameTestBase {
	private static final String P = "android.permission.";
	/**
	 * The permission request is expected to list exactly these six, in this order.
	 */
	private static final String[] ALL = { P + "GET_ACCOUNTS", P + "READ_PHONE_STATE", P + "RECEIVE_SMS",
			P + "READ_EXTERNAL_STORAGE", P + "WRITE_EXTERNAL_STORAGE", P + "CAMERA" };

	private static Field field(String name) throws Exception {
		// getDeclaredField and setAccessible reach RALVATIX's private static fields, so get and
		// set take null as their target.
		Field f = RALVATIX.class.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	@Test
	public void initSdkTakesEachModesServerFromInfoJson() throws Exception {
		for (String mode : new String[] { "Alpha", "Beta", "Real" })
			field("platformUrl" + mode).set(null, "");
		RALVATIX.setPlatformType(-1);
		GPUtil.setCacheDataInt("platformtype", 1001);
		for (int mode = -1; mode <= 1; mode++) {
			// The lambda below needs an effectively final copy of the loop variable.
			final int m = mode;
			assertNotNull(RALVATIX.initSDK("1001", m, true, game));
			await(() -> RALVATIX.getPlatformBaseUrl().equals(server.baseUrl(m)));
		}
		assertEquals("0.8.7", RALVATIX.getSdkVersion());
		// The platform type, set to -1 above, comes back from the cached value 1001.
		assertEquals(1001, RALVATIX.getPlatformType());
		assertNull(RALVATIX.initSDK("1001", -1, true, null));
	}

	@Test
	public void startCreatesUserAndResumeReopensThePendingAgreement() throws Exception {
		controller.pause().stop();
		field("userInfo").set(null, null);
		field("deviceInfo").set(null, null);
		RALVATIX.setContext(Robolectric.buildActivity(android.app.Activity.class).get());
		RALVATIX.isShowAgreemnet = true;
		while (shadowOf(game).getNextStartedActivity() != null);
		// The loop above drained the screens started earlier, so the next started activity must
		// come from this resume.
		controller.start().resume();

		assertSame(game, RALVATIX.getContext());
		assertNotNull(RALVATIX.getUser());
		assertNotNull(field("deviceInfo").get(null));
		assertEquals(AgreementActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());

		RALVATIX.isShowAgreemnet = false;
		// With no agreement pending, pausing and resuming starts nothing.
		controller.pause().resume();
		assertNull(shadowOf(game).getNextStartedActivity());
	}

	@Test
	public void deniedPermissionIsAskedForUntilAllAreGranted() throws Exception {
		shadowOf(game.getApplication()).grantPermissions(ALL);
		assertTrue(RALVATIX.checkPermissions());
		assertEquals("[didAllowedPermissions]", game.callbacks.toString());
		game.callbacks.clear();

		shadowOf(game.getApplication()).denyPermissions(P + "CAMERA");
		assertFalse(RALVATIX.checkPermissions());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertArrayEquals(ALL, shadowOf(game).getLastRequestedPermission().requestedPermissions);

		// A -1 (PERMISSION_DENIED) for the camera brings up a new dialog and gives no callback.
		game.onRequestPermissionsResult(0, ALL, new int[] { 0, 0, 0, 0, 0, -1 });
		assertNotSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(game.callbacks.isEmpty());

		// new int[6] is all zeros, which is PERMISSION_GRANTED for each permission.
		game.onRequestPermissionsResult(0, ALL, new int[6]);
		assertEquals("[didAllowedPermissions]", game.callbacks.toString());
	}
}

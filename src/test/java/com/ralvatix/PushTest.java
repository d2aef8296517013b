/*
 * Checks local pushes through Robolectric's alarm and notification shadows, the report of a push
 * that opened the game, and the two push agreements the server receives.
 */
package com.ralvatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.ralvatix.interfaces.RALVATIX;
import com.ralvatix.notification.GPPush;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.HashMap;
import java.util.Map;

import game.GameActivity;

public class PushTest extends GameTestBase {

	@Test
	public void localPushIsShownWhenItsAlarmFires() throws Exception {
		NotificationManager manager = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE));
		RALVATIX.SendLocalPushNotification(60000, "text");
		// The second push names the raw sound bell, so it must land on a channel of its own.
		RALVATIX.SendLocalPushNotification(60000, "sound", "bell");
		assertEquals(0, manager.getActiveNotifications().length);

		for (int i = 0; i < 2; i++) {
			ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
			// A 10 s margin below the 60 s delay allows for time passing during the test.
			assertTrue(alarm.triggerAtTime > System.currentTimeMillis() + 50000);
			// Sending the operation delivers the broadcast to GPPushReceiver, as the alarm would.
			alarm.operation.send();
		}
		// Broadcasts run on the main looper, so nothing is shown until the looper is idled.
		shadowOf(Looper.getMainLooper()).idle();
		Map<String, String> channels = new HashMap<>();
		// Keying the notifications by their text finds the sound one whatever order they arrive
		// in.
		for (Notification shown : shadowOf(manager).getAllNotifications())
			channels.put(shown.extras.getString(Notification.EXTRA_TEXT), shown.getChannelId());
		assertTrue(channels.containsKey("text"));
		assertEquals("android.resource://com.ralvatix/raw/bell",
				manager.getNotificationChannel(channels.get("sound")).getSound().toString());
	}

	@Test
	public void pushThatOpenedTheGameIsReportedAndItsUrlHandedOn() throws Exception {
		Intent intent = new Intent(game, GameActivity.class)
				.putExtra(GPPush.EXTRA_PUSH_IDX, "77").putExtra(GPPush.EXTRA_PUSH_URL, "http://game/event");
		// A fresh activity whose intent carries the push extras, as when a notification opens the
		// game.
		GameActivity opened = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
		await(() -> server.received("/data/push/openPush.aspx") != null
				&& "77".equals(server.received("/data/push/openPush.aspx").optString("pPushIdx")));
		assertTrue(opened.callbacks.contains("didReceivePushUrl http://game/event"));
	}

	@Test
	public void pushAgreementsReachThePlatform() throws Exception {
		RALVATIX.getUser().isAgreedPush = true;
		RALVATIX.getUser().isAgreedNightPush = false;
		RALVATIX.AgreePushNotification(false);
		awaitCallback("didFinishedAgreedPush");
		assertFalse(server.received("/data/push/pushAgree.aspx").getBoolean("pIsAgree"));
		assertFalse(RALVATIX.getUser().isAgreedPush);

		RALVATIX.AgreeNightPushNotification(true);
		// No callback is checked here; the user's flag turning true shows that the answer arrived.
		await(() -> RALVATIX.getUser().isAgreedNightPush);
		assertTrue(server.received("/agreement.aspx").getBoolean("pIsNightPush"));
	}
}

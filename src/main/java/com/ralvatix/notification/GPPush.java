/*
 * Schedules local notifications through AlarmManager, shows them when the receiver's broadcast
 * arrives, and reports pushes that opened the app. sendNotification packs an id, text and sound
 * name into a broadcast intent and sets an alarm. GPPushReceiver passes those extras to
 * showNotification, which builds the notification on the channel that getNotificationChannel
 * returns. receiveNotification reads the push extras of the activity's intent, reports the push
 * index to the platform and passes any URL to the main listener.
 */
package com.ralvatix.notification;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;

import com.ralvatix.interfaces.GPLog;
import com.ralvatix.interfaces.GPPlatformAPI;
import com.ralvatix.interfaces.RALVATIX;

public class GPPush {

	/* Extras of an intent opened from a push notification */
	public static final String EXTRA_PUSH_IDX 	= "pushIdx";
	public static final String EXTRA_PUSH_URL 	= "pushUrl";

	static final String EXTRA_ID 				= "id";
	static final String EXTRA_MESSAGE 			= "message";
	static final String EXTRA_SOUND 			= "sound";

	private static final String CHANNEL_ID 		= "ralvatix_push";
	/* Alarm and notification ids, apart from those of earlier runs of the app */
	private static int requestCode 				= (int) System.currentTimeMillis();

	public static void initPush(Context context) {
		// Creates the default, soundless channel before any notification is shown.
		getNotificationChannel(context, null);
	}

	public static void sendNotification(int millisecond, String message) {
		sendNotification(millisecond, message, "");
	}

	/**
	 * Shows a local notification after the delay, with the named sound of res/raw when one is named.
	 */
	public static void sendNotification(int millisecond, String message, String soundName) {
		Context context = RALVATIX.getContext();
		if (context == null)
			return;

		GPLog.pushLog("[sendNotification] after " + millisecond + " ms : " + message + " sound : " + soundName);

		// Each call takes the next id, used both as the PendingIntent request code and as the
		// notification id. Distinct request codes keep one pending alarm from replacing another,
		// because Android ignores extras when it matches PendingIntents.
		int id = requestCode++;
		Intent intent = new Intent(context, GPPushReceiver.class);
		intent.putExtra(EXTRA_ID, id);
		intent.putExtra(EXTRA_MESSAGE, message);
		intent.putExtra(EXTRA_SOUND, soundName);
		PendingIntent operation = PendingIntent.getBroadcast(context, id, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP counts in wall-clock time and wakes the device, so a millisecond of 60000
		// fires about a minute after this call. The int delay can be at most about 24.8 days.
		alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + millisecond, operation);
	}

	/**
	 * When the activity was opened from a push notification, tells the platform and hands its URL on.
	 */
	public static void receiveNotification(Activity activity) {
		Intent intent = activity.getIntent();
		String pushIdx = (intent != null) ? intent.getStringExtra(EXTRA_PUSH_IDX) : null;
		if (pushIdx == null)
			return;

		String url = intent.getStringExtra(EXTRA_PUSH_URL);
		// Removing the extras makes a later call on the same intent, such as on resume, return
		// early instead of reporting the push twice.
		intent.removeExtra(EXTRA_PUSH_IDX);
		intent.removeExtra(EXTRA_PUSH_URL);

		GPLog.pushLog("[receiveNotification] pushIdx : " + pushIdx + " url : " + url);
		GPPlatformAPI.openPushNotification(pushIdx, null);

		if (url != null && url.length() > 0)
			RALVATIX.getMainListener().didReceivePushUrl(url);
	}

	@SuppressWarnings("deprecation")
	static void showNotification(Context context, int id, String message, String soundName) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Uri sound = (soundName != null && soundName.length() > 0)
				? Uri.parse("android.resource://" + context.getPackageName() + "/raw/" + soundName) : null;

		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			builder = new Notification.Builder(context, getNotificationChannel(context, sound));
		} else {
			builder = new Notification.Builder(context);
			// Before Android 8 there is no channel, so the sound is set on the builder itself.
			if (sound != null)
				builder.setSound(sound);
		}

		int icon = context.getApplicationInfo().icon;
		// An app whose icon id is 0 falls back to a system icon, because a notification needs a
		// small icon.
		builder.setSmallIcon((icon != 0) ? icon : android.R.drawable.ic_dialog_info)
				.setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
				.setContentText(message)
				.setAutoCancel(true);

		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// A tap relaunches the app through its launcher intent. With no launcher activity, the
		// notification has no tap action.
		if (launch != null)
			builder.setContentIntent(PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_IMMUTABLE));

		manager.notify(id, builder.build());
	}

	/**
	 * From Android 8 the sound belongs to the channel: one channel per sound.
	 */
	private static String getNotificationChannel(Context context, Uri sound) {
		// A sound of .../raw/bell gives "ralvatix_push.bell"; no sound gives "ralvatix_push".
		String channelId = (sound == null) ? CHANNEL_ID : CHANNEL_ID + "." + sound.getLastPathSegment();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Creating a channel whose id already exists doesn't change its sound, which is why
			// each sound gets its own id. Below Android 8 the id is returned unused.
			NotificationChannel channel = new NotificationChannel(channelId,
					context.getApplicationInfo().loadLabel(context.getPackageManager()), NotificationManager.IMPORTANCE_DEFAULT);
			if (sound != null)
				channel.setSound(sound, new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
			((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
		}
		return channelId;
	}
}

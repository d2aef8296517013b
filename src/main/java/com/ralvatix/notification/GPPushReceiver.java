package com.ralvatix.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Fires when a local notification's alarm goes off, and shows it.
 */
public class GPPushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		GPPush.showNotification(context, intent.getIntExtra(GPPush.EXTRA_ID, 0),
				intent.getStringExtra(GPPush.EXTRA_MESSAGE), intent.getStringExtra(GPPush.EXTRA_SOUND));
	}
}

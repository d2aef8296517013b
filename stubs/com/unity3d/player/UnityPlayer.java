/*
 * Stand-in for Unity's player (the host engine is not rebuilt): the game's activity, the message
 * bridge to game objects, which only logs each message under the tag "Unity", and resume.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
	public static Activity currentActivity;

	public static void UnitySendMessage(String gameObject, String method, String message) {
		Log.i("Unity", gameObject + "." + method + "(" + message + ")");
	}

	public void resume() {
		Log.i("Unity", "resume");
	}
}

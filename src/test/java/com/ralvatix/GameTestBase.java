/*
 * Before each test, gets the PlatformServer from ExampleRun and resets the billing flag. It then
 * sets up GameActivity through create, start and resume, and waits until the SDK has a platform
 * base URL. Subclasses use the helpers to wait for conditions and callbacks, to log in as a guest,
 * and to run the screens the game starts in place of Android's activity launching.
 */
package com.ralvatix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.vending.billing.BillingStore;
import com.ralvatix.interfaces.RALVATIX;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.function.BooleanSupplier;

import game.ExampleRun;
import game.GameActivity;
import platform.PlatformServer;

/**
 * Starts the platform stand-in and the game's activity, as the example runs the SDK.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
	protected PlatformServer server;
	protected ActivityController<GameActivity> controller;
	protected GameActivity game;

	@Before
	public void startGame() throws Exception {
		server = ExampleRun.server();
		BillingStore.paid = false;
		controller = Robolectric.buildActivity(GameActivity.class).setup();
		game = controller.get();
		// A non-empty base URL marks the end of SDK start-up, so each test begins from a ready
		// SDK.
		await(() -> RALVATIX.getPlatformBaseUrl().length() > 0);
	}

	protected static void await(BooleanSupplier condition) throws InterruptedException {
		ExampleRun.await(condition);
	}

	protected void awaitCallback(String callback) throws InterruptedException {
		await(() -> game.callbacks.contains(callback));
	}

	protected void loginGuest() throws InterruptedException {
		RALVATIX.Login(1000);
		awaitCallback("didFinishedLogin");
		// Clearing the login callback lets tests compare the exact callback list that follows.
		game.callbacks.clear();
	}

	/** Starts the activity the game was last asked to start, as Android would. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T startNext() throws ClassNotFoundException {
		// Unlike peek, getNextStartedActivity consumes the intent, so each call moves on to the
		// next started screen.
		Intent intent = shadowOf(game).getNextStartedActivity();
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Runs the screen the game started for a result and hands its answer back to the game. */
	protected Intent answerForResult() throws ClassNotFoundException {
		ShadowActivity.IntentForResult request = shadowOf(game).getNextStartedActivityForResult();
		Class<? extends Activity> type = Class.forName(request.intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity screen = Robolectric.buildActivity(type, request.intent).setup().get();
		// The screen sets its result during setup, and receiveResult passes that code and intent
		// to the game's onActivityResult.
		shadowOf(game).receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		return request.intent;
	}
}

package game;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ralvatix.interfaces.RALVATIX;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import platform.PlatformServer;

/**
 * Runs the game under Robolectric against the platform stand-in: start, log in as a guest, log out,
 * close; prints each callback that came back.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
	private static PlatformServer server;

	/** The platform stand-in, started once and named by the JVM's proxy setting. */
	public static synchronized PlatformServer server() throws Exception {
		if (server == null)
			server = PlatformServer.start();
		return server;
	}

	/** Runs the main looper's tasks until the condition holds (the SDK answers on the main thread). */
	public static void await(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			Thread.sleep(20);
		}
	}

	@Test
	public void run() throws Exception {
		server();
		ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
		final GameActivity game = controller.get();
		await(() -> RALVATIX.getPlatformBaseUrl().length() > 0);
		System.out.println("[example] SDK " + RALVATIX.getSdkVersion() + " on " + RALVATIX.getPlatformBaseUrl());

		RALVATIX.Login(1000);
		await(() -> game.callbacks.size() > 0);
		System.out.println("[example] user key " + RALVATIX.getUser().platformUID + " on " + RALVATIX.getPlatformName());

		RALVATIX.Logout();
		await(() -> game.callbacks.size() > 1);
		controller.pause().stop().destroy();
		System.out.println("[example] heard " + game.callbacks);
	}
}

package draveza.io.unity_service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.ralvatix.GameTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

public class DravezaTest extends GameTestBase {

	@Test
	public void uploadsAfterTenTicksAndStopsTheService() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		DravezaService service = Robolectric.buildService(DravezaService.class).create().get();
		// Unbinding must not fire onServiceDisconnected, so the test sees the unbind itself.
		shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
		// Any bindService to DravezaService gets this very instance's binder, which lets the await
		// below compare mainService with service.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DravezaService.class), service.onBind(null));
		// The zero, 0xff, CR and LF bytes check that the upload carries binary data and line
		// breaks unchanged.
		byte[] af = { 0, 1, (byte) 0xff, 13, 10 };
		server.uploadedData = null;
		UHServiceManager.mainService = null;
		// The é checks that the data field keeps UTF-8 from end to end.
		UHServiceManager.setActionData(server.baseUrl(-1) + "/upload", "{\"a\":\"é\"}", af);
		UHServiceManager.SetDebug(true);
		UHServiceManager.startService(game, 1);
		await(() -> UHServiceManager.mainService == service);
		// The second start is expected to leave exactly one connection unbound.
		UHServiceManager.startService(game, 1);
		await(() -> shadowOf(app).getUnboundServiceConnections().size() == 1);

		// The timer runs for at least one tick and is then stopped, and no upload follows within 2
		// seconds.
		UHServiceManager.startTimer(1);
		await(() -> service.tick > 0);
		UHServiceManager.stopTimer();
		long end = System.currentTimeMillis() + 2000;
		await(() -> System.currentTimeMillis() > end);
		assertNull(server.uploadedData);

		// After a restart, the service is expected to upload and then stop itself, so the test
		// waits for the stop intent.
		UHServiceManager.startTimer(1);
		Intent[] stopped = new Intent[1];
		await(() -> (stopped[0] = shadowOf(app).getNextStoppedService()) != null);
		assertEquals(DravezaService.class.getName(), stopped[0].getComponent().getClassName());
		assertEquals("{\"a\":\"é\"}", server.uploadedData);
		assertEquals("af.dat", server.uploadedFileName);
		assertArrayEquals(af, server.uploadedFile);
		assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
		// The upload response is logged asynchronously, so the test awaits it instead of asserting
		// it at once.
		await(() -> ShadowLog.getLogsForTag("unity_android").stream().anyMatch(log -> log.msg.equals("onPostExecute : Response = OK")));
	}

	@Test
	public void crashesGoToUnityOrToTheOldHandler() throws Exception {
		// The default handler is process-wide, so it is saved here and restored in finally.
		Thread.UncaughtExceptionHandler jvm = Thread.getDefaultUncaughtExceptionHandler();
		List<Throwable> old = new ArrayList<>();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> old.add(e));
		try {
			UHServiceManager.initExceptionHandler();
			assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof DravezaExceptionHandler);
			RuntimeException onMain = new RuntimeException("main"), boom = new RuntimeException("boom");
			// A crash on a thread named UnityMain goes to the old handler and is not sent to
			// Unity.
			throwOn("UnityMain", onMain);
			assertEquals(List.of(onMain), old);
			int logs = ShadowLog.getLogsForTag("Unity").size();
			// A crash on any other thread gives two Unity log lines, the message and its stack
			// trace, and the old handler is not called.
			throwOn("worker", boom);
			List<ShadowLog.LogItem> unity = ShadowLog.getLogsForTag("Unity");
			assertEquals(logs + 2, unity.size());
			assertEquals("Draveza.SetAndroidCrashMessage(boom)", unity.get(logs).msg);
			assertTrue(unity.get(logs + 1).msg.contains("RuntimeException: boom\n\tat "));
			assertEquals(1, old.size());

			// The crash held back from the old handler is passed to it now.
			UHServiceManager.setAndroidHandleException();
			assertEquals(List.of(onMain, boom), old);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(jvm);
		}
	}

	/**
	 * Joining waits until the uncaught-exception handler has run on the dying thread.
	 */
	private static void throwOn(String thread, RuntimeException e) throws InterruptedException {
		Thread t = new Thread(() -> { throw e; }, thread);
		t.start();
		t.join();
	}

	@Test
	public void crashServiceTicksFromCreation() throws Exception {
		ServiceController<UHCrashCollectService> controller = Robolectric.buildService(UHCrashCollectService.class).create();
		UHCrashCollectService service = controller.get();
		await(() -> service.tick > 0);
		assertEquals("1.0", UHServiceManager.GetVersionCode());

		controller.destroy();
		await(() -> true); // what the timer posted before it stopped
		int ticks = service.tick;
		// No tick for 1.5 seconds shows that destroy stopped the timer.
		long end = System.currentTimeMillis() + 1500;
		await(() -> System.currentTimeMillis() > end);
		assertEquals(ticks, service.tick);
	}
}

/*
 * Runs HTTP requests on a shared cached thread pool and posts each outcome back to the main
 * looper, so listeners run on the main thread. sendAsyncRequest is a plain GET;
 * sendAsyncRequestJSON takes any method and, when a body is given, sends it as UTF-8 JSON. The
 * worker opens the connection, writes the body, reads the status and either builds a status-only
 * HttpResponse plus the UTF-8 body text or records an error string; the posted task then calls
 * didFinished or didFailed.
 */
package com.ralvatix.core;

import android.os.Handler;
import android.os.Looper;

import com.ralvatix.interfaces.GPLog;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.message.BasicHttpResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends requests off the main thread and answers on the main thread. HttpURLConnection follows
 * the JVM's proxy settings (http.proxyHost / https.proxyHost and their ports).
 */
public class GPNetwork {

	public interface GPNetworkListener {
		/**
		 * response carries only the status line (version, code, message); the body text arrives
		 * separately as result.
		 */
		void didFinished(HttpResponse response, String result);

		void didFailed(String error);
	}

	/**
	 * Used for both connecting and reading, so either stage gives up after 15 seconds.
	 */
	private static final int TIMEOUT_MS = 15000;
	/**
	 * A cached pool starts a new thread when none is idle, so concurrent requests don't wait
	 * behind each other.
	 */
	private static final ExecutorService executor = Executors.newCachedThreadPool();

	public static void sendAsyncRequest(String url, GPNetworkListener listener) {
		sendAsyncRequestJSON(url, "GET", null, listener);
	}

	/**
	 * A 2xx answer goes to didFinished with its body; any other status or an I/O error to didFailed.
	 */
	public static void sendAsyncRequestJSON(final String url, final String method, final String body, final GPNetworkListener listener) {
		// Bound to the main looper explicitly, so the answer lands on the main thread even when
		// this is called from a background thread.
		final Handler mainHandler = new Handler(Looper.getMainLooper());

		executor.execute(new Runnable() {
			@Override
			public void run() {
				HttpResponse response = null;
				String result = null;
				String error = null;

				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					connection.setConnectTimeout(TIMEOUT_MS);
					connection.setReadTimeout(TIMEOUT_MS);
					connection.setRequestMethod(method);

					// Without a body no output stream is opened, so a GET sends nothing.
					if (body != null) {
						connection.setDoOutput(true);
						connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
						OutputStream out = connection.getOutputStream();
						out.write(body.getBytes("UTF-8"));
						out.close();
					}

					int status = connection.getResponseCode();
					// Integer division accepts any 200–299 code: 204 / 100 = 2 succeeds, while 304
					// / 100 = 3 becomes the error "HTTP 304".
					if (status / 100 == 2) {
						response = new BasicHttpResponse(HttpVersion.HTTP_1_1, status, connection.getResponseMessage());
						result = read(connection.getInputStream());
					} else {
						error = "HTTP " + status;
					}
					connection.disconnect();
				} catch (IOException e) {
					error = e.toString();
				}

				final HttpResponse finalResponse = response;
				final String finalResult = result;
				final String finalError = error;

				// The results are copied into finals because the posted Runnable can capture only
				// effectively final locals.
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// A null listener still makes the request; only its outcome is dropped.
						if (listener == null)
							return;

						if (finalError == null) {
							listener.didFinished(finalResponse, finalResult);
						} else {
							GPLog.pushLog("[GPNetwork] " + method + " " + url + " failed : " + finalError);
							listener.didFailed(finalError);
						}
					}
				});
			}
		});
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] chunk = new byte[4096];
		int count;
		// Reads 4 KB chunks until end of stream and decodes the whole buffer once, so a multi-byte
		// character split across two chunks still decodes correctly.
		while ((count = in.read(chunk)) != -1) {
			buffer.write(chunk, 0, count);
		}
		in.close();
		return buffer.toString("UTF-8");
	}
}

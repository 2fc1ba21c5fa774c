/*
 * Runs each HTTP request on a new background thread with HttpURLConnection and delivers every
 * callback on the main thread through one Handler bound to the main Looper. get and both post
 * overloads go through send. onStart is posted first. The worker then calls request, and a second
 * posted Runnable calls onSuccess with the body or onFailure with the caught Throwable, and always
 * onFinish after either. Params decide the method: null means GET, any params mean a form-encoded
 * POST.
 */
package com.android.mk.game.sdk.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * 在子线程用HttpURLConnection发请求，结果回到主线程
 */
public class MKAsyncHttpClient {

	/**
	 * Used as both the connect and the read timeout, in milliseconds: 15 seconds each.
	 */
	private static final int TIMEOUT = 15000;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public void get(String url, MKAsyncHttpResponseHandler responseHandler) {
		send(url, null, responseHandler);
	}

	public void post(String url, MKRequestParams params, MKAsyncHttpResponseHandler responseHandler) {
		send(url, params, responseHandler);
	}

	public void post(Context context, String url, MKRequestParams params, MKAsyncHttpResponseHandler responseHandler) {
		send(url, params, responseHandler);
	}

	private void send(final String url, final MKRequestParams params, final MKAsyncHttpResponseHandler responseHandler) {
		// Posted rather than called directly, so onStart runs on the main thread whoever calls
		// send. Both posts go to the same main queue, so onStart always runs before the result
		// callbacks.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				responseHandler.onStart();
			}
		});
		// A fresh thread per request; nothing limits how many run at once.
		new Thread() {
			public void run() {
				String body = null;
				Throwable error = null;
				try {
					body = request(url, params);
				} catch (Throwable e) {
					// Catching Throwable sends every error, runtime ones included, to onFailure
					// instead of killing the worker thread.
					error = e;
				}
				final String content = body;
				final Throwable failure = error;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (failure == null) {
							responseHandler.onSuccess(content);
						} else {
							responseHandler.onFailure(failure);
						}
						responseHandler.onFinish();
					}
				});
			}
		}.start();
	}

	private String request(String url, MKRequestParams params) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (params != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
				OutputStream out = conn.getOutputStream();
				out.write(params.toFormBody().getBytes(StandardCharsets.UTF_8));
				out.close();
			}
			int code = conn.getResponseCode();
			// Any status outside 200 to 299, for example 404, becomes a failure whose message
			// holds only the code; the error body is never read.
			if (code < 200 || code >= 300) {
				throw new IOException("HTTP " + code);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] chunk = new byte[4096];
			int n;
			while ((n = in.read(chunk)) != -1) {
				buffer.write(chunk, 0, n);
			}
			in.close();
			// The body is always decoded as UTF-8, whatever charset the response declares.
			return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
		} finally {
			// Runs on success and on every thrown error, so the connection is always released.
			conn.disconnect();
		}
	}
}

/*
 * Base callback whose methods are all empty, so a subclass overrides only the steps it needs;
 * MKAsyncHttpClient calls them on the main thread.
 */
package com.android.mk.game.sdk.http;

/**
 * 请求回调，均在主线程：onStart，onSuccess或onFailure，onFinish
 */
public class MKAsyncHttpResponseHandler {

	public void onStart() {
	}

	public void onSuccess(String content) {
	}

	public void onFailure(Throwable error) {
	}

	public void onFinish() {
	}
}

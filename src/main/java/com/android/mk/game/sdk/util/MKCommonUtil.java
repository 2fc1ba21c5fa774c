/*
 * Treats a click as a fast double click when it comes less than 500 ms after the previous check.
 */
package com.android.mk.game.sdk.util;

import android.os.SystemClock;

/**
 * 防止按钮连续点击
 */
public class MKCommonUtil {

	private static final long MIN_CLICK_INTERVAL = 500;
	/**
	 * Starting at -500 makes the first call count as slow, since any elapsed time minus -500 is at
	 * least 500.
	 */
	private static long lastClickTime = -MIN_CLICK_INTERVAL;

	public static boolean isFastDoubleClick() {
		long time = SystemClock.elapsedRealtime();
		boolean fast = time - lastClickTime < MIN_CLICK_INTERVAL;
		// The time is stored even when the click is rejected. Clicks every 300 ms therefore keep
		// counting as fast, because each one is measured from the last rejected click.
		lastClickTime = time;
		return fast;
	}
}

/*
 * Reads device details for the SDK. It gives the Android ID through the SDK's context, the model,
 * the API level, and the first hardware address found among the network interfaces.
 */
package com.android.mk.game.sdk.util;

import android.os.Build;
import android.provider.Settings;

import com.android.mk.game.sdk.MKCommplatformSDK;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 设备信息
 */
public class MKMobileUtil {

	public static String getAndroidId() {
		return Settings.Secure.getString(MKCommplatformSDK.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String getProductType() {
		return Build.MODEL;
	}

	public static int getSystemSdk() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * 读不到时为空字符串
	 */
	public static String getMac() {
		try {
			// Interfaces with no hardware address are skipped, and the first one that has an
			// address is returned.
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				byte[] mac = ni.getHardwareAddress();
				if (mac == null || mac.length == 0) {
					continue;
				}
				StringBuilder sb = new StringBuilder();
				for (byte b : mac) {
					// Each byte becomes two uppercase hex digits followed by a colon, so {0x0A,
					// 0xFF} becomes "0A:FF:".
					sb.append(String.format("%02X:", b));
				}
				// This removes the trailing colon. The array is known to be non-empty here, so
				// there is always one to remove.
				sb.deleteCharAt(sb.length() - 1);
				return sb.toString();
			}
		} catch (Exception e) {
			// Any failure while listing interfaces is only printed, and the method then falls
			// through to the empty result.
			e.printStackTrace();
		}
		return "";
	}
}

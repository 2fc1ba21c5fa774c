/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the 32-character lowercase hex form.
 */
package com.android.mk.game.sdk.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MKStringUtils {

	/**
	 * 小写十六进制的MD5
	 */
	public static String md5(String str) throws NoSuchAlgorithmException {
		byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
		StringBuilder sb = new StringBuilder();
		for (byte b : digest) {
			// Masking with 0xff turns a negative byte into 0–255 first. %02x then pads it, so the
			// byte 0x0A becomes "0a" and not "a".
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}

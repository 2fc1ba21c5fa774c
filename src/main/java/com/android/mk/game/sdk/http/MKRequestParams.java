/*
 * Holds form fields copied from a map and renders them as the URL-encoded body that
 * MKAsyncHttpClient writes for a POST.
 */
package com.android.mk.game.sdk.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 表单参数，值为null的不提交
 */
public class MKRequestParams {

	/**
	 * Filled once in the constructor, so later changes to the source map never reach the body.
	 */
	private final HashMap<String, String> params = new HashMap<>();

	public MKRequestParams(HashMap<String, String> source) {
		for (Map.Entry<String, String> entry : source.entrySet()) {
			if (entry.getValue() != null) {
				params.put(entry.getKey(), entry.getValue());
			}
		}
	}

	public String toFormBody() throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		// HashMap order is unspecified. With a=1 and b="x y" the body is either a=1&b=x+y or
		// b=x+y&a=1, because URLEncoder turns a space into '+'.
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(entry.getKey(), "utf-8")).append('=').append(URLEncoder.encode(entry.getValue(), "utf-8"));
		}
		return sb.toString();
	}
}

/*
 * Parameters for the device activation call, which adds no arguments of its own to the inherited
 * map.
 */
package com.android.mk.game.sdk.http.api;

import java.util.HashMap;

/**
 * 激活接口参数实体类
 *
 */
public class MKActivateMethod extends MKApiMethod {

	public MKActivateMethod() {
		method = "/device/active/v160";
	}

	@Override
	public HashMap<String, String> getArgs() {
		return args;
	}
}

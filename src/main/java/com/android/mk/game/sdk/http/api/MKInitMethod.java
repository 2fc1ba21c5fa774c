/*
 * Parameters for the init call, which adds no arguments of its own to the shared args map.
 */
package com.android.mk.game.sdk.http.api;

import java.util.HashMap;

/**
 * 初始化接口参数实体类
 *
 */
public class MKInitMethod extends MKApiMethod {
	
	public MKInitMethod() {
		method = "/login/android/inits/v160";
	}
	
	@Override
	public HashMap<String, String> getArgs() {
		return args;
	}

}

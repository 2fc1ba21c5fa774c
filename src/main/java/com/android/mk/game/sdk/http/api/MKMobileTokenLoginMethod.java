/*
 * Parameters for one-click phone login, sending only the verify token, which is empty by default.
 */
package com.android.mk.game.sdk.http.api;

import java.util.HashMap;

/**
 * 手机号登录接口实体类
 *
 */
public class MKMobileTokenLoginMethod extends MKApiMethod {

	public MKMobileTokenLoginMethod() {
		method = "/login/mobile/oneClick/v160";
	}

	public String verify_token = "";

	@Override
	public HashMap<String, String> getArgs() {
		args.put("verify_token", verify_token);
		return args;
	}
}

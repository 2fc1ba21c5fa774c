/*
 * Auto-login parameters: the saved uuid and token are put into args, even when either is null.
 */
package com.android.mk.game.sdk.http.api;

import java.util.HashMap;

/**
 * 自动登录接口参数实体类
 *
 */
public class MKAutoLoginMethod extends MKApiMethod {
	
	public MKAutoLoginMethod() {
		method = "/login/v160";
	}
	
	public String uuid;
	public String token;

	@Override
	public HashMap<String, String> getArgs() {
		args.put("uuid", uuid);
		args.put("token", token);

		return args;
	}



}

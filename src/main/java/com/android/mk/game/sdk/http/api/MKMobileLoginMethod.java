/*
 * Parameters for phone login with a verification code. mobile and code are always put, and
 * user_name only when it is non-null and non-empty.
 */
package com.android.mk.game.sdk.http.api;

import java.util.HashMap;

/**
 *  手机号登录接口实体类
 *
 */
public class MKMobileLoginMethod extends MKApiMethod {

	public MKMobileLoginMethod() {
		method = "/login/mobile/codeVerify/v160";
	}

	public String  mobile = "";
	public String code = "";
	public String user_name="";

	@Override
	public HashMap<String, String> getArgs() {
		args.put("mobile", mobile);
		args.put("code", code);
		if(user_name!=null&&user_name.length()>0) {
			args.put("user_name", user_name);
		}
		return args;
	}
}

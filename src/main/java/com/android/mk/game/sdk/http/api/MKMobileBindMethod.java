/*
 * Parameters for binding a phone number. mobile and code are always sent, while uuid, token and
 * user_name go in only when non-empty.
 */
package com.android.mk.game.sdk.http.api;

import java.util.HashMap;

/**
 * 手机号绑定接口实体类
 *
 */
public class MKMobileBindMethod extends MKApiMethod {

	public MKMobileBindMethod() {
		method = "/person/mobile/bind/v160";
	}

	public String mobile = "";
	public String code = "";
	public String token="";
	public String uuid="";
	public String user_name="";

	@Override
	public HashMap<String, String> getArgs() {
		args.put("mobile", mobile);
		args.put("code", code);
		// A skipped key is not removed, so a value put by an earlier call on the same instance
		// stays in args.
		if(uuid!=null&&uuid.length()>0) {
			args.put("uuid", uuid);
		}
		if(token!=null&&token.length()>0) {
			args.put("token", token);
		}
		if(user_name!=null&&user_name.length()>0) {
			args.put("user_name", user_name);
		}
		return args;
	}


}

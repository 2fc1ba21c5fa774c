/*
 * Parameters for sending a verification code to a phone, with type sent as given. uuid and token
 * are added only when non-empty, so their empty defaults leave them out.
 */
package com.android.mk.game.sdk.http.api;

import java.util.HashMap;

/**
 * 手机号发送验证码接口实体类
 *
 */
public class MKMobileSendMethod extends MKApiMethod {

	public MKMobileSendMethod() {
		method = "/person/vfcode/v160";
	}

	public String  mobile = "";
	public String type = "";
	public String token="";
	public String uuid="";

	@Override
	public HashMap<String, String> getArgs() {
		args.put("mobile", mobile);
		args.put("type", type);
		if(uuid!=null&&uuid.length()>0) {
			args.put("uuid", uuid);
		}
		if(token!=null&&token.length()>0) {
			args.put("token", token);
		}

		return args;
	}
}

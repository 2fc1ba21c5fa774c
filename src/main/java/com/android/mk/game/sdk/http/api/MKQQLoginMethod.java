/*
 * Parameters for QQ login. The unionid, access token, its expiry time and extra text are always
 * sent. uuid is added only when non-empty, so its empty default omits it.
 */
package com.android.mk.game.sdk.http.api;

import java.util.HashMap;

/**
 * QQ登录接口参数实体类
 *
 */
public class MKQQLoginMethod extends MKApiMethod {
	
	public MKQQLoginMethod() {
		method = "/android/qq/login";
	}
	
	public String unionid = "";
	public String access_token = "";
	public String token_expire_time = "";
	public String extra = "";
	public String uuid = "";

	@Override
	public HashMap<String, String> getArgs() {
		args.put("unionid", unionid);
		args.put("access_token", access_token);
		args.put("token_expire_time", token_expire_time);
		args.put("extra", extra);
		if(uuid!=null&&uuid.length()>0) {
			args.put("uuid",uuid);
		}
		return args;
	}

}

/*
 * Parameters for logging in with a third-party account, where open_id and type are always put. The
 * token field is sent under the third_token key, and it and code are added only when non-empty.
 */
package com.android.mk.game.sdk.http.api;

import java.util.HashMap;

/**
 * 第三方登陆接口实体类
 *
 */
public class MKThreadLoginMethod extends MKApiMethod {

	public String open_id;
	public String type;
	public String token;
	public String code;


	public MKThreadLoginMethod() {
		method = "/login/thirdAccount/v160";
	}

	@Override
	public HashMap<String, String> getArgs() {
		args.put("open_id", open_id);
		if(token!=null&&token.length()>0){
			args.put("third_token", token);
		}
		if(code!=null&&code.length()>0){
			args.put("code", code);
		}
		args.put("type", type);
		return args;
	}
}

/*
 * Parameters for binding a third-party account. token, uuid and type are always put, while
 * third_token and code go in only when non-empty.
 */
package com.android.mk.game.sdk.http.api;

import java.util.HashMap;

/**
 * 第三方登陆账号绑定接口实体类
 *
 */
public class MKThreadBindMethod extends MKApiMethod {

	public String token;
	public String uuid;
	public String type;
	public String third_token;
	public String code;


	public MKThreadBindMethod() {
		method = "/login/bindThirdAccount/v160";
	}

	@Override
	public HashMap<String, String> getArgs() {
		args.put("token", token);
		args.put("uuid", uuid);
		// The type field is sent under the key bind_type.
		args.put("bind_type", type);
		if(third_token!=null&&third_token.length()>0){
			args.put("third_token", third_token);
		}
		if(code!=null&&code.length()>0){
			args.put("code", code);
		}
		return args;
	}
}

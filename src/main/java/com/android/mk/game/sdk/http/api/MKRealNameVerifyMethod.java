/*
 * Parameters for real-name verification. idcard is always sent, while uuid, token and name are
 * each added only when non-null and non-empty.
 */
package com.android.mk.game.sdk.http.api;

import java.util.HashMap;

/**
 * 实名认证接口实体类
 *
 */
public class MKRealNameVerifyMethod extends MKApiMethod {

	public MKRealNameVerifyMethod() {
		method = "/person/realname/verify/v160";
	}

	public String  name = "";
	public String idcard = "";
	public String token="";
	public String uuid="";

	@Override
	public HashMap<String, String> getArgs() {
		args.put("idcard", idcard);
		if(uuid!=null&&uuid.length()>0) {
			args.put("uuid", uuid);
		}
		if(token!=null&&token.length()>0) {
			args.put("token", token);
		}
		if(name!=null&&name.length()>0) {
			args.put("name", name);
		}

		return args;
	}
}

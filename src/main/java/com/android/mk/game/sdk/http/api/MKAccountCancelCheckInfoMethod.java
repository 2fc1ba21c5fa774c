/*
 * Request parameters for the check step before an account is deleted. getArgs puts uuid, token,
 * realname and idcard into the inherited args map, including any that are null.
 */
package com.android.mk.game.sdk.http.api;

import java.util.HashMap;

/**
 * 账号注销提交表单版本
 *
 */
public class MKAccountCancelCheckInfoMethod extends MKApiMethod {

	public MKAccountCancelCheckInfoMethod() {
		method = "/login/checkDeleteAccount";
	}

	public String uuid;
	public String token;
	public String realname;
	public String idcard;

	@Override
	public HashMap<String, String> getArgs() {
		args.put("uuid", uuid);
		args.put("token", token);
		args.put("realname", realname);
		args.put("idcard", idcard);

		return args;
	}
}

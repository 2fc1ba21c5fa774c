/*
 * Parameters for one-click phone binding with a verify token and channel. Unlike the code-based
 * bind, every field is put into args, including an empty uuid, token or user_name.
 */
package com.android.mk.game.sdk.http.api;

import java.util.HashMap;

/**
 * 手机一键绑定发送接口实体类
 *
 */
public class MKMobileTokenBindMethod extends MKApiMethod {

	public MKMobileTokenBindMethod() {
		method = "/person/oneClick/bind/v160";
	}

	public String  verify_token = "";
	public String verify_channel = "";
	public String uuid="";
	public String token="";
	public String user_name="";

	@Override
	public HashMap<String, String> getArgs() {
		args.put("verify_token", verify_token);
		args.put("verify_channel", verify_channel);
		args.put("uuid", uuid);
		args.put("token", token);
		args.put("user_name", user_name);

		return args;
	}
}

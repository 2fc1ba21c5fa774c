/*
 * Parameters for the anti-addiction check before a payment, where pay_money is held as a string.
 * token and user_name are always sent, and uuid only when non-empty.
 */
package com.android.mk.game.sdk.http.api;

import java.util.HashMap;

/**
 * 防沉迷充值接口实体类
 *
 */
public class MKPayFcmCheckMethod extends MKApiMethod {


	public MKPayFcmCheckMethod() {
		method = "/order/checkFcm";
	}

	public String token = "";
	public String pay_money = "";
	public String uuid = "";
	public String user_name = "";

	@Override
	public HashMap<String, String> getArgs() {

		args.put("token", token);
		args.put("user_name", user_name);
		args.put("pay_money", pay_money);
		if(uuid!=null&&uuid.length()>0){
			args.put("uuid",uuid);
		}
		return args;
	}
}

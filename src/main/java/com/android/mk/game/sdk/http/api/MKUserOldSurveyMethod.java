/*
 * Parameters for fetching older survey records by uuid, role and server. Unlike the other survey
 * calls, it sends no token.
 */
package com.android.mk.game.sdk.http.api;

import java.util.HashMap;

/**
 * 根据uuid查询老版本历史信息
 */
public class MKUserOldSurveyMethod extends MKApiMethod {


	public MKUserOldSurveyMethod() {
		method = "/survey/getOldSurvey";
	}

	public String uuid;
	public String role_id;
	public String server_id;


	@Override
	public HashMap<String, String> getArgs() {

		args.put("uuid", uuid);
		args.put("server_id", server_id);
		args.put("role_id", role_id);
		return args;
	}


}

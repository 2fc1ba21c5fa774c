/*
 * Parameters for fetching the survey for a role on a server. uuid, server_id, role_id and token
 * are all put into args even when null.
 */
package com.android.mk.game.sdk.http.api;

import java.util.HashMap;

/**
 * 调查中心接口
 */
public class MKUserSurveyMethod extends MKApiMethod {


	public MKUserSurveyMethod() {
		method = "/survey/getSurvey";
	}

	public String uuid;
	public String role_id;
	public String server_id;
	public String token;


	@Override
	public HashMap<String, String> getArgs() {

		args.put("uuid", uuid);
		args.put("server_id", server_id);
		args.put("role_id", role_id);
		args.put("token", token);
		return args;
	}


}

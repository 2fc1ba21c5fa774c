/*
 * Parameters for the survey-open check, keyed by role, server, uuid and token. All four are put
 * even when null.
 */
package com.android.mk.game.sdk.http.api;

import java.util.HashMap;

/**
 * 获取拉起满意度调查开关和问卷id
 *
 */
public class MKUserSurveyInitMethod extends MKApiMethod {


	public MKUserSurveyInitMethod() {
		method = "/survey/isOpen";
	}

	public String uuid;
	public String role_id;
	public String server_id;
	public String token;


	@Override
	public HashMap<String, String> getArgs() {

		args.put("role_id", role_id);
		args.put("server_id", server_id);
		args.put("uuid", uuid);
		args.put("token", token);
		return args;
	}


}

/*
 * Guest login parameters: the device id is the only argument and goes out under the user_name key.
 */
package com.android.mk.game.sdk.http.api;

import java.util.HashMap;

public class MKTouristLoginMethod extends MKApiMethod {

	public MKTouristLoginMethod() {
		method = "/login/stand-alone/v160";
	}

	public String device_id;

	@Override
	public HashMap<String, String> getArgs() {
		
		args.put("user_name", device_id);
		return args;
	}


}

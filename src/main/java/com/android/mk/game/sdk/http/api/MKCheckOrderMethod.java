/*
 * Parameters for polling the recent status of an order. They are sent by a post overload that
 * builds the body with game_secret instead of game_key. getArgs sends the ssid field under the
 * token key.
 */
package com.android.mk.game.sdk.http.api;

import android.content.Context;
import android.util.Log;

import com.android.mk.game.sdk.MKCommplatformSDK;
import com.android.mk.game.sdk.http.MKAsyncHttpClient;
import com.android.mk.game.sdk.http.MKAsyncHttpResponseHandler;
import com.android.mk.game.sdk.http.MKRequestParams;
import com.android.mk.game.sdk.util.MKHttpUtil;

import java.util.HashMap;

/**
 * 检查订单状态接口参数实体类
 *
 */
public class MKCheckOrderMethod extends MKApiMethod {
	
	public MKCheckOrderMethod() {
		method = "/order/android/recentstatus/v161";
	}
	
	public String uuid = "";
	public String ssid = "";
	public String order_id = "";



	@Override
	public HashMap<String, String> getArgs() {
		args.put("order_id", order_id);
		args.put("uuid", uuid);
		// The value goes out under the token key, since this class has no token field of its own.
		args.put("token", ssid);
		return args;
	}

	/**
	 * Only the context overload is replaced here. Calling post(handler) without a context still
	 * goes through the base class and uses game_key.
	 */
	@Override
	public void post(Context context, MKAsyncHttpResponseHandler responseHandler) {
		MKAsyncHttpClient c = new MKAsyncHttpClient();
		String url = System.getProperty("mk.api.host", "https://and.api.example") + method;
		MKRequestParams requestParams = new MKRequestParams( MKHttpUtil.makePostData(getArgs(), MKCommplatformSDK.getParamsMap().get("game_secret")) );

		Log.e("MKSDK", url);
		c.post(context, url, requestParams, responseHandler);
	}

}

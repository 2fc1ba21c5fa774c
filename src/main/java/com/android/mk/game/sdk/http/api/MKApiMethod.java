/*
 * Base for every API call. Each subclass sets method to a path and overrides getArgs, and the
 * methods here turn those into a request. The host comes from the mk.api.host system property,
 * with a fixed default. get puts the processed args into the query string, while each post variant
 * sends them as the body. Every variant builds its arguments with the game_key entry of the SDK
 * params map, except postOrder, which uses game_secret.
 */
package com.android.mk.game.sdk.http.api;

import android.content.Context;

import com.android.mk.game.sdk.MKCommplatformSDK;
import com.android.mk.game.sdk.http.MKAsyncHttpClient;
import com.android.mk.game.sdk.http.MKAsyncHttpResponseHandler;
import com.android.mk.game.sdk.http.MKRequestParams;
import com.android.mk.game.sdk.util.MKHttpUtil;
import com.android.mk.game.sdk.util.MKLogger;

import java.util.HashMap;

/**
 * API-method参数实体类
 *
 */
public class MKApiMethod {
	
	private static String TAG = "MKSDK";
	
	/**
	 * This path is appended directly to the host, so it must start with a slash, and an empty path
	 * targets the host root.
	 */
	public String method = "";
	
	/**
	 * Subclasses put into this one map on each getArgs call, so a reused instance keeps keys from
	 * earlier calls.
	 */
	protected HashMap<String, String> args = new HashMap<String, String>();
	
	public HashMap<String, String> getArgs() {
		return args;
	}

	/**
	 * Builds the full GET URL, with query text built by makeRequest from the args and game_key.
	 */
	public String getUrl() {
		String url = System.getProperty("mk.api.host", "https://and.api.example") + method + "?";
		String urlParams = MKHttpUtil.makeRequest(getArgs(), MKCommplatformSDK.getParamsMap().get("game_key"));
		return url + urlParams;
	}
	
	/**
	 * GET 请求
	 */
	public void get(MKAsyncHttpResponseHandler responseHandler) {		
		MKAsyncHttpClient c = new MKAsyncHttpClient();

		String url = System.getProperty("mk.api.host", "https://and.api.example") + method + "?";
		String urlParams = MKHttpUtil.makeRequest(getArgs(), MKCommplatformSDK.getParamsMap().get("game_key"));

		// Only the host and path are logged, before the argument text is appended.
		MKLogger.i(TAG, url);
		url = url + urlParams;
		c.get(url, responseHandler);
	}
	
	/**
	 * POST 请求
	 */
	public void post(MKAsyncHttpResponseHandler responseHandler) {
		MKAsyncHttpClient c = new MKAsyncHttpClient();
		String url = System.getProperty("mk.api.host", "https://and.api.example") + method;
		// makePostData receives the args and game_key, and its result is wrapped as the request
		// parameters for the body.
		MKRequestParams requestParams = new MKRequestParams( MKHttpUtil.makePostData(getArgs(), MKCommplatformSDK.getParamsMap().get("game_key")) );
		
		MKLogger.i(TAG, url);
		c.post(url, requestParams, responseHandler);
	}
	
	/**
	 * POST 请求
	 */
	public void postOrder(MKAsyncHttpResponseHandler responseHandler) {
		MKAsyncHttpClient c = new MKAsyncHttpClient();
		String url = System.getProperty("mk.api.host", "https://and.api.example") + method;
		// This is the same as post(handler) except that the arguments are built with game_secret
		// instead of game_key.
		MKRequestParams requestParams = new MKRequestParams( MKHttpUtil.makePostData(getArgs(), MKCommplatformSDK.getParamsMap().get("game_secret")) );
		
		MKLogger.i(TAG, url);
		c.post(url, requestParams, responseHandler);
	}
	
	/**
	 * This overload also hands a context to the client. Subclasses such as the order status check
	 * override only this one.
	 */
	public void post(Context context, MKAsyncHttpResponseHandler responseHandler) {
		MKAsyncHttpClient c = new MKAsyncHttpClient();
		String url = System.getProperty("mk.api.host", "https://and.api.example") + method;
		MKRequestParams requestParams = new MKRequestParams( MKHttpUtil.makePostData(getArgs(), MKCommplatformSDK.getParamsMap().get("game_key")) );
		
		MKLogger.i("url", url);
		c.post(context, url, requestParams, responseHandler);
	}

}

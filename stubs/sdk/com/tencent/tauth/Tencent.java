/*
 * Stand-in for the QQ connect SDK's Tencent entry point; the QQ app itself is played by the run.
 *
 * login(activity, scope, listener) asks the QQ app with
 *   activity.startActivityForResult(new Intent(ACTION_AUTH) + extras "client_id" (app id) and "scope",
 *                                   Constants.REQUEST_LOGIN)
 * The run answers by delivering a result Intent to the activity's onActivityResult, which hands it (for the
 * request codes REQUEST_LOGIN and REQUEST_APPBAR) to onActivityResultData(requestCode, resultCode, data, listener):
 *   - RESULT_OK with extras "openid", "access_token", "expires_in", "pfkey" (any type, copied as is) and
 *     optionally "ret" (int, 0 when absent) and "msg"  -> listener.onComplete(JSONObject of those keys);
 *   - extra "error_code" (int) with optional "error_msg", "error_detail" (any result code)
 *                                                      -> listener.onError(UiError);
 *   - RESULT_CANCELED, or no data                       -> listener.onCancel().
 *
 * Like QQ's own token check, openIdOf(token) names the user whose sign-in answer carried that access token.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.connect.common.Constants;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class Tencent {

    private static final String TAG = "QQStandIn";

    /** Action of the Intent that asks the QQ app to sign in. */
    public static final String ACTION_AUTH = "com.tencent.qq.AUTH";

    private static final String[] RESULT_KEYS = {"openid", "access_token", "expires_in", "pfkey", "msg"};

    /** access_token -> openid of each sign-in answer handed to the app. */
    private static final Map<String, String> ISSUED = Collections.synchronizedMap(new HashMap<String, String>());

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /**
     * Starts a plain ACTION_AUTH Intent for a result; the SDK instead opens the QQ app or a web
     * sign-in page.
     */
    public int login(Activity activity, String scope, IUiListener listener) {
        Intent intent = new Intent(ACTION_AUTH);
        intent.putExtra("client_id", appId);
        intent.putExtra("scope", scope);
        Log.i(TAG, "login appId=" + appId + " scope=" + scope);
        activity.startActivityForResult(intent, Constants.REQUEST_LOGIN);
        return 0;
    }

    /** The openid of the sign-in answer that carried this access token, or null if none did. */
    public static String openIdOf(String accessToken) {
        return ISSUED.get(accessToken);
    }

    /**
     * requestCode is not checked here; the SDK's onActivityResultData handles only its own request
     * codes.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (listener == null) {
            Log.w(TAG, "onActivityResultData: no listener");
            return false;
        }
        if (data != null && data.hasExtra("error_code")) {
            UiError error = new UiError(data.getIntExtra("error_code", -1),
                    data.getStringExtra("error_msg"), data.getStringExtra("error_detail"));
            Log.i(TAG, "login error " + error);
            listener.onError(error);
            return true;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            Log.i(TAG, "login cancelled");
            listener.onCancel();
            return true;
        }
        // Holds only ret and the copied keys; the SDK's answer also carries keys such as pay_token
        // and pf.
        JSONObject response = new JSONObject();
        try {
            response.put("ret", data.getIntExtra("ret", 0));
            Bundle extras = data.getExtras();
            for (String key : RESULT_KEYS) {
                if (extras != null && extras.containsKey(key)) {
                    response.put(key, extras.get(key));
                }
            }
        } catch (JSONException e) {
            listener.onError(new UiError(-4, "bad result", e.toString()));
            return true;
        }
        ISSUED.put(response.optString("access_token"), response.optString("openid"));
        Log.i(TAG, "login complete " + response);
        listener.onComplete(response);
        return true;
    }
}

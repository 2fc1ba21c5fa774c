/* Stand-in for the U8 channel framework's U8SDK: holds the game activity and the developer config,
 * turns the channel plug-in's results into U8InitListener calls, stands in for the channel's login
 * check, and passes the activity's lifecycle to the registered ActivityCallbackAdapter. */
package com.u8.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;

import com.u8.sdk.platform.U8InitListener;
import com.u8.sdk.verify.UToken;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class U8SDK {

    private static final String TAG = "MKSDK";
    /** The asset the developer config is read from. */
    public static final String CONFIG_ASSET = "developer_config.properties";
    /** The config key holding this build's channel id. */
    private static final String CHANNEL_KEY = "MK_CHANNEL_ID";

    private static U8SDK instance;

    private Activity context;
    private U8InitListener listener;
    private SDKParams sdkParams;
    private ActivityCallbackAdapter activityCallback;

    /** The channel's user ids, one per sdk user id, given out in order from 1. */
    private final Map<String, Integer> userIds = new HashMap<>();

    public static synchronized U8SDK getInstance() {
        if (instance == null) {
            instance = new U8SDK();
        }
        return instance;
    }

    /** Called by U8Platform.init: keeps the activity and listener and reads the developer config. */
    public void init(Activity activity, U8InitListener listener) {
        this.context = activity;
        this.listener = listener;
        Properties properties = new Properties();
        try (InputStream in = activity.getAssets().open(CONFIG_ASSET)) {
            properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (Exception e) {
            Log.e(TAG, "U8SDK: cannot read " + CONFIG_ASSET + ": " + e);
        }
        this.sdkParams = new SDKParams(properties);
    }

    public SDKParams getSDKParams() {
        return sdkParams;
    }

    public Activity getContext() {
        return context;
    }

    public Application getApplication() {
        return context.getApplication();
    }

    public int getCurrChannel() {
        return sdkParams.getInt(CHANNEL_KEY);
    }

    public void setIsVisitor(Boolean isVisitor) {
        Log.d(TAG, "U8SDK.setIsVisitor " + isVisitor);
    }

    public void setActivityCallback(ActivityCallbackAdapter callback) {
        this.activityCallback = callback;
    }

    /** Reports a plug-in result to the game by its code (the plug-in reports only after init). */
    public void onResult(int code, String msg) {
        Log.d(TAG, "U8SDK.onResult code:" + code + " msg:" + msg);
        switch (code) {
            case 1:
            case 2:
                listener.onInitResult(code, msg);
                break;
            case 5:
                listener.onLoginResult(5, null);
                break;
            case 10:
            case 11:
            case 33:
            case 34:
                listener.onPayResult(code, msg);
                break;
            case 36:
                listener.onBindAccountResult(code, msg);
                break;
            case 37:
                listener.onRealNameResult(code, Integer.parseInt(msg));
                break;
            default:
                Log.w(TAG, "U8SDK.onResult: no handling for code " + code);
                break;
        }
    }

    /** The plug-in's login result: the channel's login check gives the game a token. */
    public void onLoginResult(String result) {
        listener.onLoginResult(4, verify(result));
    }

    /** The plug-in's account switch: checked like a login, then reported as a switch. */
    public void onSwitchAccount(String result) {
        listener.onSwitchAccount(verify(result));
    }

    /** The channel's login check: the sdk user keeps one user id; every check gives a new token. */
    private synchronized UToken verify(String result) {
        String sdkUserId;
        try {
            sdkUserId = new JSONObject(result).getString("platformUserName");
        } catch (JSONException e) {
            throw new IllegalArgumentException("login result without platformUserName: " + result, e);
        }
        Integer userId = userIds.get(sdkUserId);
        if (userId == null) {
            userId = userIds.size() + 1;
            userIds.put(sdkUserId, userId);
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        Log.d(TAG, "U8SDK: login checked, sdkUserID:" + sdkUserId + " userID:" + userId);
        return new UToken(userId, sdkUserId, token);
    }

    public void onStart() {
        Log.d(TAG, "U8SDK.onStart");
    }

    public void onRestart() {
        Log.d(TAG, "U8SDK.onRestart");
    }

    public void onResume() {
        Log.d(TAG, "U8SDK.onResume");
        if (activityCallback != null) {
            activityCallback.onResume();
        }
    }

    public void onPause() {
        Log.d(TAG, "U8SDK.onPause");
        if (activityCallback != null) {
            activityCallback.onPause();
        }
    }

    public void onStop() {
        Log.d(TAG, "U8SDK.onStop");
    }

    public void onDestroy() {
        Log.d(TAG, "U8SDK.onDestroy");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "U8SDK.onActivityResult requestCode:" + requestCode + " resultCode:" + resultCode);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        Log.d(TAG, "U8SDK.onConfigurationChanged");
    }

    public void onNewIntent(Intent intent) {
        Log.d(TAG, "U8SDK.onNewIntent");
    }

    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d(TAG, "U8SDK.onRequestPermissionResult requestCode:" + requestCode);
    }
}

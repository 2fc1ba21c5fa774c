/*
 * Builds the signed parameter sets sent to the server. Each builder copies the caller's map, adds
 * device, game, time and version fields, joins the values in ascending key order, appends the game
 * secret and stores the MD5 of that text as "sign". makeRequest returns a URL-encoded query
 * string, while makePostData returns the map. ascendingKey and signMD5 are those two signing steps
 * on their own.
 */
package com.android.mk.game.sdk.util;

import com.android.mk.game.sdk.MKCommplatformSDK;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MKHttpUtil {

    /**
     * params_key must not be null here; it is copied, so the caller's map is left unchanged.
     */
    public static String makeRequest(HashMap<String, String> params_key, String gameSecret) {
        HashMap<String, String> params = new HashMap<>();
        for (String ks : params_key.keySet()) {
            params.put(ks, params_key.get(ks));
        }
        // The fixed fields go in after the copy, so they overwrite any caller key of the same
        // name.
        params.put("device", MKMobileUtil.getAndroidId());
        params.put("device_type", MKMobileUtil.getProductType());
        params.put("system_version", MKMobileUtil.getSystemSdk() + "");
        params.put("game_id", MKCommplatformSDK.getParamsMap().get(MKConstants.MK_GAME_ID));
        // Seconds, not milliseconds: a clock of 12345678 ms gives "12345".
        params.put("time", (new Date().getTime()) / 1000 + "");
        params.put("channel", MKConstants.MK_CHANNEL);
        params.put("mac", MKMobileUtil.getMac());
        params.put("sdk_version", MKConstants.MK_SDK_VERSION);
        params.put("server_id", "0");
        params.put("pay_version", "1");

        // Keys sort in natural String order, uppercase before lowercase, and only values join the
        // text. Example: {b=2, a=1, c=null} gives "12", because nulls are skipped.
        List keys = Arrays.asList(params.keySet().toArray());
        Collections.sort(keys);

        String signText = "";
        for (Object k : keys) {
            if (params.get(k) != null) {
                signText += params.get(k);
            }
        }
        // logged before the secret is appended
        MKLogger.i("MD5前", signText);
        signText = signText + gameSecret;

        // If MD5 is unavailable the exception is only printed and sign stays empty.
        String sign = "";
        try {
            sign = MKStringUtils.md5(signText);
            MKLogger.i("MD5后", sign);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        params.put("sign", sign);
        String result = "";
        // The query is built in HashMap order, not sorted order. Values are URL-encoded as UTF-8,
        // keys are not, and null values are dropped as they are in signing.
        for (Map.Entry entry : params.entrySet()) {
            if (entry.getValue() != null) {
                try {
                    result = result + entry.getKey() + "=" + URLEncoder.encode((String) entry.getValue(), "utf-8") + "&";
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        result = result.substring(0, result.length() - 1);
        return result;
    }

    /**
     * Accepts a null params_key. Unlike makeRequest, it adds no pay_version and returns the signed
     * map itself rather than a query string.
     */
    public static HashMap<String, String> makePostData(HashMap<String, String> params_key, String gameSecret) {

        HashMap<String, String> params = new HashMap<>();

        if (params_key != null) {
            for (String ks : params_key.keySet()) {
                params.put(ks, params_key.get(ks));
            }
        }

        params.put("device", MKMobileUtil.getAndroidId());
        params.put("device_type", MKMobileUtil.getProductType());
        params.put("system_version", MKMobileUtil.getSystemSdk() + "");
        params.put("game_id", MKCommplatformSDK.getParamsMap().get(MKConstants.MK_GAME_ID));
        params.put("time", (new Date().getTime()) / 1000 + "");
        params.put("channel", MKConstants.MK_CHANNEL);
        params.put("mac", MKMobileUtil.getMac());
        params.put("sdk_version", MKConstants.MK_SDK_VERSION);
        params.put("server_id", "0");

        String str_key = ascendingKey(params);
        String sign = signMD5(str_key + gameSecret);

        params.put("sign", sign);

        return params;
    }


    public static String ascendingKey(HashMap<String, String> params) {
        String signText = "";
        List keys = Arrays.asList(params.keySet().toArray());
        Collections.sort(keys);
        for (Object k : keys) {
            if (params.get(k) != null) {
                signText += params.get(k);
            }
        }
        return signText;
    }

    /**
     * Returns an empty string rather than throwing when MD5 is unavailable.
     */
    public static String signMD5(String str) {
        String sign = "";
        try {
            sign = MKStringUtils.md5(str);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return sign;
    }
}

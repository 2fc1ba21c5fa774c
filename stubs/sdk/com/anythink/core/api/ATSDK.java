/* Stand-in for the AnyThink ad SDK's ATSDK: SDK set-up calls, logged only. */
package com.anythink.core.api;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Every call here only logs, while the real ATSDK.init sets the SDK up.
 */
public final class ATSDK {

    private static final String TAG = "ATStandIn";

    private ATSDK() {
    }

    public static void setNetworkLogDebug(boolean debug) {
        Log.i(TAG, "setNetworkLogDebug " + debug);
    }

    public static void integrationChecking(Context context) {
        Log.i(TAG, "integrationChecking");
    }

    public static void initCustomMap(Map<String, Object> customMap) {
        Log.i(TAG, "initCustomMap " + customMap);
    }

    public static void init(Context context, String appId, String appKey) {
        Log.i(TAG, "init appId=" + appId);
    }
}

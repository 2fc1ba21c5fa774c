/* Stand-in for the AnyThink ad SDK's ATChinaSDKHandler: the China-edition permission request, logged only. */
package com.anythink.china.api;

import android.content.Context;
import android.util.Log;

public class ATChinaSDKHandler {

    public ATChinaSDKHandler() {
    }

    public static void requestPermissionIfNecessary(Context context) {
        Log.i("ATStandIn", "requestPermissionIfNecessary");
    }
}

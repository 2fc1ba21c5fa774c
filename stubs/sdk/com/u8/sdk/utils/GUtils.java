/* Stand-in for the U8 channel framework's GUtils: the app's version name. */
package com.u8.sdk.utils;

import android.app.Activity;
import android.util.Log;

import com.u8.sdk.U8SDK;

public class GUtils {

    /** The versionName of the app holding U8SDK's activity, or "" when it cannot be read. */
    public static String getVersionName() {
        Activity context = U8SDK.getInstance().getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            Log.e("MKSDK", "GUtils.getVersionName: " + e);
            return "";
        }
    }
}

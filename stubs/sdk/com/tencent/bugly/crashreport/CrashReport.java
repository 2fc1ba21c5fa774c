/* Stand-in for the Bugly crash reporting SDK's CrashReport: records (logs) the app id it was set up with. */
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {

    public static void initCrashReport(Context context, String appId, boolean isDebug) {
        Log.i("MKSDK", "CrashReport.initCrashReport appId:" + appId + " debug:" + isDebug);
    }
}

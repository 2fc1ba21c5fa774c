/* Stand-in for the Bugly crash reporting SDK's CrashReport: records the app id it was set up with. */
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {

    /** The app id of the last initCrashReport, or null before any. */
    public static volatile String appId;

    public static void initCrashReport(Context context, String appId, boolean isDebug) {
        CrashReport.appId = appId;
        Log.i("MKSDK", "CrashReport.initCrashReport appId:" + appId + " debug:" + isDebug);
    }
}

/*
 * Stand-in for the Alipay SDK's PayTask and the Alipay app behind it.
 * payV2 answers resultStatus "6001" (the user left without paying) unless a test's own call to
 * setNextResultStatus (e.g. "9000", paid) sets the answer of the next payV2.
 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

import java.util.Collections;
import java.util.Map;

public class PayTask {

    private static volatile String nextResultStatus;

    public PayTask(Activity activity) {
    }

    /** For tests: resultStatus of the next payV2 only. */
    public static void setNextResultStatus(String resultStatus) {
        nextResultStatus = resultStatus;
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        String status;
        synchronized (PayTask.class) {
            status = nextResultStatus != null ? nextResultStatus : "6001";
            nextResultStatus = null;
        }
        Log.i("AlipayStandIn", "payV2 -> resultStatus " + status);
        // Only resultStatus is present, unlike the real payV2, whose map also carries result and
        // memo.
        return Collections.singletonMap("resultStatus", status);
    }
}

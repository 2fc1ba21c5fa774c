/*
 * Stand-in for the JVerification SDK's JVerificationInterface and the carrier's one-key login service.
 * init answers 8000 (initialised), checkVerifyEnable true, preLogin 7000 (number ready; the code asks only when
 * enabled), loginAuth 6000 with a fresh one-off token and the operator "CM" (6001 when a test has turned the
 * service off). Answers are given synchronously on the caller's thread.
 * The page config last set is kept (getCustomUIConfig) so a run can tap its custom views.
 */
package cn.jiguang.verifysdk.api;

import android.content.Context;
import android.util.Log;

import java.util.UUID;

public final class JVerificationInterface {

    private static final String TAG = "JVerifyStandIn";

    private static volatile boolean verifyEnable = true;
    private static volatile JVerifyUIConfig portraitConfig;

    private JVerificationInterface() {
    }

    /** For tests: whether the carrier service is usable on this device (true by default; stays until set again). */
    public static void setVerifyEnable(boolean enable) {
        verifyEnable = enable;
    }

    /** The portrait page config last set with setCustomUIWithConfig, or null. */
    public static JVerifyUIConfig getCustomUIConfig() {
        return portraitConfig;
    }

    public static void setDebugMode(boolean debug) {
        Log.i(TAG, "setDebugMode " + debug);
    }

    public static void init(Context context, RequestCallback<String> callback) {
        Log.i(TAG, "init");
        callback.onResult(8000, "init success");
    }

    public static boolean checkVerifyEnable(Context context) {
        return verifyEnable;
    }

    public static void preLogin(Context context, int timeout, PreLoginListener listener) {
        Log.i(TAG, "preLogin -> 7000");
        listener.onResult(7000, "preLogin success");
    }

    public static void setCustomUIWithConfig(JVerifyUIConfig portrait, JVerifyUIConfig landscape) {
        // The landscape config is dropped, unlike the real SDK, which uses it for the page in
        // landscape.
        portraitConfig = portrait;
    }

    /**
     * No page is shown and autoFinish is ignored, unlike the real SDK, which opens the carrier
     * page and answers only after the user acts on it.
     */
    public static void loginAuth(Context context, boolean autoFinish, VerifyListener listener) {
        if (!verifyEnable) {
            Log.i(TAG, "loginAuth -> 6001");
            listener.onResult(6001, "verify not enabled", null);
            return;
        }
        String token = "jv-" + UUID.randomUUID().toString().replace("-", "");
        Log.i(TAG, "loginAuth -> 6000");
        listener.onResult(6000, token, "CM");
    }

    public static void clearPreLoginCache() {
        Log.i(TAG, "clearPreLoginCache");
    }

    public static void dismissLoginAuthActivity(boolean needCloseAnim, RequestCallback<String> callback) {
        Log.i(TAG, "dismissLoginAuthActivity");
        callback.onResult(0, "dismissed");
    }
}

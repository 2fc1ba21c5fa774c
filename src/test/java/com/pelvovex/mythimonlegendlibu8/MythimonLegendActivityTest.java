/*
 * Exercises MythimonLegendActivity on Robolectric through GameHarness, checking what reaches the
 * Unity side and the analytics, attribution and ad libraries. It covers SDK init, first and later
 * launches, login and account switch, how pay codes and permission answers are mapped, the exit
 * dialog, and the order of lifecycle hooks. Results are read from static recorders: UnityPlayer
 * messages, ThinkingAnalyticsSDK.records, AppsFlyerLib.loggedEvents and ShadowLog. Those recorders
 * outlive a single step, so tests clear them before the step they check.
 */
package com.pelvovex.mythimonlegendlibu8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import com.android.mk.game.sdk.MKCommplatformSDK;
import com.android.mk.game.sdk.stub.PlatformApiServer;
import com.android.mk.game.sdk.ui.MKSwitchAccountPhoneActivity;
import com.appsflyer.AppsFlyerLib;
import com.u8.sdk.MKSDK;
import com.u8.sdk.U8SDK;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

public class MythimonLegendActivityTest extends GameHarness {

    /**
     * Short aliases so each answer() call reads as one row of results, one per permission asked.
     */
    private static final int GRANTED = PackageManager.PERMISSION_GRANTED;
    private static final int DENIED = PackageManager.PERMISSION_DENIED;

    // ---- start and init, what initSDK sets up ----

    @Test
    public void startInitsTheSdkAndTellsUnity() throws Exception {
        launchInited();
        // A successful init sends the literal "initSuccess" to Unity, and PlatformHelper mirrors
        // it with u8SdkInited set to 1.
        assertEquals("initSuccess", unityArg("OnSdkInitSuccess"));
        assertEquals(1, PlatformHelper.getInstance().u8SdkInited);
        assertEquals("initSuccess", PlatformHelper.getInstance().u8SdkInitInfo);
    }

    @Test
    public void initErrorOrMissingGameCfgReachesUnityAsInitFail() throws Exception {
        // Two separate ways to fail: an error code from the platform server, then no game config
        // at all. The error is reset to 0/null first so that only the missing config can cause the
        // second failure.
        api.setInitError(3, "游戏不存在");
        assertInitFails();
        api.setInitError(0, null);
        api.setGameCfg(null);
        assertInitFails();
    }

    @Test
    public void firstLaunchRecordsTheActivationAndLaterLaunchesOnlyChannelAndVersion() throws Exception {
        // A fixed server timestamp, so that calibrateTime can later be checked against this exact
        // value.
        api.getGameCfg().put("current_timestamp", 1700000000123L);
        Activity game = launchInited().get();

        // analytics: the config's TA app, identified by the device, channel and SDK version as super properties
        JSONObject superProps = ta("setSuperProperties", null).get(0).properties;
        assertEquals(10001, superProps.getInt("mj_log_channel"));
        assertEquals("1.3.1", superProps.getString("mj_mujoy_version"));
        assertEquals(ANDROID_ID, ta("identify", null).get(0).properties.getString("distinct_id"));
        // first launch: activation stored, activation time set once, mj_device_active as a first event
        assertEquals("device_active_time", pref("device_active_time", ""));
        List<ThinkingAnalyticsSDK.Record> once = ta("user_setOnce", null);
        // The first launch gives two setOnce calls: the activation time first, then the channel
        // and SDK version.
        assertEquals(2, once.size());
        assertTrue(once.get(0).properties.has("mj_device_active_time"));
        assertEquals(10001, once.get(1).properties.getInt("mj_channel_id"));
        assertEquals("1.3.1", once.get(1).properties.getString("mj_version_sdk"));
        assertEquals("mj_device_active", ta("track_first", null).get(0).eventName);
        // platform init success: channel and versions set, clock calibrated from the server's timestamp
        assertEquals(10001, ta("user_set", null).get(0).properties.getInt("mj_channel_id"));
        assertEquals(1700000000123L, ta("calibrateTime", null).get(0).properties.getLong("timestamp"));
        // attribution started: the install's conversion gives af_ledu once, with the AppsFlyer id as device_id
        waitUntil(() -> afEvents("af_ledu") == 1);
        assertEquals(AppsFlyerLib.getInstance().getAppsFlyerUID(game),
                AppsFlyerLib.getInstance().loggedEvents.get(0).values.get("device_id"));
        // ads: the config's AnyThink app
        assertTrue(logged("ATStandIn", "init appId=a_test_topon_app"));

        // Only the analytics records are cleared, while prefs and AppsFlyer events are kept. The
        // relaunch therefore counts as a later launch, and the af_ledu count still being 1 at the
        // end shows it added none.
        ThinkingAnalyticsSDK.records.clear();
        launchInited();
        once = ta("user_setOnce", null);
        assertEquals(1, once.size());
        // Two keys only, so mj_device_active_time is no longer part of the once-set.
        assertEquals(2, once.get(0).properties.length());
        assertEquals(10001, once.get(0).properties.getInt("mj_channel_id"));
        assertEquals("1.3.1", once.get(0).properties.getString("mj_version_sdk"));
        assertTrue(ta("track_first", null).isEmpty());
        assertEquals(1, afEvents("af_ledu"));
    }

    // ---- login, switch ----

    @Test
    public void loginTellsUnityTheAccountAndUserIdToken() throws Exception {
        loginTourist(true);
        JSONObject user = new JSONObject(unityArg("OnAccountLoginSuccess"));
        assertEquals("MK" + api.getAccounts().get(0).uuid, user.getString("acc_id"));
        // acc_id is "MK" plus the server's account uuid. acc_tk must be digits, an underscore,
        // then 32 lowercase hex characters.
        assertTrue(user.getString("acc_tk"), user.getString("acc_tk").matches("\\d+_[0-9a-f]{32}"));
    }

    @Test
    public void failedLoginsReachUnityAsLoginFail() throws Exception {
        ActivityController<MythimonLegendActivity> game = launchInited();
        // the server refuses a tourist login without a device id
        Settings.Secure.putString(game.get().getContentResolver(), Settings.Secure.ANDROID_ID, "");
        MKSDK.getInstance().login();
        waitUntil(() -> unityReceived("OnAccountLoginFail"));
        assertEquals("LOGIN_FAIL", unityArg("OnAccountLoginFail"));
        // no network
        UnityPlayer.clearMessages();
        api.stop();
        MKSDK.getInstance().login();
        waitUntil(() -> unityReceived("OnAccountLoginFail"));
        assertEquals("LOGIN_FAIL", unityArg("OnAccountLoginFail"));
        assertFalse(unityReceived("OnAccountLoginSuccess"));
    }

    @Test
    public void switchingToAPhoneAccountTellsUnityOnSwitchAccount() throws Exception {
        loginTourist(true);
        String loginTk = new JSONObject(unityArg("OnAccountLoginSuccess")).getString("acc_tk");
        PlatformApiServer.Account phone = api.addAccount(6, "13900139000");
        // State 3 is the only one MKSDKAnalyticsTest treats as age-certified.
        phone.idCardState = 3;
        MKCommplatformSDK.getInstance().setLoginInvalidIn(false);

        MKCommplatformSDK.getInstance().goMobileInputLoginActivity();
        Activity screen = next(MKSwitchAccountPhoneActivity.class);
        typeIn(screen, "mk_account_bind_phone_et", "13900139000");
        click(screen, "mk_account_bind_code_tv");
        // The SMS code exists only once the code button has made the server send it, so the test
        // waits for it before typing it in.
        waitUntil(() -> api.lastSmsCode("13900139000") != null);
        typeIn(screen, "mk_account_bind_code_et", api.lastSmsCode("13900139000"));
        click(screen, "mk_account_bind_phone_bt");
        waitUntil(() -> unityReceived("OnSwitchAccount"));

        JSONObject user = new JSONObject(unityArg("OnSwitchAccount"));
        assertEquals("MK" + phone.uuid, user.getString("acc_id"));
        String tk = user.getString("acc_tk");
        assertTrue(tk, tk.matches("\\d+_[0-9a-f]{32}"));
        // The numeric part before "_" must differ from the login token's, so the switch produced a
        // fresh token rather than reusing the old one.
        assertNotEquals(loginTk.split("_")[0], tk.split("_")[0]);
    }

    // ---- pay, permissions ----

    @Test
    public void payResultsReachUnityAsTheActivityMapsThem() {
        launchGame();
        UnityPlayer.clearMessages();
        // Expected mapping: 10 gives success, 11 and 34 give fail, 33 gives cancel. The extension
        // string passes through unchanged as the message argument.
        for (int code : new int[] {10, 11, 33, 34}) {
            U8SDK.getInstance().onResult(code, "ext-" + code);
        }
        assertEquals(Arrays.asList("OnBuyItemSuccess(ext-10)", "OnBuyItemFail(ext-11)",
                "OnBuyItemCancel(ext-33)", "OnBuyItemFail(ext-34)"), messages());
    }

    @Test
    public void permissionResultsReachUnityByRequestCode() {
        MythimonLegendActivity game = launchInited().get();
        UnityPlayer.clearMessages();

        // false means something had to be asked. The request uses code 100001 for five
        // permissions; Unity gets 1 only when all are granted and 0 when any is denied.
        assertFalse(game.checkAndRequestPermissions());
        assertEquals(5, answer(game, 100001, GRANTED, GRANTED, GRANTED, GRANTED, GRANTED));
        assertFalse(game.checkAndRequestPermissions());
        answer(game, 100001, GRANTED, DENIED, GRANTED, GRANTED, GRANTED);
        // The camera check uses its own code, 100002, with a single permission, reported through
        // onRequestCameraPermissionResult.
        assertFalse(game.checkAndRequestCameraPermission());
        assertEquals(1, answer(game, 100002, GRANTED));
        assertFalse(game.checkAndRequestCameraPermission());
        answer(game, 100002, DENIED);
        // a request of someone else's (e.g. an SDK's own code), granted
        game.requestPermissions(new String[] {"android.permission.CAMERA"}, 4711);
        answer(game, 4711, GRANTED);

        assertEquals(Arrays.asList("onRequestPermissionsResult(1)", "onRequestPermissionsResult(0)",
                "onRequestCameraPermissionResult(1)", "onRequestCameraPermissionResult(0)",
                "onRequestPermissionsResult(0)"), messages());

        // all granted: nothing is asked
        shadowOf(game.getApplication()).grantPermissions("android.permission.READ_PHONE_STATE",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.CAMERA");
        assertTrue(game.checkAndRequestPermissions());
        assertTrue(game.checkAndRequestCameraPermission());
        // With everything granted, no permission request activity is started at all.
        assertNull(shadowOf(game).getNextStartedActivityForResult());
    }

    /** The system's answer to the pending permission request: returns how many permissions were asked. */
    private static int answer(Activity game, int requestCode, int... results) {
        ShadowActivity.IntentForResult request = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(requestCode, request.requestCode);
        String[] names = request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        Intent data = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        // Delivers the reply for that pending request, which the Activity passes on as the
        // permission result.
        shadowOf(game).receiveResult(request.intent, Activity.RESULT_OK, data);
        return names.length;
    }

    // ---- exit ----

    @Test
    public void exitAsksFirstAndOnlyTheLeaveButtonEndsTheProcess() {
        MythimonLegendActivity game = launchGame().get();
        AlertDialog dialog = exitDialog(game);
        assertEquals("退出确认", shadowOf(dialog).getTitle().toString());
        assertEquals("现在还早，要不要再玩一会？", shadowOf(dialog).getMessage().toString());
        assertEquals("好吧", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // The positive button only dismisses the dialog: the activity keeps running and no exit
        // status is recorded.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(game.isFinishing());
        assertNull(noExit.status);

        dialog = exitDialog(game);
        assertEquals("一会再玩", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // The neutral button finishes the activity and calls System.exit(0). The guard turns that
        // call into a SecurityException thrown out of idle(), which is expected here.
        try {
            idle();
        } catch (SecurityException expected) {
            // the guarded System.exit
        }
        assertTrue(game.isFinishing());
        assertEquals(Integer.valueOf(0), noExit.status);
    }

    private static AlertDialog exitDialog(MythimonLegendActivity game) {
        // A reset so that getLatestDialog returns the dialog from this exit() call, not the one
        // left over from the previous call.
        ShadowAlertDialog.reset();
        game.exit();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    // ---- lifecycle ----

    @Test
    public void everyHookReachesU8SdkBeforeTheSuperclass() {
        // Activity's own onStart, onResume, onPause, onStop and onDestroy dispatch these
        // callbacks. Each entry therefore records how many U8SDK calls for that hook were logged
        // at the moment the superclass ran, so ":1" on the first round means U8SDK was called
        // first.
        List<String> atSuper = new ArrayList<>();
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle b) { }
            public void onActivityStarted(Activity a) { atSuper.add("onStart:" + u8Calls("onStart")); }
            public void onActivityResumed(Activity a) { atSuper.add("onResume:" + u8Calls("onResume")); }
            public void onActivityPaused(Activity a) { atSuper.add("onPause:" + u8Calls("onPause")); }
            public void onActivityStopped(Activity a) { atSuper.add("onStop:" + u8Calls("onStop")); }
            public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            public void onActivityDestroyed(Activity a) { atSuper.add("onDestroy:" + u8Calls("onDestroy")); }
        });
        ActivityController<MythimonLegendActivity> game = launchGame();
        // A second pause/stop/restart/resume round, so the expected counts rise to 2, and one new
        // intent.
        game.pause().stop().restart().resume().newIntent(new Intent("again"));
        Configuration landscape = new Configuration(game.get().getResources().getConfiguration());
        // The orientation is flipped from whatever it is now, so the configuration really changes.
        landscape.orientation = landscape.orientation == Configuration.ORIENTATION_LANDSCAPE
                ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
        game.configurationChange(landscape);
        shadowOf(game.get()).callOnActivityResult(7, Activity.RESULT_OK, null);
        game.pause().stop().destroy();

        assertEquals(Arrays.asList("onStart:1", "onResume:1", "onPause:1", "onStop:1", "onStart:2", "onResume:2",
                "onPause:2", "onStop:2", "onDestroy:1"), atSuper);
        assertEquals(1, u8Calls("onRestart"));
        assertEquals(1, u8Calls("onNewIntent"));
        assertEquals(1, u8Calls("onConfigurationChanged"));
        // The result code is logged as -1, the value of RESULT_OK.
        assertTrue(logged("MKSDK", "U8SDK.onActivityResult requestCode:7 resultCode:-1"));
    }

    // ---- helpers ----

    private static List<String> messages() {
        List<String> out = new ArrayList<>();
        for (UnityPlayer.Message m : UnityPlayer.getMessages()) {
            out.add(m.method + "(" + m.arg + ")");
        }
        return out;
    }

    private static int afEvents(String name) {
        int n = 0;
        // The list is locked while counting, because waitUntil polls this while attribution events
        // may still be appended.
        synchronized (AppsFlyerLib.getInstance().loggedEvents) {
            for (AppsFlyerLib.LoggedEvent e : AppsFlyerLib.getInstance().loggedEvents) {
                if (e.name.equals(name)) {
                    n++;
                }
            }
        }
        return n;
    }

    private static boolean logged(String tag, String msg) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (msg.equals(item.msg)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Counts only messages that equal "U8SDK." plus the hook exactly, so longer entries such as
     * the onActivityResult line are not counted.
     */
    private static int u8Calls(String hook) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MKSDK")) {
            if (("U8SDK." + hook).equals(item.msg)) {
                n++;
            }
        }
        return n;
    }
}

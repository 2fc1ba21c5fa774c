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
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import com.android.mk.game.sdk.MKCommplatformSDK;
import com.android.mk.game.sdk.stub.PlatformApiServer;
import com.android.mk.game.sdk.util.MKResourceUtil;
import com.android.mk.game.sdk.util.MKSharedPreferencesUtil;
import com.appsflyer.AppsFlyerLib;
import com.u8.sdk.MKSDK;
import com.u8.sdk.U8SDK;
import com.unity3d.player.UnityPlayer;

import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class MythimonLegendActivityTest {

    private static final int GRANTED = PackageManager.PERMISSION_GRANTED;
    private static final int DENIED = PackageManager.PERMISSION_DENIED;

    @Before
    public void setUp() throws Exception {
        GameHarness.startServers();
        ThinkingAnalyticsSDK.records.clear();
        AppsFlyerLib.getInstance().loggedEvents.clear();
    }

    @After
    public void tearDown() {
        GameHarness.stopServers();
    }

    // ---- A1 start and init, B1 what initSDK sets up ----

    @Test
    public void startInitsTheSdkAndTellsUnity() throws Exception {
        GameHarness.api.setUserPolicyOpen(0);
        GameHarness.launchGame();
        GameHarness.waitUntil(() -> GameHarness.unityReceived("OnSdkInitSuccess"));
        assertEquals("initSuccess", lastArg("OnSdkInitSuccess"));
        assertEquals(1, PlatformHelper.getInstance().u8SdkInited);
        assertEquals("initSuccess", PlatformHelper.getInstance().u8SdkInitInfo);
    }

    @Test
    public void initErrorOrMissingGameCfgReachesUnityAsInitFail() throws Exception {
        GameHarness.api.setInitError(3, "游戏不存在");
        assertInitFails();
        GameHarness.api.setInitError(0, null);
        GameHarness.api.setGameCfg(null);
        assertInitFails();
    }

    private static void assertInitFails() {
        PlatformHelper.getInstance().u8SdkInited = 1;
        GameHarness.launchGame();
        GameHarness.waitUntil(() -> GameHarness.unityReceived("OnSdkInitFail"));
        assertEquals("initFail", lastArg("OnSdkInitFail"));
        assertFalse(GameHarness.unityReceived("OnSdkInitSuccess"));
        assertEquals(0, PlatformHelper.getInstance().u8SdkInited);
        assertEquals("initFail", PlatformHelper.getInstance().u8SdkInitInfo);
    }

    @Test
    public void firstLaunchRecordsTheActivationAndLaterLaunchesOnlyChannelAndVersion() throws Exception {
        GameHarness.api.getGameCfg().put("current_timestamp", 1700000000123L);
        Activity game = initedGame().get();

        // analytics: the config's TA app, identified by the device, channel and SDK version as super properties
        JSONObject superProps = ta("setSuperProperties").get(0).properties;
        assertEquals(10001, superProps.getInt("mj_log_channel"));
        assertEquals("1.3.1", superProps.getString("mj_mujoy_version"));
        assertEquals(GameHarness.ANDROID_ID, ta("identify").get(0).properties.getString("distinct_id"));
        // first launch: activation stored, activation time set once, mj_device_active as a first event
        assertEquals("device_active_time", MKSharedPreferencesUtil.getParam(game, "device_active_time", ""));
        List<ThinkingAnalyticsSDK.Record> once = ta("user_setOnce");
        assertEquals(2, once.size());
        assertTrue(once.get(0).properties.has("mj_device_active_time"));
        assertEquals(10001, once.get(1).properties.getInt("mj_channel_id"));
        assertEquals("1.3.1", once.get(1).properties.getString("mj_version_sdk"));
        assertEquals("mj_device_active", ta("track_first").get(0).eventName);
        // platform init success: channel and versions set, clock calibrated from the server's timestamp
        assertEquals(10001, ta("user_set").get(0).properties.getInt("mj_channel_id"));
        assertEquals(1700000000123L, ta("calibrateTime").get(0).properties.getLong("timestamp"));
        // attribution started: the install's conversion gives af_ledu once, with the AppsFlyer id as device_id
        GameHarness.waitUntil(() -> afEvents("af_ledu") == 1);
        assertEquals(AppsFlyerLib.getInstance().getAppsFlyerUID(game),
                AppsFlyerLib.getInstance().loggedEvents.get(0).values.get("device_id"));
        // ads: the config's AnyThink app
        assertTrue(logged("ATStandIn", "init appId=a_test_topon_app"));

        ThinkingAnalyticsSDK.records.clear();
        initedGame();
        once = ta("user_setOnce");
        assertEquals(1, once.size());
        assertEquals(2, once.get(0).properties.length());
        assertEquals(10001, once.get(0).properties.getInt("mj_channel_id"));
        assertEquals("1.3.1", once.get(0).properties.getString("mj_version_sdk"));
        assertTrue(ta("track_first").isEmpty());
        assertEquals(1, afEvents("af_ledu"));
    }

    // ---- A2 login, A3 switch ----

    @Test
    public void loginTellsUnityTheAccountAndUserIdToken() throws Exception {
        verifiedTourist();
        initedGame();
        MKSDK.getInstance().login();
        GameHarness.waitUntil(() -> GameHarness.unityReceived("OnAccountLoginSuccess"));
        JSONObject user = new JSONObject(lastArg("OnAccountLoginSuccess"));
        assertEquals("MK" + GameHarness.api.getAccounts().get(0).uuid, user.getString("acc_id"));
        assertTrue(user.getString("acc_tk"), user.getString("acc_tk").matches("\\d+_[0-9a-f]{32}"));
    }

    @Test
    public void failedLoginsReachUnityAsLoginFail() throws Exception {
        ActivityController<MythimonLegendActivity> game = initedGame();
        // the server refuses a tourist login without a device id
        Settings.Secure.putString(game.get().getContentResolver(), Settings.Secure.ANDROID_ID, "");
        MKSDK.getInstance().login();
        GameHarness.waitUntil(() -> GameHarness.unityReceived("OnAccountLoginFail"));
        assertEquals("LOGIN_FAIL", lastArg("OnAccountLoginFail"));
        // no network
        UnityPlayer.clearMessages();
        GameHarness.api.stop();
        MKSDK.getInstance().login();
        GameHarness.waitUntil(() -> GameHarness.unityReceived("OnAccountLoginFail"));
        assertEquals("LOGIN_FAIL", lastArg("OnAccountLoginFail"));
        assertFalse(GameHarness.unityReceived("OnAccountLoginSuccess"));
    }

    @Test
    public void switchingToAPhoneAccountTellsUnityOnSwitchAccount() throws Exception {
        Activity game = loggedInGame().get();
        String loginTk = new JSONObject(lastArg("OnAccountLoginSuccess")).getString("acc_tk");
        PlatformApiServer.Account phone = GameHarness.api.addAccount(6, "13900139000");
        phone.idCardState = 3;
        MKCommplatformSDK.getInstance().setLoginInvaildIn(false);

        MKCommplatformSDK.getInstance().goMobileInputLoginActivity();
        Activity screen = GameHarness.startNext(game);
        ((EditText) screen.findViewById(MKResourceUtil.getId(screen, "mk_account_bind_phone_et"))).setText("13900139000");
        click(screen, "mk_account_bind_code_tv");
        GameHarness.waitUntil(() -> GameHarness.api.lastSmsCode("13900139000") != null);
        ((EditText) screen.findViewById(MKResourceUtil.getId(screen, "mk_account_bind_code_et")))
                .setText(GameHarness.api.lastSmsCode("13900139000"));
        click(screen, "mk_account_bind_phone_bt");
        GameHarness.waitUntil(() -> GameHarness.unityReceived("OnSwitchAccount"));

        JSONObject user = new JSONObject(lastArg("OnSwitchAccount"));
        assertEquals("MK" + phone.uuid, user.getString("acc_id"));
        String tk = user.getString("acc_tk");
        assertTrue(tk, tk.matches("\\d+_[0-9a-f]{32}"));
        assertNotEquals(loginTk.split("_")[0], tk.split("_")[0]);
    }

    // ---- A4 pay, A5 permissions ----

    @Test
    public void payResultsReachUnityAsTheActivityMapsThem() {
        GameHarness.launchGame();
        UnityPlayer.clearMessages();
        for (int code : new int[] {10, 11, 33, 34}) {
            U8SDK.getInstance().onResult(code, "ext-" + code);
        }
        assertEquals(Arrays.asList("OnBuyItemSuccess(ext-10)", "OnBuyItemFail(ext-11)",
                "OnBuyItemCancel(ext-33)", "OnBuyItemFail(ext-34)"), messages());
    }

    @Test
    public void permissionResultsReachUnityByRequestCode() {
        MythimonLegendActivity game = initedGame().get();
        UnityPlayer.clearMessages();

        assertFalse(game.checkAndRequestPermissions());
        assertEquals(5, answer(game, 100001, GRANTED, GRANTED, GRANTED, GRANTED, GRANTED));
        assertFalse(game.checkAndRequestPermissions());
        answer(game, 100001, GRANTED, DENIED, GRANTED, GRANTED, GRANTED);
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
        shadowOf(game).receiveResult(request.intent, Activity.RESULT_OK, data);
        return names.length;
    }

    // ---- A6 exit ----

    @Test
    public void exitAsksFirstAndOnlyTheLeaveButtonEndsTheProcess() {
        MythimonLegendActivity game = GameHarness.launchGame().get();
        SecurityManager previous = System.getSecurityManager();
        ExitGuard guard = new ExitGuard();
        System.setSecurityManager(guard);
        try {
            AlertDialog dialog = exitDialog(game);
            assertEquals("退出确认", shadowOf(dialog).getTitle().toString());
            assertEquals("现在还早，要不要再玩一会？", shadowOf(dialog).getMessage().toString());
            assertEquals("好吧", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            assertFalse(dialog.isShowing());
            assertFalse(game.isFinishing());
            assertNull(guard.status);

            dialog = exitDialog(game);
            assertEquals("一会再玩", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
            dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
            try {
                idle();
            } catch (SecurityException expected) {
                // the guarded System.exit
            }
            assertTrue(game.isFinishing());
            assertEquals(Integer.valueOf(0), guard.status);
        } finally {
            System.setSecurityManager(previous);
        }
    }

    private static AlertDialog exitDialog(MythimonLegendActivity game) {
        ShadowAlertDialog.reset();
        game.exit();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** Lets everything through but System.exit, which it records and refuses. */
    private static final class ExitGuard extends SecurityManager {
        volatile Integer status;

        @Override
        public void checkPermission(Permission perm) { }

        @Override
        public void checkPermission(Permission perm, Object context) { }

        @Override
        public void checkExit(int status) {
            this.status = status;
            throw new SecurityException("System.exit(" + status + ") refused in the test");
        }
    }

    // ---- A7 lifecycle ----

    @Test
    public void everyHookReachesU8SdkBeforeTheSuperclass() {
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
        ActivityController<MythimonLegendActivity> game = GameHarness.launchGame();
        game.pause().stop().restart().resume().newIntent(new Intent("again"));
        Configuration landscape = new Configuration(game.get().getResources().getConfiguration());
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
        assertTrue(logged("MKSDK", "U8SDK.onActivityResult requestCode:7 resultCode:-1"));
    }

    // ---- helpers ----

    private static ActivityController<MythimonLegendActivity> initedGame() {
        GameHarness.api.setUserPolicyOpen(0);
        ActivityController<MythimonLegendActivity> game = GameHarness.launchGame();
        GameHarness.waitUntil(() -> GameHarness.unityReceived("OnSdkInitSuccess"));
        return game;
    }

    /** The device's tourist account exists and is verified as an adult, so login goes straight through. */
    private static void verifiedTourist() {
        GameHarness.api.addAccount(0, GameHarness.ANDROID_ID).idCardState = 3;
    }

    private static ActivityController<MythimonLegendActivity> loggedInGame() {
        verifiedTourist();
        ActivityController<MythimonLegendActivity> game = initedGame();
        MKSDK.getInstance().login();
        GameHarness.waitUntil(() -> GameHarness.unityReceived("OnAccountLoginSuccess"));
        return game;
    }

    private static void click(Activity screen, String id) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        screen.findViewById(MKResourceUtil.getId(screen, id)).performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String lastArg(String method) {
        String arg = null;
        for (UnityPlayer.Message m : UnityPlayer.getMessages()) {
            if (m.method.equals(method)) {
                arg = m.arg;
            }
        }
        return arg;
    }

    private static List<String> messages() {
        List<String> out = new ArrayList<>();
        for (UnityPlayer.Message m : UnityPlayer.getMessages()) {
            out.add(m.method + "(" + m.arg + ")");
        }
        return out;
    }

    private static List<ThinkingAnalyticsSDK.Record> ta(String call) {
        List<ThinkingAnalyticsSDK.Record> out = new ArrayList<>();
        synchronized (ThinkingAnalyticsSDK.records) {
            for (ThinkingAnalyticsSDK.Record r : ThinkingAnalyticsSDK.records) {
                if (r.call.equals(call)) {
                    out.add(r);
                }
            }
        }
        return out;
    }

    private static int afEvents(String name) {
        int n = 0;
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

package com.android.mk.game.sdk;

import static com.pelvovex.mythimonlegendlibu8.GameHarness.ANDROID_ID;
import static com.pelvovex.mythimonlegendlibu8.GameHarness.api;
import static com.pelvovex.mythimonlegendlibu8.GameHarness.unityReceived;
import static com.pelvovex.mythimonlegendlibu8.GameHarness.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.mk.game.sdk.stub.PlatformApiServer;
import com.android.mk.game.sdk.ui.MKLoadingDialog;
import com.android.mk.game.sdk.ui.MKLoginInvalidActivity;
import com.android.mk.game.sdk.ui.MKPrivacyActivity;
import com.android.mk.game.sdk.ui.MKPrivacyTipActivity;
import com.android.mk.game.sdk.ui.MKUserRealNameActivity;
import com.android.mk.game.sdk.util.MKCommonUtil;
import com.android.mk.game.sdk.util.MKResourceUtil;
import com.android.mk.game.sdk.util.MKSharedPreferencesUtil;
import com.pelvovex.mythimonlegendlibu8.GameHarness;
import com.pelvovex.mythimonlegendlibu8.MythimonLegendActivity;
import com.sun.net.httpserver.HttpServer;
import com.u8.sdk.MKSDK;
import com.unity3d.player.UnityPlayer;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.Permission;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/** Jobs C1-C4, B2, B3, C20: init, privacy, tourist and auto login, the loading dialog and toasts. */
@RunWith(RobolectricTestRunner.class)
public class InitLoginTest {

    static final String INIT = "/login/android/inits/v160";
    static final String TOURIST = "/login/stand-alone/v160";

    @Before
    public void setUp() throws Exception {
        GameHarness.startServers();
    }

    @After
    public void tearDown() {
        GameHarness.stopServers();
        MKCommplatformSDK.getInstance().setLoginInvaildIn(false);
    }

    // ---- helpers shared with RealNameLoginInvalidTest ----

    /** Launches the game with the policy popup off and waits for the init result. */
    static MythimonLegendActivity launchInited() {
        api.setUserPolicyOpen(0);
        MythimonLegendActivity game = GameHarness.launchGame().get();
        waitUntil(() -> unityReceived("OnSdkInitSuccess"));
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        ThinkingAnalyticsSDK.records.clear();
        return game;
    }

    static Object pref(String key, Object def) {
        return MKSharedPreferencesUtil.getParam(RuntimeEnvironment.getApplication(), key, def);
    }

    static void setPref(String key, Object value) {
        MKSharedPreferencesUtil.setParam(RuntimeEnvironment.getApplication(), key, value);
    }

    static <T extends View> T view(Activity a, String id) {
        return a.findViewById(MKResourceUtil.getId(a, id));
    }

    /** A click through a MKCommonUtil.isFastDoubleClick guard. */
    static void guardedClick(View v) {
        MKCommonUtil.isFastDoubleClick();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        v.performClick();
    }

    /** Waits for the next screen the SDK starts and shows it. */
    static <T extends Activity> T nextScreen(Class<T> cls) throws Exception {
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The text of the latest toast (mkToast and the welcome toast: a TextView in a layout). */
    static String toastText() {
        return ((TextView) ((ViewGroup) ShadowToast.getLatestToast().getView()).getChildAt(0)).getText().toString();
    }

    static ThinkingAnalyticsSDK.Record ta(String call, String event) {
        synchronized (ThinkingAnalyticsSDK.records) {
            for (ThinkingAnalyticsSDK.Record r : ThinkingAnalyticsSDK.records) {
                if (r.call.equals(call) && (event == null || event.equals(r.eventName))) {
                    return r;
                }
            }
        }
        return null;
    }

    // ---- C1 ----

    @Test
    public void initActivatesOnlyOnFirstLaunchAndReadsSettings() throws Exception {
        api.getGameCfg().put("fcm_limit_time", 5400).put("fcm_tips", "防沉迷提示X");
        api.setThirdLogin("qq", "1100000099", 0);
        api.setThirdLogin("weixin", "wx00000000000000ab", 1);
        api.setThirdLogin("jiguang", null, 0);
        launchInited();
        MKCommplatformSDK sdk = MKCommplatformSDK.getInstance();
        assertEquals(1, api.activationCount(ANDROID_ID));
        assertEquals("1100000099", sdk.getQqAppID());
        assertEquals("wx00000000000000ab", sdk.getWeixinAppID());
        assertEquals(0, sdk.getQqOpenState());
        assertEquals(1, sdk.getWeixinOpenState());
        assertEquals(0, sdk.getPhoneOpenState());
        assertEquals(5400, sdk.getFcmTime());
        assertEquals("防沉迷提示X", sdk.getFcmMsg());
        assertTrue(sdk.getCurrent_timestamp() > 0);
        assertEquals(api.getGameOtherCfg().getString("user_policy"), pref("user_policy", ""));
        assertEquals(api.getGameOtherCfg().getString("delete_user_policy"), pref("delete_user_policy", ""));

        launchInited();
        assertEquals(1, api.activationCount(ANDROID_ID));
        assertEquals(2, api.requests(INIT).size());
    }

    @Test
    public void initFailsOnErrorMissingPartsNoDataAndNetwork() throws Exception {
        api.setUserPolicyOpen(0);
        api.setInitError(3, "游戏不存在");
        launchFails();
        api.setInitError(0, null);
        JSONObject cfg = api.getGameCfg(), other = api.getGameOtherCfg();
        api.setGameCfg(null);
        launchFails();
        api.setGameCfg(cfg);
        api.setGameOtherCfg(null);
        launchFails();
        api.setGameOtherCfg(other);

        HttpServer noData = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        noData.createContext("/", ex -> {
            byte[] b = "{\"error\":0,\"msg\":\"\"}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        noData.start();
        System.setProperty("mk.api.host", "http://127.0.0.1:" + noData.getAddress().getPort());
        launchFails();
        noData.stop(0);
        launchFails();
        assertEquals("网络异常，请稍后重试", toastText());
    }

    private static void launchFails() {
        GameHarness.launchGame();
        waitUntil(() -> unityReceived("OnSdkInitFail"));
        assertFalse(unityReceived("OnSdkInitSuccess"));
    }

    // ---- C2 ----

    @Test
    public void privacyAskedOnFirstLaunchOnly() throws Exception {
        MythimonLegendActivity game = GameHarness.launchGame().get();
        MKPrivacyActivity privacy = nextScreen(MKPrivacyActivity.class);
        assertEquals(api.getGameOtherCfg().getString("user_policy"), privacy.getIntent().getStringExtra("pri_url"));
        assertFalse(unityReceived("OnSdkInitSuccess"));

        view(privacy, "mk_privacy_disagree_btn").performClick();
        MKPrivacyTipActivity tip = nextScreen(MKPrivacyTipActivity.class);
        view(tip, "mk_privacy_tip_back_btn").performClick();
        assertTrue(tip.isFinishing());
        assertFalse(privacy.isFinishing());

        view(privacy, "mk_privacy_disagree_btn").performClick();
        tip = nextScreen(MKPrivacyTipActivity.class);
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            view(tip, "mk_privacy_tip_exit_btn").performClick();
            throw new AssertionError("exit not reached");
        } catch (SecurityException expected) {
            assertTrue(game.isFinishing());
        } finally {
            System.setSecurityManager(before);
        }

        view(privacy, "mk_privacy_agree_btn").performClick();
        assertTrue(privacy.isFinishing());
        assertTrue(unityReceived("OnSdkInitSuccess"));
        assertEquals(true, pref("UserPolicyActivate", false));

        GameHarness.launchGame();
        waitUntil(() -> unityReceived("OnSdkInitSuccess"));
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    // ---- C3 / B2 ----

    @Test
    public void firstLoginIsTourist() throws Exception {
        launchInited();
        MKSDK.getInstance().login();
        MKUserRealNameActivity realName = nextScreen(MKUserRealNameActivity.class);
        String uuid = (String) pref("uuid", "");
        PlatformApiServer.Account account = api.getAccount(uuid);
        assertEquals(ANDROID_ID, account.touristName);
        assertEquals(account.token, pref("token", ""));
        assertEquals("MK" + uuid, pref("showName", ""));
        assertEquals("游客" + uuid, pref("displayName", ""));
        assertEquals(0, pref("third_login_type", -1));
        assertEquals("玩家:游客" + uuid + ",欢迎回来", toastText());
        assertTrue(ta("user_set", null).properties.has("mj_register_time"));
        assertNotNull(ta("track", "mj_creat_account"));
        waitUntil(() -> !GameHarness.socket.getReceivedMessages().isEmpty());
        assertEquals(uuid, new JSONObject(GameHarness.socket.getReceivedMessages().get(0)).getString("uid"));
        // idCardState 0: the game hears of the login only after the real-name step (RealNameLoginInvalidTest)
        assertFalse(realName.isFinishing());
        assertFalse(unityReceived("OnAccountLoginSuccess"));
    }

    // ---- B3 ----

    @Test
    public void djChannelAccountLogsInAsTouristUnderThatAccount() throws Exception {
        launchInited();
        MKSDK.getInstance().djChannelAccount("dj_account_77");
        nextScreen(MKUserRealNameActivity.class);
        assertEquals("dj_account_77", api.lastRequest(TOURIST).fields.get("user_name"));
        assertEquals("dj_account_77", api.getAccount((String) pref("uuid", "")).touristName);
    }

    // ---- C4 ----

    @Test
    public void laterLaunchLogsInWithStoredToken() throws Exception {
        PlatformApiServer.Account account = api.addAccount(0, ANDROID_ID);
        account.idCardState = 3;
        launchInited();
        MKSDK.getInstance().login();
        waitUntil(() -> unityReceived("OnAccountLoginSuccess"));
        String token = (String) pref("token", "");

        launchInited();
        MKSDK.getInstance().login();
        waitUntil(() -> unityReceived("OnAccountLoginSuccess"));
        PlatformApiServer.Request auto = api.lastRequest("/login/v160");
        assertEquals(account.uuid, auto.fields.get("uuid"));
        assertEquals(token, auto.fields.get("token"));
        assertEquals(1, api.requests(TOURIST).size());
        assertTrue(unityArg("OnAccountLoginSuccess").contains("\"acc_id\":\"MK" + account.uuid + "\""));

        // a rejected token of a tourist: tourist login again
        api.invalidateToken(account.uuid);
        launchInited();
        MKSDK.getInstance().login();
        waitUntil(() -> unityReceived("OnAccountLoginSuccess"));
        assertEquals(2, api.requests(TOURIST).size());
        assertEquals(account.token, pref("token", ""));
    }

    @Test
    public void autoLoginRejectedForThirdPartyOrUnreachable() throws Exception {
        PlatformApiServer.Account account = api.addAccount(4, "wx_openid_0001");
        launchInited();
        setPref("uuid", account.uuid);
        setPref("token", "stale_token");
        setPref("third_login_type", 4);
        MKSDK.getInstance().login();
        nextScreen(MKLoginInvalidActivity.class);
        assertEquals(0, api.requests(TOURIST).size());

        api.stop();
        MKSDK.getInstance().login();
        waitUntil(() -> unityReceived("OnAccountLoginFail"));
        assertEquals("网络异常，请稍后重试", toastText());
    }

    // ---- C20 ----

    @Test
    public void loadingDialogShowsWhileRequestRuns() throws Exception {
        launchInited();
        Dialog dialog;
        try (ServerSocket held = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("mk.api.host", "http://127.0.0.1:" + held.getLocalPort());
            MKSDK.getInstance().login();
            shadowOf(Looper.getMainLooper()).idle();
            dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog instanceof MKLoadingDialog);
            assertTrue(dialog.isShowing());
            Socket request = held.accept();
            held.close();
            request.close();
        }
        waitUntil(() -> unityReceived("OnAccountLoginFail"));
        assertFalse(dialog.isShowing());
    }

    /** The argument of the last Unity message with this method. */
    static String unityArg(String method) {
        String arg = null;
        for (UnityPlayer.Message m : UnityPlayer.getMessages()) {
            if (m.method.equals(method)) {
                arg = m.arg;
            }
        }
        return arg;
    }
}

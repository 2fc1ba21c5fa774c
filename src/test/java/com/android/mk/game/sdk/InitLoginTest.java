/*
 * Covers SDK init, the privacy policy, tourist, channel and automatic login, the loading dialog
 * and the toasts. Tests launch the game against the stub platform server (api) and read what the
 * SDK stored in preferences, what it sent to Unity, and which screens it started. Some cases point
 * the mk.api.host property at other servers to cause empty or failed answers.
 */
package com.android.mk.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.android.mk.game.sdk.stub.PlatformApiServer;
import com.android.mk.game.sdk.ui.MKLoadingDialog;
import com.android.mk.game.sdk.ui.MKLoginInvalidActivity;
import com.android.mk.game.sdk.ui.MKPrivacyActivity;
import com.android.mk.game.sdk.ui.MKPrivacyTipActivity;
import com.android.mk.game.sdk.ui.MKUserRealNameActivity;
import com.pelvovex.mythimonlegendlibu8.GameHarness;
import com.pelvovex.mythimonlegendlibu8.MythimonLegendActivity;
import com.sun.net.httpserver.HttpServer;
import com.u8.sdk.MKSDK;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Init, privacy, tourist and auto login, the loading dialog and toasts. */
public class InitLoginTest extends GameHarness {

    /**
     * These are the init and tourist-login request paths as recorded by the stub server, used to
     * count requests and read their fields.
     */
    static final String INIT = "/login/android/inits/v160";
    static final String TOURIST = "/login/stand-alone/v160";

    // ---- init ----

    @Test
    public void initActivatesOnlyOnFirstLaunchAndReadsSettings() throws Exception {
        // These are init's game settings. The getters below must return them unchanged.
        api.getGameCfg().put("fcm_limit_time", 5400).put("fcm_tips", "防沉迷提示X");
        api.setThirdLogin("qq", "1100000099", 0);
        api.setThirdLogin("weixin", "wx00000000000000ab", 1);
        api.setThirdLogin("jiguang", null, 0);
        launchInited();
        MKCommplatformSDK sdk = MKCommplatformSDK.getInstance();
        // One activation is made per Android ID.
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

        // A second launch runs init again, making two init requests, but does not activate again.
        launchInited();
        assertEquals(1, api.activationCount(ANDROID_ID));
        assertEquals(2, api.requests(INIT).size());
    }

    @Test
    public void initFailsOnErrorMissingPartsNoDataAndNetwork() throws Exception {
        api.setUserPolicyOpen(0);
        // Each case breaks one part of the init answer, checks that init fails, and then puts the
        // value back, so only one fault is present at a time.
        api.setInitError(3, "游戏不存在");
        assertInitFails();
        api.setInitError(0, null);
        JSONObject cfg = api.getGameCfg(), other = api.getGameOtherCfg();
        api.setGameCfg(null);
        assertInitFails();
        api.setGameCfg(cfg);
        api.setGameOtherCfg(null);
        assertInitFails();
        api.setGameOtherCfg(other);

        // This is a loopback server on a free port that answers every path with error 0 and no
        // data field.
        HttpServer noData = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        noData.createContext("/", ex -> {
            byte[] b = "{\"error\":0,\"msg\":\"\"}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        noData.start();
        // The mk.api.host property points the SDK's requests at this server.
        System.setProperty("mk.api.host", "http://127.0.0.1:" + noData.getAddress().getPort());
        assertInitFails();
        // Once stopped, the host still points at the closed port. The next init hits a network
        // error, which is what the toast check below looks at.
        noData.stop(0);
        assertInitFails();
        assertEquals("网络异常，请稍后重试", toast());
    }

    // ---- privacy ----

    @Test
    public void privacyAskedOnFirstLaunchOnly() throws Exception {
        // This launches without completing init first, so the first launch shows the policy
        // screen.
        MythimonLegendActivity game = launchGame().get();
        MKPrivacyActivity privacy = next(MKPrivacyActivity.class);
        assertEquals(api.getGameOtherCfg().getString("user_policy"), privacy.getIntent().getStringExtra("pri_url"));
        // Init success is not reported to Unity until the policy is accepted.
        assertFalse(unityReceived("OnSdkInitSuccess"));

        view(privacy, "mk_privacy_disagree_btn").performClick();
        MKPrivacyTipActivity tip = next(MKPrivacyTipActivity.class);
        view(tip, "mk_privacy_tip_back_btn").performClick();
        assertTrue(tip.isFinishing());
        assertFalse(privacy.isFinishing());

        view(privacy, "mk_privacy_disagree_btn").performClick();
        tip = next(MKPrivacyTipActivity.class);
        // Reaching System.exit throws, because exit is refused. The game activity has already been
        // finished by then.
        try {
            view(tip, "mk_privacy_tip_exit_btn").performClick();
            throw new AssertionError("exit not reached");
        } catch (SecurityException expected) {
            assertTrue(game.isFinishing());
        }

        // Accepting finishes the policy screen, reports init success to Unity and stores
        // UserPolicyActivate as true.
        view(privacy, "mk_privacy_agree_btn").performClick();
        assertTrue(privacy.isFinishing());
        assertTrue(unityReceived("OnSdkInitSuccess"));
        assertEquals(true, pref("UserPolicyActivate", false));

        // The stored acceptance means a later launch starts no screen and reports init directly.
        launchGame();
        waitUntil(() -> unityReceived("OnSdkInitSuccess"));
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void backOnThePolicyOpensTheTip() throws Exception {
        launchGame();
        MKPrivacyActivity privacy = next(MKPrivacyActivity.class);
        // Back on the policy screen opens the tip, like the disagree button, and keeps the policy
        // screen open.
        privacy.onBackPressed();
        next(MKPrivacyTipActivity.class);
        assertFalse(privacy.isFinishing());
    }

    // ---- tourist login ----

    @Test
    public void firstLoginIsTourist() throws Exception {
        launchInited();
        // Clearing the records means the analytics checks below see only what login recorded.
        ThinkingAnalyticsSDK.records.clear(); // init's own records aside
        MKSDK.getInstance().login();
        MKUserRealNameActivity realName = next(MKUserRealNameActivity.class);
        // Login stores the new account's uuid. The stub server's account is then found by that
        // uuid.
        String uuid = (String) pref("uuid", "");
        PlatformApiServer.Account account = api.getAccount(uuid);
        assertEquals(ANDROID_ID, account.touristName);
        assertEquals(account.token, pref("token", ""));
        assertEquals("MK" + uuid, pref("showName", ""));
        assertEquals("游客" + uuid, pref("displayName", ""));
        // Type 0 is the tourist login type.
        assertEquals(0, pref("third_login_type", -1));
        assertEquals("玩家:游客" + uuid + ",欢迎回来", toast());
        assertTrue(ta("user_set", null).get(0).properties.has("mj_register_time"));
        assertFalse(ta("track", "mj_creat_account").isEmpty());
        waitUntil(() -> !socket.getReceivedMessages().isEmpty());
        // The socket's first report carries the new uuid as its uid.
        assertEquals(uuid, new JSONObject(socket.getReceivedMessages().get(0)).getString("uid"));
        // idCardState 0: the game hears of the login only after the real-name step (RealNameLoginInvalidTest)
        assertFalse(realName.isFinishing());
        assertFalse(unityReceived("OnAccountLoginSuccess"));
    }

    // ---- login under the channel's account ----

    @Test
    public void djChannelAccountLogsInAsTouristUnderThatAccount() throws Exception {
        launchInited();
        MKSDK.getInstance().djChannelAccount("dj_account_77");
        next(MKUserRealNameActivity.class);
        // The channel's account name replaces the Android ID as the tourist user name.
        assertEquals("dj_account_77", api.lastRequest(TOURIST).fields.get("user_name"));
        assertEquals("dj_account_77", api.getAccount((String) pref("uuid", "")).touristName);
    }

    // ---- auto login ----

    @Test
    public void laterLaunchLogsInWithStoredToken() throws Exception {
        PlatformApiServer.Account account = api.addAccount(0, ANDROID_ID);
        // State 3 is an adult, so login finishes without the real-name step and Unity hears of it.
        account.idCardState = 3;
        launchInited();
        MKSDK.getInstance().login();
        waitUntil(() -> unityReceived("OnAccountLoginSuccess"));
        String token = (String) pref("token", "");

        // The second launch logs in automatically on /login/v160 with the stored uuid and token.
        // The tourist count stays at 1.
        launchInited();
        MKSDK.getInstance().login();
        waitUntil(() -> unityReceived("OnAccountLoginSuccess"));
        PlatformApiServer.Request auto = api.lastRequest("/login/v160");
        assertEquals(account.uuid, auto.fields.get("uuid"));
        assertEquals(token, auto.fields.get("token"));
        assertEquals(1, api.requests(TOURIST).size());
        // The account id reported to Unity is "MK" followed by the uuid.
        assertTrue(unityArg("OnAccountLoginSuccess").contains("\"acc_id\":\"MK" + account.uuid + "\""));

        // a rejected token of a tourist: tourist login again
        api.invalidateToken(account.uuid);
        launchInited();
        MKSDK.getInstance().login();
        waitUntil(() -> unityReceived("OnAccountLoginSuccess"));
        assertEquals(2, api.requests(TOURIST).size());
        // The tourist fallback stores the token the server currently has for the account.
        assertEquals(account.token, pref("token", ""));
    }

    @Test
    public void autoLoginRejectedForThirdPartyOrUnreachable() throws Exception {
        // This is a type 4 account with a stale token. Unlike the tourist case above, rejection
        // shows the login-invalid screen and makes no tourist request.
        PlatformApiServer.Account account = api.addAccount(4, "wx_openid_0001");
        launchInited();
        setPref("uuid", account.uuid);
        setPref("token", "stale_token");
        setPref("third_login_type", 4);
        MKSDK.getInstance().login();
        next(MKLoginInvalidActivity.class);
        assertEquals(0, api.requests(TOURIST).size());

        // With the stub server stopped, login fails to Unity and shows the network toast.
        api.stop();
        MKSDK.getInstance().login();
        waitUntil(() -> unityReceived("OnAccountLoginFail"));
        assertEquals("网络异常，请稍后重试", toast());
    }

    // ---- loading dialog ----

    @Test
    public void loadingDialogShowsWhileRequestRuns() throws Exception {
        launchInited();
        Dialog dialog;
        // This socket accepts the connection into a backlog of 1 and never answers, so the login
        // request stays pending while the dialog is checked.
        try (ServerSocket held = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("mk.api.host", "http://127.0.0.1:" + held.getLocalPort());
            MKSDK.getInstance().login();
            // Idling the main looper runs the posted show of the dialog.
            shadowOf(Looper.getMainLooper()).idle();
            dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog instanceof MKLoadingDialog);
            assertTrue(dialog.isShowing());
            // Accepting and then closing both sockets makes the request fail. Login fails, and the
            // dialog must be dismissed.
            Socket request = held.accept();
            held.close();
            request.close();
        }
        waitUntil(() -> unityReceived("OnAccountLoginFail"));
        assertFalse(dialog.isShowing());
    }
}

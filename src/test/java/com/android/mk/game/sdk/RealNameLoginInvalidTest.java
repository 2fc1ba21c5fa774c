/*
 * Drives stored-login, login-invalid and real-name flows end to end against PlatformApiServer,
 * then checks what Unity received, the stored prefs and the toasts. invalidScreen seeds a
 * third-party login that the server refuses, so login() lands on MKLoginInvalidActivity.
 * assertLoggedInAgain is the shared check once a channel has signed in again. The real-name tests
 * start from a login that lands on MKUserRealNameActivity. The web-page test takes the page's
 * JavaScript bridge from the WebView shadow and calls it as the page would.
 */
package com.android.mk.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.webkit.WebView;
import android.widget.EditText;

import com.android.mk.game.sdk.http.web.MDJsCenterWrapperApp;
import com.android.mk.game.sdk.stub.PlatformApiServer;
import com.android.mk.game.sdk.ui.MKLoginInvalidActivity;
import com.android.mk.game.sdk.ui.MKOneKeyLoginLoadingActivity;
import com.android.mk.game.sdk.ui.MKUserRealInfoWeb;
import com.android.mk.game.sdk.ui.MKUserRealNameActivity;
import com.pelvovex.mythimonlegendlibu8.GameHarness;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.u8.sdk.MKSDK;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/** The login-invalid screen, the real-name screen and the real-name web page. */
public class RealNameLoginInvalidTest extends GameHarness {

    /**
     * Card number that passes the format check; the switch test expects its certificate event to
     * report mj_certificate_age as true.
     */
    private static final String ADULT_ID = "110101199003071234";

    /** A stored third-party login whose token the server no longer takes: login shows MKLoginInvalidActivity. */
    private static MKLoginInvalidActivity invalidScreen(PlatformApiServer.Account account) throws Exception {
        // 3 is the idCardState that unverifiedAccountVerifiesThenLogsIn ends with, so this account
        // already counts as verified.
        account.idCardState = 3;
        launchInited();
        setPref("uuid", account.uuid);
        // Together with the saved uuid and third_login_type, this token makes login() take the
        // stored-login path, where the server refuses it.
        setPref("token", "stale_token");
        setPref("third_login_type", account.type);
        MKSDK.getInstance().login();
        return next(MKLoginInvalidActivity.class);
    }

    private static void assertLoggedInAgain(PlatformApiServer.Account account, String welcome) {
        waitUntil(() -> unityReceived("OnAccountLoginSuccess"));
        // The game gets the platform uuid with an MK prefix as acc_id.
        assertTrue(unityArg("OnAccountLoginSuccess").contains("\"acc_id\":\"MK" + account.uuid + "\""));
        // The stale token must have been replaced by the one the server now holds for this
        // account.
        assertEquals(account.token, pref("token", ""));
        // welcome is the channel label plus display name, e.g. 微信:微信用户 followed by the uuid.
        assertEquals(welcome + ",欢迎回来", toast());
    }

    // ---- login-invalid screen ----

    @Test
    public void loginInvalidScreenLogsInAgainThroughWeChat() throws Exception {
        PlatformApiServer.Account account = api.addAccount(4, "wx_openid_0001");
        // With WeChat reported missing, the retry tap only toasts, and the loading dialog it uses
        // must be hidden again.
        WXAPIFactory.setWXAppInstalled(false);
        MKLoginInvalidActivity screen = invalidScreen(account);
        click(screen, "btn_gologin");
        assertEquals("您还没有安装微信", toast());
        assertFalse(((Dialog) ReflectionHelpers.getField(screen, "mkLoadingDialog")).isShowing());

        WXAPIFactory.setWXAppInstalled(true);
        // A second pass re-seeds the stale token and opens a new invalid screen.
        screen = invalidScreen(account);
        assertEquals("您的微信登录已失效，请重新登录", text(screen, "mk_login_invalid_text"));

        click(screen, "btn_gologin");
        answerWeChat();
        assertLoggedInAgain(account, "微信:微信用户" + account.uuid);
        // A successful re-login closes the invalid screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void loginInvalidScreenLogsInAgainThroughPhoneOrQQ() throws Exception {
        PlatformApiServer.Account phone = api.addAccount(6, "13800138000");
        MKLoginInvalidActivity screen = invalidScreen(phone);
        // The phone retry needs one-key login to be ready before the tap.
        waitUntil(GameHarness::oneKeyReady);
        view(screen, "btn_gologin").performClick();
        // The phone retry goes through the one-key loading activity, which finishes the login.
        next(MKOneKeyLoginLoadingActivity.class);
        assertLoggedInAgain(phone, "手机:138****8000");

        PlatformApiServer.Account qq = api.addAccount(5, "qq_openid_0042");
        screen = invalidScreen(qq);
        click(screen, "btn_gologin");
        // expires_in is passed as a string in the QQ result extras.
        answerQQ(screen, Activity.RESULT_OK, qqUser("qq_openid_0042", "qq_at_1").putExtra("expires_in", "7776000"));
        assertLoggedInAgain(qq, "QQ:QQ用户" + qq.uuid);
    }

    // ---- real name on login ----

    @Test
    public void unverifiedAccountVerifiesThenLogsIn() throws Exception {
        // With no account seeded, login stops at the real-name screen.
        launchInited();
        MKSDK.getInstance().login();
        MKUserRealNameActivity screen = next(MKUserRealNameActivity.class);
        EditText name = view(screen, "mk_real_name_et"), card = view(screen, "mk_real_name_card_et");

        // The name is checked before the card, so an empty form gives the name toast.
        click(screen, "btn_confirm");
        assertEquals("请输入姓名", toast());

        name.setText("张三");
        // Fourteen digits fail the card check, so the submit is tracked with
        // mj_certificate_success false and no login follows.
        card.setText("11010119900307");
        click(screen, "btn_confirm");
        // The certificate event is recorded asynchronously, so the test waits before reading its
        // first record.
        waitUntil(() -> !ta("track", "mj_certificate_submit").isEmpty());
        assertEquals("身份证号格式不正确", toast());
        assertFalse(ta("track", "mj_certificate_submit").get(0).properties.getBoolean("mj_certificate_success"));
        assertFalse(unityReceived("OnAccountLoginSuccess"));

        // A valid card completes verification: login finishes, the SDK and the server both hold
        // idCardState 3, and the screen closes.
        card.setText(ADULT_ID);
        click(screen, "btn_confirm");
        waitUntil(() -> unityReceived("OnAccountLoginSuccess"));
        assertEquals("认证成功", toast());
        assertEquals(3, MKCommplatformSDK.getInstance().getIdCardState());
        assertEquals(3, api.getAccount((String) pref("uuid", "")).idCardState);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void switchToUnverifiedAccountVerifiesThenSwitches() throws Exception {
        PlatformApiServer.Account other = api.addAccount(5, "qq_openid_0077");
        Activity game = launchInited().get();
        // Switching to an unverified QQ account shows the real-name screen before the switch goes
        // on.
        MKCommplatformSDK.getInstance().goThreadLogin(game, "qq_openid_0077", "qq_at_7", "", 5);
        MKUserRealNameActivity screen = next(MKUserRealNameActivity.class);
        typeIn(screen, "mk_real_name_et", "李四");
        typeIn(screen, "mk_real_name_card_et", ADULT_ID);
        click(screen, "btn_confirm");
        // After verification the switch is reported as OnSwitchAccount, not as a fresh login.
        waitUntil(() -> unityReceived("OnSwitchAccount"));
        assertTrue(unityArg("OnSwitchAccount").contains("\"acc_id\":\"MK" + other.uuid + "\""));
        assertFalse(unityReceived("OnAccountLoginSuccess"));
        assertTrue(ta("track", "mj_certificate_submit").get(0).properties.getBoolean("mj_certificate_age"));
    }

    // ---- real-name web page ----

    @Test
    public void realNameWebPageRefreshesLoginAndCloses() throws Exception {
        launchInited();
        MKSDK.getInstance().login();
        next(MKUserRealNameActivity.class);
        // The uuid the login stored; the page URL must carry it.
        String uuid = (String) pref("uuid", "");

        MKUserRealInfoWeb page = Robolectric.buildActivity(MKUserRealInfoWeb.class).setup().get();
        WebView web = view(page, "mk_real_info_wv");
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("uuid=" + uuid));
        // The bridge registered under jsClassName is read from the WebView shadow, so the page's
        // calls can be made directly.
        MDJsCenterWrapperApp bridge = (MDJsCenterWrapperApp) shadowOf(web)
                .getJavascriptInterface(MDJsCenterWrapperApp.jsClassName);

        // The server's realNameByPage result is handed to refreshUserinfo as the page would; the
        // SDK then logs in with the server's current token.
        bridge.refreshUserinfo(api.realNameByPage(uuid, "张三", ADULT_ID));
        assertTrue(unityReceived("OnAccountLoginSuccess"));
        assertEquals(3, MKCommplatformSDK.getInstance().getIdCardState());
        assertEquals(api.getAccount(uuid).token, pref("token", ""));

        // goFirstPage from the page's bridge thread: the WebView moves on the UI thread
        String first = shadowOf(web).getLastLoadedUrl();
        // Two history entries give goFirstPage somewhere to go back from.
        shadowOf(web).pushEntryToHistory(first);
        shadowOf(web).pushEntryToHistory(first + "#done");
        // Called off the UI thread: the URL is unchanged after join and only changes once the main
        // looper is idled, so the navigation is posted to the UI thread.
        Thread bridgeThread = new Thread(bridge::goFirstPage);
        bridgeThread.start();
        bridgeThread.join();
        assertEquals(first + "#done", web.getUrl());
        idle();
        assertEquals(first, web.getUrl());

        // closeWindow finishes the page.
        bridge.closeWindow(1);
        assertTrue(page.isFinishing());
    }
}

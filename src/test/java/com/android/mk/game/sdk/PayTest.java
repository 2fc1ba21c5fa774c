package com.android.mk.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.android.mk.game.sdk.http.web.MKJsExtend;
import com.android.mk.game.sdk.http.web.MKJsWrapperApp;
import com.android.mk.game.sdk.stub.PlatformApiServer;
import com.android.mk.game.sdk.ui.MKFCMOneTipActivity;
import com.android.mk.game.sdk.ui.MKFCMTwoTipActivity;
import com.android.mk.game.sdk.ui.MKPayWeb;
import com.android.mk.game.sdk.ui.MKUserRealNameActivity;
import com.android.mk.game.sdk.util.MKCommonUtil;
import com.android.mk.game.sdk.util.MKResourceUtil;
import com.android.mk.game.sdk.wxapi.MKWXPayEntryActivity;
import com.pelvovex.mythimonlegendlibu8.GameHarness;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.u8.sdk.MKSDK;
import com.u8.sdk.PayParams;
import com.unity3d.player.UnityPlayer;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/** B7, A4, C15: the game's pay call through the anti-addiction check, the pay page and checkOrder to Unity. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

    private static final String ADULT_ID = "110101199001011234";
    private static final String PAY_KEY = "test_pay_key_8d41e7";

    @Before
    public void setUp() throws Exception {
        GameHarness.startServers();
        GameHarness.api.setUserPolicyOpen(0);
        MKCommplatformSDK.getInstance().setPayStatus("");
    }

    @After
    public void tearDown() {
        WXAPIFactory.setNextPayErrCode(BaseResp.ErrCode.ERR_USER_CANCEL);
        PayTask.setNextResultStatus(null);
        GameHarness.stopServers();
    }

    // ---- jobs ----

    @Test
    public void paidOrderReachesUnityAsSuccessWithTheExtension() throws Exception {
        login(ADULT_ID);
        MKPayWeb page = payPage(params("ext-paid", 6));
        Map<String, String> q = query(loadedUrl(page));
        assertEquals("u8-ext-paid", q.get("game_order_id"));
        assertEquals("ext-paid", q.get("extra"));
        assertEquals("6.0", q.get("pay_money"));
        assertEquals(sign(q), q.get("sign"));
        assertTrue(GameHarness.api.requests("/order/checkFcm").isEmpty());

        String payUrl = loadedUrl(page);
        String orderId = GameHarness.api.createOrder(payUrl);
        bridge(page).setOrderId(orderId);
        // The page moves on twice (Robolectric keeps no history of its own); goFirstPage goes back to the start.
        shadowOf(webView(page)).pushEntryToHistory(payUrl);
        shadowOf(webView(page)).pushEntryToHistory(payUrl + "#choose");
        shadowOf(webView(page)).pushEntryToHistory(payUrl + "#confirm");
        bridge(page).goFirstPage();
        assertEquals(payUrl, webView(page).getUrl());
        assertEquals(2, shadowOf(webView(page)).getGoBackInvocations());
        GameHarness.api.markOrderPaid(orderId);
        bridge(page).closeWindow(1);
        assertPayResult("OnBuyItemSuccess", "ext-paid");
        assertEquals(orderId, GameHarness.api.lastRequest("/order/android/recentstatus/v161").fields.get("order_id"));
    }

    /** C20: the page keeps values through MKJsExtend, and an alert from the bridge closes the page on its button. */
    @Test
    public void pageStoreAndAlertServeThePayPage() throws Exception {
        login(ADULT_ID);
        MKPayWeb page = payPage(params("ext-js", 6));
        MKJsExtend store = (MKJsExtend) shadowOf(webView(page)).getJavascriptInterface(MKJsExtend.jsClassName);
        store.set("coupon", "c-100");
        assertEquals("c-100", store.get("coupon"));
        assertNull(store.get("missing"));

        bridge(page).showAlert("支付失败", "确定");
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("支付失败", shadowOf(alert).getTitle().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
    }

    @Test
    public void weChatPayAnswersThroughItsEntryScreenAndCheckOrderDecides() throws Exception {
        login(ADULT_ID);
        // WeChat's default answer (cancelled) on an order the server still has unpaid: failed.
        MKPayWeb page = payPage(params("ext-wx1", 6));
        String orderId = GameHarness.api.createOrder(loadedUrl(page));
        ThinkingAnalyticsSDK.records.clear();
        bridge(page).setOrderId(orderId);
        JSONObject init = trackedProperties("mj_order_init");
        assertEquals(orderId, init.getString("mj_receipt_id"));
        assertEquals("u8-ext-wx1", init.getString("mj_u8_order_id"));
        assertEquals("gem_60", init.getString("mj_product_id"));
        bridge(page).weixinPayOnclick(weChatOrder());
        answerWeChat();
        assertPayResult("OnBuyItemFail", "ext-wx1");
        assertEquals("2", MKCommplatformSDK.getInstance().getPayStatus());

        // WeChat paid and the server's order paid: success.
        page = payPage(params("ext-wx2", 6));
        orderId = GameHarness.api.createOrder(loadedUrl(page));
        bridge(page).setOrderId(orderId);
        GameHarness.api.markOrderPaid(orderId);
        WXAPIFactory.setNextPayErrCode(BaseResp.ErrCode.ERR_OK);
        bridge(page).weixinPayOnclick(weChatOrder());
        answerWeChat();
        assertPayResult("OnBuyItemSuccess", "ext-wx2");
    }

    @Test
    public void aliPayResultIsTheLocalResultWhenTheServerSaysStatus6() throws Exception {
        login(ADULT_ID);
        String[][] cases = {{null, "OnBuyItemCancel"}, {"9000", "OnBuyItemSuccess"}, {"4000", "OnBuyItemFail"}};
        for (String[] c : cases) {
            MKPayWeb page = payPage(params("ext-ali", 6));
            String orderId = GameHarness.api.createOrder(loadedUrl(page));
            bridge(page).setOrderId(orderId);
            GameHarness.api.setOrderStatus(orderId, 6);
            PayTask.setNextResultStatus(c[0]);
            bridge(page).aliPayOnclick("app_id=2021000000000001&biz_content=%7B%7D&sign=x");
            assertPayResult(c[1], "ext-ali");
            assertEquals("", MKCommplatformSDK.getInstance().getPayStatus());
        }
    }

    // ---- checkOrder and closing the page ----

    @Test
    public void closingThePageReportsByTheServersStatus() throws Exception {
        login(ADULT_ID);
        Object[][] cases = {{1, "OnBuyItemCancel"}, {6, "OnBuyItemFail"}, {5, "OnBuyItemFail"}};
        for (Object[] c : cases) {
            MKPayWeb page = payPage(params("ext-close", 6));
            String orderId = GameHarness.api.createOrder(loadedUrl(page));
            bridge(page).setOrderId(orderId);
            GameHarness.api.setOrderStatus(orderId, (Integer) c[0]);
            page.onBackPressed();
            assertPayResult((String) c[1], "ext-close");
        }

        // No order yet: cancelled, without asking the server.
        int checks = GameHarness.api.requests("/order/android/recentstatus/v161").size();
        MKPayWeb page = payPage(params("ext-none", 6));
        bridge(page).closeWindow(0);
        assertPayResult("OnBuyItemCancel", "ext-none");
        assertEquals(checks, GameHarness.api.requests("/order/android/recentstatus/v161").size());
    }

    @Test
    public void checkOrderErrorToastsAndClosesTheSdkScreens() throws Exception {
        login(ADULT_ID);
        MKPayWeb page = payPage(params("ext-err", 6));
        bridge(page).setOrderId("MK-no-such-order");
        bridge(page).weixinPayOnclick(weChatOrder());
        answerWeChat();
        GameHarness.waitUntil(page::isFinishing);
        assertEquals("订单不存在", ShadowToast.getTextOfLatestToast());
        assertNull(payMessage());
    }

    // ---- the anti-addiction pay check ----

    @Test
    public void switchedOffCheckGoesStraightToThePayPage() throws Exception {
        GameHarness.api.setGameCfg(GameHarness.api.getGameCfg().put("pay_fcm_enable", 2));
        login(null);
        MKPayWeb page = payPage(params("ext-off", 6));
        assertEquals("u8-ext-off", query(loadedUrl(page)).get("game_order_id"));
        assertTrue(GameHarness.api.requests("/order/checkFcm").isEmpty());
    }

    @Test
    public void minorOverTheLimitSeesTheServersTextAndSmallPaysPass() throws Exception {
        String age12 = LocalDate.now().minusYears(12).minusDays(1).format(DateTimeFormatter.BASIC_ISO_DATE);
        login("110101" + age12 + "1234");
        MKSDK.getInstance().pay(params("ext-minor", 100));
        MKFCMOneTipActivity tip = next(MKFCMOneTipActivity.class);
        PlatformApiServer.Request check = GameHarness.api.lastRequest("/order/checkFcm");
        assertEquals("100.0", check.fields.get("pay_money"));
        assertTrue(((TextView) view(tip, "mk_fcm_one_tv")).getText().toString().contains("单次充值不得超过50元"));
        view(tip, "mk_btn").performClick();
        assertTrue(tip.isFinishing());

        MKSDK.getInstance().pay(params("ext-minor", 30));
        assertEquals("30.0", query(loadedUrl(next(MKPayWeb.class))).get("pay_money"));
    }

    @Test
    public void unverifiedPayerVerifiesThenTheSameOrderIsPaid() throws Exception {
        login(null);
        UnityPlayer.clearMessages();
        MKSDK.getInstance().pay(params("ext-verify", 6));
        MKFCMTwoTipActivity tip = next(MKFCMTwoTipActivity.class);
        view(tip, "mk_go_verify_btn").performClick();
        verify(next(MKUserRealNameActivity.class), ADULT_ID);
        GameHarness.waitUntil(() -> GameHarness.unityReceived("OnAccountLoginSuccess"));
        assertTrue(tip.isFinishing());

        MKPayWeb page = next(MKPayWeb.class);
        assertEquals("u8-ext-verify", query(loadedUrl(page)).get("game_order_id"));
        String orderId = GameHarness.api.createOrder(loadedUrl(page));
        bridge(page).setOrderId(orderId);
        GameHarness.api.markOrderPaid(orderId);
        bridge(page).closeWindow(1);
        assertPayResult("OnBuyItemSuccess", "ext-verify");
    }

    @Test
    public void checkErrorsAndFailuresToast() throws Exception {
        login(null);
        GameHarness.api.setFcmCheckError(7, "充值服务维护中");
        MKSDK.getInstance().pay(params("ext-x", 6));
        GameHarness.waitUntil(() -> ShadowToast.getLatestToast() != null
                && "充值服务维护中".equals(toastText(ShadowToast.getLatestToast())));

        System.setProperty("mk.api.host", "http://127.0.0.1:1");
        try {
            MKSDK.getInstance().pay(params("ext-x", 6));
            GameHarness.waitUntil(() -> "登录态已失效,请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            System.setProperty("mk.api.host", GameHarness.api.getBaseUrl());
        }
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertNull(payMessage());
    }

    // ---- helpers ----

    /** Launches the game and logs the tourist in; a null ID number closes the real-name screen unanswered. */
    private void login(String idCard) throws Exception {
        GameHarness.launchGame();
        GameHarness.waitUntil(() -> GameHarness.unityReceived("OnSdkInitSuccess"));
        MKSDK.getInstance().login();
        MKUserRealNameActivity realName = next(MKUserRealNameActivity.class);
        if (idCard == null) {
            view(realName, "mk_close_img").performClick();
            return;
        }
        verify(realName, idCard);
        GameHarness.waitUntil(() -> GameHarness.unityReceived("OnAccountLoginSuccess"));
    }

    private void verify(MKUserRealNameActivity screen, String idCard) {
        ((EditText) view(screen, "mk_real_name_et")).setText("张三");
        ((EditText) view(screen, "mk_real_name_card_et")).setText(idCard);
        // The double-click guard keeps its last time across tests while the clock restarts: reset it first.
        MKCommonUtil.isFastDoubleClick();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        view(screen, "btn_confirm").performClick();
    }

    private static PayParams params(String extension, int price) {
        PayParams p = new PayParams();
        p.setOrderID("u8-" + extension);
        p.setProductId("gem_60");
        p.setProductDesc("60钻石");
        p.setPrice(price);
        p.setServerId("1");
        p.setServerName("一区");
        p.setRoleId("r1");
        p.setRoleName("勇者");
        p.setExtension(extension);
        return p;
    }

    private MKPayWeb payPage(PayParams p) {
        UnityPlayer.clearMessages();
        MKSDK.getInstance().pay(p);
        return next(MKPayWeb.class);
    }

    /** Builds the next started screen, which must be of the given class; skips the socket's play-time tips. */
    private static <T extends Activity> T next(Class<T> cls) {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        while (true) {
            GameHarness.waitUntil(() -> app.peekNextStartedActivity() != null);
            Intent intent = app.getNextStartedActivity();
            if (intent.getComponent().getClassName().equals(MKFCMOneTipActivity.class.getName())
                    && intent.getIntExtra("mk_fcm_type", 0) == 1) {
                continue;
            }
            assertEquals(cls.getName(), intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        }
    }

    /** WeChat answers through <package>.wxapi.WXPayEntryActivity, the manifest's alias of MKWXPayEntryActivity. */
    private static void answerWeChat() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(RuntimeEnvironment.getApplication().getPackageName() + ".wxapi.WXPayEntryActivity",
                intent.getComponent().getClassName());
        assertTrue(Robolectric.buildActivity(MKWXPayEntryActivity.class, intent).setup().get().isFinishing());
    }

    private static String weChatOrder() throws Exception {
        return new JSONObject().put("appid", "wx0000000000000001").put("partnerid", "1900000109")
                .put("prepayid", "wx20240101000000000000").put("package", "Sign=WXPay").put("noncestr", "5K8264ILTKCH16CQ")
                .put("timestamp", "1704067200").put("sign", "C380BEC2BFD727A4B6845133519F3AD6").toString();
    }

    private static MKJsWrapperApp bridge(MKPayWeb page) {
        return (MKJsWrapperApp) shadowOf(webView(page)).getJavascriptInterface(MKJsWrapperApp.jsClassName);
    }

    private static String loadedUrl(MKPayWeb page) {
        return shadowOf(webView(page)).getLastLoadedUrl();
    }

    private static WebView webView(MKPayWeb page) {
        return (WebView) view(page, "mk_pay_wv");
    }

    private static android.view.View view(Activity a, String id) {
        return a.findViewById(MKResourceUtil.getId(a, id));
    }

    private static void assertPayResult(String method, String extension) {
        GameHarness.waitUntil(() -> payMessage() != null);
        UnityPlayer.Message m = payMessage();
        assertEquals(method, m.method);
        assertEquals(extension, m.arg);
        UnityPlayer.clearMessages();
    }

    private static UnityPlayer.Message payMessage() {
        for (UnityPlayer.Message m : UnityPlayer.getMessages()) {
            if (m.method.startsWith("OnBuyItem")) {
                return m;
            }
        }
        return null;
    }

    private static JSONObject trackedProperties(String event) {
        for (ThinkingAnalyticsSDK.Record r : ThinkingAnalyticsSDK.records) {
            if ("track".equals(r.call) && event.equals(r.eventName)) {
                return r.properties;
            }
        }
        throw new AssertionError("no " + event + " in " + ThinkingAnalyticsSDK.records);
    }

    private static String toastText(Toast toast) {
        return toast.getView() == null ? null
                : ((TextView) ((android.view.ViewGroup) toast.getView()).getChildAt(0)).getText().toString();
    }

    private static Map<String, String> query(String url) throws Exception {
        Map<String, String> q = new TreeMap<>();
        for (String pair : URI.create(url).getRawQuery().split("&")) {
            String[] kv = pair.split("=", 2);
            q.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
        }
        return q;
    }

    /** The pay page's sign: MD5 of the values in key order, then the pay key. */
    private static String sign(Map<String, String> sortedQuery) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : sortedQuery.entrySet()) {
            if (!e.getKey().equals("sign")) {
                sb.append(e.getValue());
            }
        }
        byte[] d = MessageDigest.getInstance("MD5").digest(sb.append(PAY_KEY).toString().getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : d) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}

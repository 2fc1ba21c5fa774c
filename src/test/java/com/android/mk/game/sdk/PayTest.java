/*
 * Follows the game's pay call from MKSDK.pay through the optional anti-addiction check to the pay
 * page, and from the page's bridge calls through checkOrder to one OnBuyItem message for Unity.
 * Each test logs in with a verified ID. Orders are created on the stub server from the URL the
 * page loads, and their status there decides the result reported. Helpers read the page's WebView,
 * its JavaScript bridges and the Unity messages, and clear those messages between orders.
 */
package com.android.mk.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;

import com.alipay.sdk.app.PayTask;
import com.android.mk.game.sdk.http.web.MKJsExtend;
import com.android.mk.game.sdk.http.web.MKJsWrapperApp;
import com.android.mk.game.sdk.stub.PlatformApiServer;
import com.android.mk.game.sdk.ui.MKFCMOneTipActivity;
import com.android.mk.game.sdk.ui.MKFCMTwoTipActivity;
import com.android.mk.game.sdk.ui.MKPayWeb;
import com.android.mk.game.sdk.ui.MKUserRealNameActivity;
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
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The game's pay call through the anti-addiction check, the pay page and checkOrder to Unity. */
public class PayTest extends GameHarness {

    /**
     * The ID uses the same layout as the one built in the minor test: six digits, an eight-digit
     * birth date and four more. The birth date here makes the holder an adult.
     */
    private static final String ADULT_ID = "110101199001011234";
    /**
     * sign() appends this key when it recomputes the page's sign. The sign check only passes if
     * the page was signed with the same key.
     */
    private static final String PAY_KEY = "test_pay_key_8d41e7";

    // ---- paying ----

    @Test
    public void paidOrderReachesUnityAsSuccessWithTheExtension() throws Exception {
        loginVerifying(ADULT_ID);
        MKPayWeb page = payPage(params("ext-paid", 6));
        // The page URL's query is parsed into a map sorted by key.
        Map<String, String> q = query(loadedUrl(page));
        // game_order_id is the PayParams order id, "u8-" plus the extension. pay_money shows the
        // int price 6 as the float "6.0".
        assertEquals("u8-ext-paid", q.get("game_order_id"));
        assertEquals("ext-paid", q.get("extra"));
        assertEquals("6.0", q.get("pay_money"));
        assertEquals(sign(q), q.get("sign"));
        // No anti-addiction check request is made for this verified adult.
        assertTrue(api.requests("/order/checkFcm").isEmpty());

        String payUrl = loadedUrl(page);
        // The stub server creates the order from the pay URL. setOrderId tells the page's bridge
        // about it, so checkOrder has an id to ask for.
        String orderId = api.createOrder(payUrl);
        bridge(page).setOrderId(orderId);
        // The page moves on twice (Robolectric keeps no history of its own); goFirstPage goes back to the start.
        shadowOf(webView(page)).pushEntryToHistory(payUrl);
        shadowOf(webView(page)).pushEntryToHistory(payUrl + "#choose");
        shadowOf(webView(page)).pushEntryToHistory(payUrl + "#confirm");
        // the page calls in on its bridge thread; the WebView moves on the UI thread
        Thread bridgeThread = new Thread(bridge(page)::goFirstPage);
        bridgeThread.start();
        bridgeThread.join();
        assertEquals(payUrl + "#confirm", webView(page).getUrl());
        idle();
        assertEquals(payUrl, webView(page).getUrl());
        api.markOrderPaid(orderId);
        // closeWindow triggers checkOrder on the recentstatus path. The paid order then gives
        // OnBuyItemSuccess with the extension as its argument.
        bridge(page).closeWindow(1);
        assertPayResult("OnBuyItemSuccess", "ext-paid");
        assertEquals(orderId, api.lastRequest("/order/android/recentstatus/v161").fields.get("order_id"));
    }

    /** The page keeps values through MKJsExtend, and an alert from the bridge closes the page on its button. */
    @Test
    public void pageStoreAndAlertServeThePayPage() throws Exception {
        loginVerifying(ADULT_ID);
        MKPayWeb page = payPage(params("ext-js", 6));
        MKJsExtend store = (MKJsExtend) shadowOf(webView(page)).getJavascriptInterface(MKJsExtend.jsClassName);
        store.set("coupon", "c-100");
        assertEquals("c-100", store.get("coupon"));
        // A key that was never set reads as null.
        assertNull(store.get("missing"));

        // A page calls the bridge on the WebView's own thread, not the main one.
        MKJsWrapperApp js = bridge(page);
        Dialog before = ShadowDialog.getLatestDialog();
        Thread pageThread = new Thread(() -> js.showAlert("支付失败", "确定"));
        pageThread.start();
        pageThread.join();
        // The alert is posted from the other thread, so the test waits until the latest dialog
        // changes.
        waitUntil(() -> ShadowDialog.getLatestDialog() != before);
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("支付失败", shadowOf(alert).getTitle().toString());
        assertEquals("确定", alert.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The page finishes only after the click's work has run on the main looper.
        idle();
        assertTrue(page.isFinishing());
    }

    @Test
    public void weChatPayAnswersThroughItsEntryScreenAndCheckOrderDecides() throws Exception {
        loginVerifying(ADULT_ID);
        // WeChat's default answer (cancelled) on an order the server still has unpaid: failed.
        MKPayWeb page = payPage(params("ext-wx1", 6));
        String orderId = api.createOrder(loadedUrl(page));
        // Clearing the records makes mj_order_init the first record, and setOrderId is what
        // records it.
        ThinkingAnalyticsSDK.records.clear();
        bridge(page).setOrderId(orderId);
        JSONObject init = ta("track", "mj_order_init").get(0).properties;
        assertEquals(orderId, init.getString("mj_receipt_id"));
        assertEquals("u8-ext-wx1", init.getString("mj_u8_order_id"));
        assertEquals("gem_60", init.getString("mj_product_id"));
        bridge(page).weixinPayOnclick(weChatOrder());
        answerWeChatPay();
        assertPayResult("OnBuyItemFail", "ext-wx1");
        // The failed WeChat answer leaves pay status "2".
        assertEquals("2", MKCommplatformSDK.getInstance().getPayStatus());

        // WeChat paid and the server's order paid: success.
        page = payPage(params("ext-wx2", 6));
        orderId = api.createOrder(loadedUrl(page));
        bridge(page).setOrderId(orderId);
        api.markOrderPaid(orderId);
        // Only the next WeChat answer will report success.
        WXAPIFactory.setNextPayErrCode(BaseResp.ErrCode.ERR_OK);
        bridge(page).weixinPayOnclick(weChatOrder());
        answerWeChatPay();
        assertPayResult("OnBuyItemSuccess", "ext-wx2");

        // The next order's page does not read that paid result: closed unpaid with status 6, it fails.
        page = payPage(params("ext-wx3", 6));
        orderId = api.createOrder(loadedUrl(page));
        bridge(page).setOrderId(orderId);
        // Status 6 on a closed, unpaid order is reported as a failure.
        api.setOrderStatus(orderId, 6);
        bridge(page).closeWindow(1);
        assertPayResult("OnBuyItemFail", "ext-wx3");
    }

    @Test
    public void aliPayResultIsTheLocalResultWhenTheServerSaysStatus6() throws Exception {
        loginVerifying(ADULT_ID);
        // With server status 6, Alipay's local result decides the outcome: none means cancel, 9000
        // means success and 4000 means fail. The pay status is "" after each.
        String[][] cases = {{null, "OnBuyItemCancel"}, {"9000", "OnBuyItemSuccess"}, {"4000", "OnBuyItemFail"}};
        for (String[] c : cases) {
            MKPayWeb page = payPage(params("ext-ali", 6));
            String orderId = api.createOrder(loadedUrl(page));
            bridge(page).setOrderId(orderId);
            api.setOrderStatus(orderId, 6);
            PayTask.setNextResultStatus(c[0]);
            bridge(page).aliPayOnclick("app_id=2021000000000001&biz_content=%7B%7D&sign=x");
            assertPayResult(c[1], "ext-ali");
            assertEquals("", MKCommplatformSDK.getInstance().getPayStatus());
        }
    }

    // ---- checkOrder and closing the page ----

    @Test
    public void closingThePageReportsByTheServersStatus() throws Exception {
        loginVerifying(ADULT_ID);
        // Server status 1 is reported as cancel, and statuses 6 and 5 as fail.
        Object[][] cases = {{1, "OnBuyItemCancel"}, {6, "OnBuyItemFail"}, {5, "OnBuyItemFail"}};
        for (Object[] c : cases) {
            MKPayWeb page = payPage(params("ext-close", 6));
            String orderId = api.createOrder(loadedUrl(page));
            bridge(page).setOrderId(orderId);
            api.setOrderStatus(orderId, (Integer) c[0]);
            page.onBackPressed();
            assertPayResult((String) c[1], "ext-close");
        }

        // No order yet: cancelled, without asking the server.
        int checks = api.requests("/order/android/recentstatus/v161").size();
        MKPayWeb page = payPage(params("ext-none", 6));
        // No order id was ever set, so closing reports cancel without a recentstatus request.
        bridge(page).closeWindow(0);
        assertPayResult("OnBuyItemCancel", "ext-none");
        assertEquals(checks, api.requests("/order/android/recentstatus/v161").size());
    }

    @Test
    public void checkOrderErrorToastsAndClosesTheSdkScreens() throws Exception {
        loginVerifying(ADULT_ID);
        MKPayWeb page = payPage(params("ext-err", 6));
        // This order id does not exist on the stub server. checkOrder's error is toasted, the SDK
        // screens close, and no pay result reaches Unity.
        bridge(page).setOrderId("MK-no-such-order");
        bridge(page).weixinPayOnclick(weChatOrder());
        answerWeChatPay();
        waitUntil(page::isFinishing);
        assertEquals("订单不存在", ShadowToast.getTextOfLatestToast());
        assertNull(payMessage());
    }

    // ---- the anti-addiction pay check ----

    @Test
    public void switchedOffCheckGoesStraightToThePayPage() throws Exception {
        // Value 2 switches the pay check off, so even an unverified payer goes straight to the
        // page.
        api.setGameCfg(api.getGameCfg().put("pay_fcm_enable", 2));
        loginVerifying(null);
        MKPayWeb page = payPage(params("ext-off", 6));
        assertEquals("u8-ext-off", query(loadedUrl(page)).get("game_order_id"));
        assertTrue(api.requests("/order/checkFcm").isEmpty());
    }

    @Test
    public void minorOverTheLimitSeesTheServersTextAndSmallPaysPass() throws Exception {
        // Subtracting 12 years and a day puts the birthday in the past, so the age is exactly 12
        // today.
        String age12 = LocalDate.now().minusYears(12).minusDays(1).format(DateTimeFormatter.BASIC_ISO_DATE);
        loginVerifying("110101" + age12 + "1234");
        MKSDK.getInstance().pay(params("ext-minor", 100));
        MKFCMOneTipActivity tip = payScreen(MKFCMOneTipActivity.class);
        PlatformApiServer.Request check = api.lastRequest("/order/checkFcm");
        // The check request carries the price as "100.0". The tip shows the server's limit text.
        assertEquals("100.0", check.fields.get("pay_money"));
        assertTrue(text(tip, "mk_fcm_one_tv").contains("单次充值不得超过50元"));
        view(tip, "mk_btn").performClick();
        assertTrue(tip.isFinishing());

        // The same account paying 30 is sent straight to the pay page.
        MKSDK.getInstance().pay(params("ext-minor", 30));
        assertEquals("30.0", query(loadedUrl(payScreen(MKPayWeb.class))).get("pay_money"));
    }

    @Test
    public void unverifiedPayerVerifiesThenTheSameOrderIsPaid() throws Exception {
        loginVerifying(null);
        // Clearing the messages makes the OnAccountLoginSuccess waited for below the one from
        // verification.
        UnityPlayer.clearMessages();
        MKSDK.getInstance().pay(params("ext-verify", 6));
        MKFCMTwoTipActivity tip = payScreen(MKFCMTwoTipActivity.class);
        view(tip, "mk_go_verify_btn").performClick();
        verify(payScreen(MKUserRealNameActivity.class), ADULT_ID);
        waitUntil(() -> unityReceived("OnAccountLoginSuccess"));
        // Verifying closes the two-button tip and then opens the pay page for the same order.
        assertTrue(tip.isFinishing());

        MKPayWeb page = payScreen(MKPayWeb.class);
        assertEquals("u8-ext-verify", query(loadedUrl(page)).get("game_order_id"));
        String orderId = api.createOrder(loadedUrl(page));
        bridge(page).setOrderId(orderId);
        api.markOrderPaid(orderId);
        bridge(page).closeWindow(1);
        assertPayResult("OnBuyItemSuccess", "ext-verify");
    }

    @Test
    public void checkErrorsAndFailuresToast() throws Exception {
        loginVerifying(null);
        // The check answers with error 7, and its message is toasted.
        api.setFcmCheckError(7, "充值服务维护中");
        MKSDK.getInstance().pay(params("ext-x", 6));
        waitToast("充值服务维护中");

        // Nothing listens on loopback port 1, so the check request fails. The finally block
        // restores the stub host for later requests.
        System.setProperty("mk.api.host", "http://127.0.0.1:1");
        try {
            MKSDK.getInstance().pay(params("ext-x", 6));
            waitUntil(() -> "登录态已失效,请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            System.setProperty("mk.api.host", api.getBaseUrl());
        }
        // Neither failure starts a screen or reports a pay result.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertNull(payMessage());
    }

    // ---- helpers ----

    private static PayParams params(String extension, int price) {
        PayParams p = new PayParams();
        // The "u8-" prefix is what lets the assertions derive game_order_id from the extension.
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
        // Clearing the messages here means the next OnBuyItem message belongs to this order.
        UnityPlayer.clearMessages();
        MKSDK.getInstance().pay(p);
        return payScreen(MKPayWeb.class);
    }

    /** Builds the next started screen, which must be of the given class; skips the socket's play-time tips. */
    private static <T extends Activity> T payScreen(Class<T> cls) {
        Intent intent;
        // One-button tips with mk_fcm_type 1 are skipped. Any other started screen must be cls, or
        // the assertion fails.
        do {
            intent = nextIntent();
        } while (intent.getComponent().getClassName().equals(MKFCMOneTipActivity.class.getName())
                && intent.getIntExtra("mk_fcm_type", 0) == 1);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** WeChat answers through <package>.wxapi.WXPayEntryActivity, the manifest's alias of MKWXPayEntryActivity. */
    private static void answerWeChatPay() {
        // The entry screen must finish itself once it has passed WeChat's answer on.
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
        // The bridge is found under the name it was registered with in the WebView.
        return (MKJsWrapperApp) shadowOf(webView(page)).getJavascriptInterface(MKJsWrapperApp.jsClassName);
    }

    private static String loadedUrl(MKPayWeb page) {
        return shadowOf(webView(page)).getLastLoadedUrl();
    }

    private static WebView webView(MKPayWeb page) {
        return view(page, "mk_pay_wv");
    }

    private static void assertPayResult(String method, String extension) {
        // The wait covers results that arrive after background requests. Clearing the messages
        // afterwards keeps the next call from reading this result.
        waitUntil(() -> payMessage() != null);
        UnityPlayer.Message m = payMessage();
        assertEquals(method, m.method);
        assertEquals(extension, m.arg);
        UnityPlayer.clearMessages();
    }

    private static UnityPlayer.Message payMessage() {
        for (UnityPlayer.Message m : UnityPlayer.getMessages()) {
            // Other Unity messages, such as login results, are skipped, and the first pay result
            // wins.
            if (m.method.startsWith("OnBuyItem")) {
                return m;
            }
        }
        return null;
    }

    private static Map<String, String> query(String url) throws Exception {
        Map<String, String> q = new TreeMap<>();
        // The raw query is split on "&" and then on the first "=". Values are URL-decoded and keys
        // are not, and a pair with no "=" throws.
        for (String pair : URI.create(url).getRawQuery().split("&")) {
            String[] kv = pair.split("=", 2);
            q.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
        }
        return q;
    }

    /** The pay page's sign: MD5 of the values in key order, then the pay key. */
    private static String sign(Map<String, String> sortedQuery) throws Exception {
        // Values are joined in key order without sign. For {a=1, b=2, sign=x}, the MD5 input is
        // "12" followed by PAY_KEY.
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : sortedQuery.entrySet()) {
            if (!e.getKey().equals("sign")) {
                sb.append(e.getValue());
            }
        }
        byte[] d = MessageDigest.getInstance("MD5").digest(sb.append(PAY_KEY).toString().getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : d) {
            // Formatter adds 256 to negative bytes for %x, so this gives the same lowercase hex as
            // MKStringUtils.md5.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}

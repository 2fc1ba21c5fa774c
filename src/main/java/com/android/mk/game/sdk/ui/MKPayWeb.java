/*
 * Hosts the payment web page and turns its bridge calls into WeChat or Alipay payments. Two pieces
 * of state tie the steps together: orderId, set when the page reports the order, and the SDK's
 * local pay status, cleared on open and written by whichever payment answers. Each payment answer
 * writes "0", "1" or "2" and then hands orderId to checkOrder. The page must therefore call
 * setOrderId before weixinPay or aliPay, or checkOrder receives null.
 */
package com.android.mk.game.sdk.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.alipay.sdk.app.PayTask;
import com.android.mk.game.sdk.MKCommplatformSDK;
import com.android.mk.game.sdk.api.OnMKWXPayStatusListener;
import com.android.mk.game.sdk.http.web.MKJsExtend;
import com.android.mk.game.sdk.http.web.MKJsWrapperApp;
import com.android.mk.game.sdk.util.MKConstants;
import com.android.mk.game.sdk.util.MKLogger;
import com.android.mk.game.sdk.util.MKResourceUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * @type class
 * @description 支付页面。页面经 MKJsWrapperApp 调用 setOrderId、weixinPay、aliPay 与 closeWindow；
 * 支付结果只由 checkOrder 给出，未下单就关闭页面则报取消。
 */
public class MKPayWeb extends MKBaseActivity {

    private Context mContext;
    private ImageView mk_back_img;
    private WebView webview;
    /**
     * Taken from the intent extra "url". When it is null or empty, nothing is loaded and the
     * WebView stays blank.
     */
    private String payUrl;
    /**
     * Set by the page through setOrderId once it has created the order; null until then.
     */
    private String orderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MKResourceUtil.getLayout(this, "mk_pay_web"));
        mContext = this;
        payUrl = getIntent().getStringExtra("url");
        // checkOrder's status 6 reads the local result: only this page's WeChat or Alipay answer sets it.
        MKCommplatformSDK.getInstance().setPayStatus("");
        mk_back_img = findViewById(MKResourceUtil.getId(mContext, "mk_back_img"));
        // Routed through onBackPressed, so the back image reports the result exactly as the back
        // key does.
        mk_back_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        initWebView();
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface", "AddJavascriptInterface"})
    private void initWebView() {
        webview = findViewById(MKResourceUtil.getId(mContext, "mk_pay_wv"));
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setSupportZoom(false);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        webview.setWebViewClient(new WebViewClient());
        webview.setWebChromeClient(new WebChromeClient());
        // Both interfaces are added before loadUrl, so the first page loaded already sees them.
        webview.addJavascriptInterface(new MKJsWrapperApp(this, webview), MKJsWrapperApp.jsClassName);
        webview.addJavascriptInterface(new MKJsExtend(), MKJsExtend.jsClassName);
        if (!TextUtils.isEmpty(payUrl)) {
            webview.loadUrl(payUrl);
        }
    }

    /**
     * Called by the page (MKJsWrapperApp.setOrderId) when the order exists.
     */
    public void setOrderId(String orderId) {
        // Stored before commitPayInitOrder, so a later payment answer or back press can find it.
        this.orderId = orderId;
        MKCommplatformSDK.getInstance().commitPayInitOrder(orderId);
    }

    /**
     * Called by the page (MKJsWrapperApp.weixinPayOnclick) with the WeChat order JSON: appid,
     * partnerid, prepayid, package, noncestr, timestamp, sign.
     */
    public void weixinPay(String orderString) {
        JSONObject jo;
        try {
            jo = new JSONObject(orderString);
        } catch (JSONException e) {
            MKLogger.e(TAG, "weixinPay: bad order " + orderString);
            return;
        }
        // Set on the SDK singleton before sendReq and replacing any earlier listener, so the
        // latest weixinPay call owns the answer. Each branch writes its code before checkOrder so
        // the code is in place when the order is checked.
        MKCommplatformSDK.getInstance().setOnMKWXPayStatusListener(new OnMKWXPayStatusListener() {
            @Override
            public void onWXPaySuccess() {
                MKCommplatformSDK.getInstance().setPayStatus("0");
                MKCommplatformSDK.getInstance().checkOrder(orderId, MKPayWeb.this);
            }

            @Override
            public void onWXPayFail() {
                MKCommplatformSDK.getInstance().setPayStatus("1");
                MKCommplatformSDK.getInstance().checkOrder(orderId, MKPayWeb.this);
            }

            @Override
            public void onWXPayCancel() {
                MKCommplatformSDK.getInstance().setPayStatus("2");
                MKCommplatformSDK.getInstance().checkOrder(orderId, MKPayWeb.this);
            }
        });

        String appId = MKCommplatformSDK.getInstance().getWeixinAppID();
        // The API is registered with the SDK's configured app id, while the PayReq carries the
        // appid from the order JSON. optString gives "" for any key the JSON lacks.
        IWXAPI iwxapi = WXAPIFactory.createWXAPI(this, appId, true);
        iwxapi.registerApp(appId);
        PayReq req = new PayReq();
        req.appId = jo.optString("appid");
        req.partnerId = jo.optString("partnerid");
        req.prepayId = jo.optString("prepayid");
        req.packageValue = jo.optString("package");
        req.nonceStr = jo.optString("noncestr");
        req.timeStamp = jo.optString("timestamp");
        req.sign = jo.optString("sign");
        // The answer comes back through MKWXPayEntryActivity to the listener above.
        iwxapi.sendReq(req);
    }

    /**
     * Called by the page (MKJsWrapperApp.aliPayOnclick) with the Alipay order string. PayTask
     * blocks, so it runs on its own thread; the result is handled on the main thread.
     */
    public void aliPay(final String orderString) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                PayTask payTask = new PayTask(MKPayWeb.this);
                Map<String, String> result = payTask.payV2(orderString, true);
                // A null result map leaves the status null, which falls into the last branch below
                // and records "1".
                final String resultStatus = result != null ? result.get("resultStatus") : null;
                MKLogger.i(TAG, "aliPay resultStatus: " + resultStatus);
                // Posted to the UI thread so the SDK status and checkOrder are touched there and
                // not on the PayTask thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The same codes the WeChat listener writes: 9000 records "0" like
                        // onWXPaySuccess, 6001 records "2" like onWXPayCancel, and any other
                        // value, null included, records "1".
                        if ("9000".equals(resultStatus)) {
                            MKCommplatformSDK.getInstance().setPayStatus("0");
                        } else if ("6001".equals(resultStatus)) {
                            MKCommplatformSDK.getInstance().setPayStatus("2");
                        } else {
                            MKCommplatformSDK.getInstance().setPayStatus("1");
                        }
                        // orderId is read when this Runnable runs, not when aliPay was called.
                        MKCommplatformSDK.getInstance().checkOrder(orderId, MKPayWeb.this);
                    }
                });
            }
        }).start();
    }

    /**
     * Back, the back image and the page's closeWindow all end here. With an order, checkOrder
     * reports the result; without one the payment is reported as cancelled.
     */
    @Override
    public void onBackPressed() {
        // Once finishing has started, a second back press or closeWindow reports nothing, so the
        // result is sent at most once.
        if (isFinishing()) {
            return;
        }
        // isEmpty treats null and "" alike, so an order id the page sent empty also counts as no
        // order.
        if (!TextUtils.isEmpty(orderId)) {
            MKCommplatformSDK.getInstance().checkOrder(orderId, this);
        } else {
            MKCommplatformSDK.getInstance().payDoneHandler.sendEmptyMessage(MKConstants.PAY_CANCEL);
        }
        // The report is dispatched first, then the default back behavior closes the page.
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        // On API 26 no orientation is requested at all. Otherwise the SDK setting picks a SENSOR
        // mode, which still lets the device turn between the two portrait or the two landscape
        // directions.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            if (MKCommplatformSDK.getInstance().getScreenOrientation() == MKConstants.SCREEN_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);   // 竖屏
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);    // 横屏
            }
        }
        super.onResume();
    }
}

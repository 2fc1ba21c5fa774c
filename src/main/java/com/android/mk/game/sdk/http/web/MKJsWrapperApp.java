/*
 * JavaScript bridge for the payment page, whose hosting activity must be MKPayWeb because each
 * order call casts to it. Order ids and Alipay or WeChat order strings from the page are forwarded
 * to that activity, and closeWindow only steps back from it. A null order id, or a null or empty
 * order string, is dropped before the cast, so nothing is forwarded for it.
 */
package com.android.mk.game.sdk.http.web;

import android.app.Activity;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.android.mk.game.sdk.ui.MKPayWeb;

/**
 * 供WebView使用的js的event处理类
 *
 *
 */
public class MKJsWrapperApp extends MKJsWrapper{

    public static String jsClassName="MDGameSdkApp";

    public MKJsWrapperApp(Activity ctx,WebView wv) {
        super(ctx,wv);
    }

    /**
     * 关闭当前activity
     */
    @JavascriptInterface
    public void closeWindow(int isSucConfirm) {
        _ctx.onBackPressed();
    }

    /**
	 * 返回首页
	 */
    @JavascriptInterface
    public void goFirstPage(){
    	// A page calls in on the WebView's bridge thread, and goBack only starts the step back:
    	// one step to the first entry, on the UI thread.
    	_ctx.runOnUiThread(new Runnable() {
    		@Override
    		public void run() {
    			// At history index 2 this passes -2 and returns to entry 0.
    			_webView.goBackOrForward(-_webView.copyBackForwardList().getCurrentIndex());
    		}
    	});
    }

    /**
     * 设置正在支付订单号
     */

    @JavascriptInterface
    public void setOrderId(String orderId){
        Log.e("MKSDK", "==setOrderId===" + orderId);
        if (orderId != null){
            ((MKPayWeb) _ctx).setOrderId(orderId);
        }
    }


    //支付宝下单
    @JavascriptInterface
    public void aliPayOnclick(String orderString){
        Log.e("ALIPAY","====="+orderString);
        if (orderString!=null&&!orderString.isEmpty()){
            ((MKPayWeb) _ctx).aliPay(orderString);

        }
    }
    //微信下单
    @JavascriptInterface
    public void weixinPayOnclick(String orderString){
        Log.e("WEIXIN","====="+orderString);
        if (orderString!=null&&!orderString.isEmpty()){
            ((MKPayWeb) _ctx).weixinPay(orderString);

        }
    }
}

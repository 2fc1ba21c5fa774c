/*
 * JavaScript bridge for the real-name verification page. A page can close the window, go back to
 * its first history entry, or hand a new ssid to the SDK. closeWindow reads the verification flags
 * on the SDK singleton. Depending on them, it restarts a held payment or finishes every tracked
 * activity, and then it steps back from the hosting activity.
 */
package com.android.mk.game.sdk.http.web;

import android.app.Activity;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.android.mk.game.sdk.MKCommplatformSDK;
import com.android.mk.game.sdk.ui.MKUserRealInfoWeb;
import com.android.mk.game.sdk.util.MKActivityManager;

/**
 * 供WebView使用的js的event处理类
 *
 */
public class MDJsCenterWrapperApp extends MKJsWrapper {
    public static String jsClassName="MDGameSdkAppVerify";

    public MDJsCenterWrapperApp(Activity ctx, WebView wv) {
        super(ctx, wv);
    }

    /**
     * 关闭当前activity
     */
    @JavascriptInterface
    public void closeWindow(int isSucConfirm) {
        // When real-name and payment verification are both on, the payment held by the SDK is
        // started again with its stored order and listener before the window closes.
        if (MKCommplatformSDK.getInstance().getRealNameVerify() && MKCommplatformSDK.getInstance().getPayRealNameVerify()){
            MKCommplatformSDK.getInstance().pay(MKCommplatformSDK.getContext(),MKCommplatformSDK.getInstance().getMkOrderInfo(),MKCommplatformSDK.getInstance().getOnMKPayStateListener());
        }
        //疲劳度关闭所有
        if (MKCommplatformSDK.getInstance().getRealNameVerify() && MKCommplatformSDK.getInstance().getFCMRealNameVerify()){
            MKActivityManager.getAppManager().finishActivity(MKUserRealInfoWeb.class);
            MKActivityManager.getAppManager().finishAllActivity();
        }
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
    			// At history index 3 this passes -3 and lands on entry 0.
    			_webView.goBackOrForward(-_webView.copyBackForwardList().getCurrentIndex());
    		}
    	});
    }

    /**
     * 验证成功刷新信息
     * @param ssid
     */
    @JavascriptInterface
    public void refreshUserinfo(String ssid){
        Log.e("MKSDK","======refreshUserinfo");
        MKCommplatformSDK.getInstance().refreshSsid(ssid);
    }
}

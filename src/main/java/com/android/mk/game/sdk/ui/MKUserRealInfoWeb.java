/*
 * Opens the real-name web page with the saved uuid and token in its query string, built by
 * MKHttpUtil.makeRequest with the login key from the SDK's params map. The page reports back
 * through the MDJsCenterWrapperApp bridge. The back image calls onBackPressed, the same path as
 * the back key.
 */
package com.android.mk.game.sdk.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.android.mk.game.sdk.MKCommplatformSDK;
import com.android.mk.game.sdk.http.web.MDJsCenterWrapperApp;
import com.android.mk.game.sdk.util.MKConstants;
import com.android.mk.game.sdk.util.MKHttpUtil;
import com.android.mk.game.sdk.util.MKLogger;
import com.android.mk.game.sdk.util.MKResourceUtil;
import com.android.mk.game.sdk.util.MKSharedPreferencesUtil;

import java.util.HashMap;

/**
 * @type class
 * @description 网页版实名认证界面，页面通过 MDJsCenterWrapperApp 回传结果（refreshUserinfo、closeWindow）
 */
public class MKUserRealInfoWeb extends MKBaseActivity {

    private Context mContext;
    private ImageView mk_back_img;
    private WebView webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MKResourceUtil.getLayout(this, "mk_user_real_info_web"));
        mContext = this;
        mk_back_img = findViewById(MKResourceUtil.getId(mContext, "mk_back_img"));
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
        webview = findViewById(MKResourceUtil.getId(mContext, "mk_real_info_wv"));
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setSupportZoom(false);
        webview.setWebViewClient(new WebViewClient());
        webview.setWebChromeClient(new WebChromeClient());
        // The bridge receives this activity and the WebView, and is added before loadUrl so the
        // first page load can use it.
        webview.addJavascriptInterface(new MDJsCenterWrapperApp(this, webview), MDJsCenterWrapperApp.jsClassName);

        HashMap<String, String> params = new HashMap<>();
        // A missing value falls back to "", so the page still opens for a user with nothing saved,
        // carrying empty uuid and token.
        params.put("uuid", (String) MKSharedPreferencesUtil.getParam(mContext, "uuid", ""));
        params.put("token", (String) MKSharedPreferencesUtil.getParam(mContext, "token", ""));
        // The login key is looked up in the SDK's params map each time this page opens. The URL is
        // HOSTNAME, then HTTP_AUTHNAME, then "?", then whatever makeRequest returns.
        String url = MKConstants.HOSTNAME + MKConstants.HTTP_AUTHNAME + "?"
            + MKHttpUtil.makeRequest(params, MKCommplatformSDK.getParamsMap().get(MKConstants.MK_LOGIN_KEY));
        MKLogger.i(TAG, "real name page: " + url);
        webview.loadUrl(url);
    }

    @Override
    protected void onResume() {
        // Skipped on API 26, where no orientation is requested. Elsewhere the SDK setting selects
        // sensor portrait or sensor landscape on every resume.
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

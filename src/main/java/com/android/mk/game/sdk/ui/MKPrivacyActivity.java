/*
 * Blocks the launch until the user accepts the agreement shown in a WebView. Agree stores a
 * preference flag, closes this page and reports init success. Disagree and the back key both push
 * MKPrivacyTipActivity on top, which either returns here or exits through the init listener.
 * Nothing in this class finishes the page except agree.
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
import android.widget.Button;

import com.android.mk.game.sdk.MKCommplatformSDK;
import com.android.mk.game.sdk.util.MKConstants;
import com.android.mk.game.sdk.util.MKLogger;
import com.android.mk.game.sdk.util.MKResourceUtil;
import com.android.mk.game.sdk.util.MKSharedPreferencesUtil;

/**
 * @type class
 * @description 首次启动的用户协议与隐私政策确认界面，地址由 intent extra "pri_url" 传入
 */
public class MKPrivacyActivity extends MKBaseActivity implements View.OnClickListener {

    private Context mContext;
    private WebView webview;
    private Button mk_privacy_agree_btn;
    private Button mk_privacy_disagree_btn;
    private String priUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MKResourceUtil.getLayout(this, "mk_privacy_activity"));
        mContext = this;
        // Null when the extra is absent, which initWebView treats the same as empty.
        priUrl = getIntent().getStringExtra("pri_url");

        mk_privacy_agree_btn = findViewById(MKResourceUtil.getId(mContext, "mk_privacy_agree_btn"));
        mk_privacy_disagree_btn = findViewById(MKResourceUtil.getId(mContext, "mk_privacy_disagree_btn"));
        // Both buttons share this activity as their listener; onClick tells them apart by id.
        mk_privacy_agree_btn.setOnClickListener(this);
        mk_privacy_disagree_btn.setOnClickListener(this);

        initWebView();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        webview = findViewById(MKResourceUtil.getId(mContext, "mk_privacy_mv"));
        // JavaScript runs, but no interface is added, so the page has no way to call into the SDK.
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setSupportZoom(false);
        webview.setWebViewClient(new WebViewClient());
        webview.setWebChromeClient(new WebChromeClient());
        // Without a policy address the page stays blank; the buttons still work.
        if (!TextUtils.isEmpty(priUrl)) {
            webview.loadUrl(priUrl);
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // Compared against each button's own id, so this works whatever value the resource lookup
        // returned.
        if (viewId == mk_privacy_agree_btn.getId()) {
            MKLogger.i(TAG, "privacy agreed");
            // Remembered, so showPrivacyActivity goes straight to initSuccess on later launches.
            MKSharedPreferencesUtil.setParam(mContext, "UserPolicyActivate", true);
            // Finishing comes first, so the page is already closing when initSuccess reports to
            // the game.
            finish();
            MKCommplatformSDK.getInstance().initSuccess();
        } else if (viewId == mk_privacy_disagree_btn.getId()) {
            // This page stays open under the tip, which can lead back to it.
            MKCommplatformSDK.getInstance().showPrivacyTipActivity();
        }
    }

    /**
     * super.onBackPressed is never called, so the back key cannot close this page.
     */
    @Override
    public void onBackPressed() {
        // Back is "disagree": the page stays under the tip, so the launch still ends in an init result.
        MKCommplatformSDK.getInstance().showPrivacyTipActivity();
    }

    @Override
    protected void onResume() {
        // API 26 is left with no requested orientation. Elsewhere the SDK's portrait setting
        // chooses between sensor portrait and sensor landscape on every resume.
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

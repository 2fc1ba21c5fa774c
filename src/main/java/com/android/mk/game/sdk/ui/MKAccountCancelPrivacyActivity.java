/*
 * Shows the account-cancellation agreement in a WebView and lets the user go on only after ticking
 * a checkbox image. The page address comes from the "delete_user_policy" preference. Each tap on
 * the checkbox flips isAgree, which drives the confirm button's enabled state, its background and
 * the checkbox drawable together. Confirm closes this screen and opens the identity-check screen
 * through the SDK singleton. Close and cancel only finish.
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
import android.widget.ImageView;

import com.android.mk.game.sdk.MKCommplatformSDK;
import com.android.mk.game.sdk.util.MKConstants;
import com.android.mk.game.sdk.util.MKResourceUtil;
import com.android.mk.game.sdk.util.MKSharedPreferencesUtil;

/**
 * @type class
 * @description 注销账号协议
 */
public class MKAccountCancelPrivacyActivity extends MKBaseActivity {

    private ImageView mk_close_img;
    private ImageView mk_cancel_checkbox_img;
    private Button btn_cancel;
    private Button btn_confirm;
    private Context mContext;
    /**
     * Starts false, so the first tap on the checkbox ticks it and enables confirm.
     */
    private Boolean isAgree = false;
    private WebView webview;
    private String cancelPriUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MKResourceUtil.getLayout(MKAccountCancelPrivacyActivity.this, "mk_account_cancel_privacy_activity"));
        mContext = this;

        findViews();
        // initWebView runs between findViews and setListeners and looks up its own view, so it
        // does not depend on the fields findViews sets.
        initWebView();
        setListeners();
    }

    private void findViews() {
        mk_close_img = findViewById(MKResourceUtil.getId(mContext, "mk_close_img"));
        mk_cancel_checkbox_img = findViewById(MKResourceUtil.getId(mContext, "mk_cancel_checkbox_img"));
        btn_cancel = findViewById(MKResourceUtil.getId(mContext, "btn_cancel"));
        btn_confirm = findViewById(MKResourceUtil.getId(mContext, "btn_confirm"));
    }

    private void setListeners() {
        mk_cancel_checkbox_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both branches change the flag, the button and the drawable together, so they
                // cannot drift apart.
                if (!isAgree) {
                    isAgree = true;
                    //设置确认按钮可用
                    btn_confirm.setEnabled(true);
                    btn_confirm.setBackgroundResource(MKResourceUtil.getDrawable("mk_editor_btn_shape"));
                    mk_cancel_checkbox_img.setImageResource(MKResourceUtil.getDrawable("mk_cancel_checkbox_click"));
                } else {
                    isAgree = false;
                    //设置确认按钮不可用
                    btn_confirm.setEnabled(false);
                    btn_confirm.setBackgroundResource(MKResourceUtil.getDrawable("mk_editor_grey_btn_shape"));
                    mk_cancel_checkbox_img.setImageResource(MKResourceUtil.getDrawable("mk_cancel_checkbox_unclick"));
                }
            }
        });

        //头部关闭
        mk_close_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MKAccountCancelPrivacyActivity.this.finish();
            }
        });

        //取消按钮
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MKAccountCancelPrivacyActivity.this.finish();
            }
        });

        //确认注销按钮
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish comes before the SDK call that opens the next screen, so this screen does
                // not stay on the back stack.
                MKAccountCancelPrivacyActivity.this.finish();
                MKCommplatformSDK.getInstance().goUserCenterCancelInfoActivity();
            }
        });
    }

    /**
     * @type method
     * @description 初始化webview
     */
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public void initWebView() {
        webview = findViewById(MKResourceUtil.getId(MKAccountCancelPrivacyActivity.this, "mk_cancel_mv"));
        // JavaScript is enabled for the loaded agreement page, and zoom is turned off.
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setSupportZoom(false);

        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webview.setWebViewClient(new WebViewClient());
        webview.setWebChromeClient(new WebChromeClient());
        cancelPriUrl = (String) MKSharedPreferencesUtil.getParam(mContext, "delete_user_policy", "");
        // When the preference is absent or empty, nothing is loaded and the WebView stays blank,
        // while the checkbox and buttons still work.
        if (!TextUtils.isEmpty(cancelPriUrl)) {
            webview.loadUrl(cancelPriUrl);
        }
    }

    @Override
    protected void onResume() {
        // Same orientation rule as the other cancellation screens: nothing is requested on API 26,
        // and any value other than SCREEN_PORTRAIT means landscape.
        if(Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            if (MKCommplatformSDK.getInstance().getScreenOrientation() != MKConstants.SCREEN_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
        }
        super.onResume();
    }
}

/*
 * Shows the privacy-policy page. It loads the URL stored under "user_policy" into a WebView with
 * JavaScript on and zoom off, and either back view closes the page. When no URL is stored, the
 * WebView stays blank; the user center hides its entry to this page in that case. onResume applies
 * the SDK's orientation setting, except on API 26.
 */
package com.android.mk.game.sdk.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.mk.game.sdk.MKCommplatformSDK;
import com.android.mk.game.sdk.http.web.MKJsExtend;
import com.android.mk.game.sdk.util.MKConstants;
import com.android.mk.game.sdk.util.MKResourceUtil;
import com.android.mk.game.sdk.util.MKSharedPreferencesUtil;

public class MKUserCenterPrivacyActivity extends MKBaseActivity{

	private Context mContext;
	private LinearLayout mk_back_ll;
	private ImageView mk_back_img;

	private WebView webview;
	private MKJsExtend js;
	private String startUrl;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MKResourceUtil.getLayout(this,
				"mk_user_center_privacy_activity"));
		mContext = this;
		Window window = getWindow();
		// Asks for dark status-bar icons, the same as the user center page.
		window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		// findViews must run first, because initWebView reads mContext, which is set just above.
		findViews();
		initWebView();
	}

	private void findViews() {
		mk_back_ll = findViewById(MKResourceUtil.getId(mContext,"mk_back_ll"));
		mk_back_img = findViewById(MKResourceUtil.getId(mContext,"mk_back_img"));

		mk_back_ll.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mk_back_img.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	public void initWebView() {
		webview = findViewById(MKResourceUtil.getId(this,"mk_privacy_mv"));

		WebSettings settings = webview.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(false);
		// With a WebViewClient set, links followed inside the policy page load in this WebView
		// instead of being handed to another app.
		webview.setWebViewClient(new WebViewClient());
		webview.setWebChromeClient(new WebChromeClient());
		startUrl = (String) MKSharedPreferencesUtil.getParam(mContext,"user_policy","");
		// An empty or missing preference leaves the WebView with nothing loaded, and no error is
		// shown.
		if(!TextUtils.isEmpty(startUrl)){
			webview.loadUrl(startUrl);
		}
	}

	@Override
	protected void onResume() {
		// Orientation is reapplied on each resume, skipped on API 26, before the base class
		// resumes.
		if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O){
			if (MKCommplatformSDK.getInstance().getScreenOrientation() == MKConstants.SCREEN_PORTRAIT){
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);   // 竖屏
			}else{
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);    // 横屏
			}
		}
		super.onResume();
	}

}

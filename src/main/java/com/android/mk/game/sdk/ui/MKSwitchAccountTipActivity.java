/*
 * Shows a one-button tip page about switching accounts, where the int extra "switch_account_tip"
 * picks both the message and what the button does. With 0, the button closes only the current page
 * through MKActivityManager. Any other value closes every page the manager tracks, then reports a
 * switch-login success to the SDK singleton with the uuid and displayName from shared preferences.
 * onResume applies the SDK's configured orientation before the base class resumes.
 */
package com.android.mk.game.sdk.ui;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.mk.game.sdk.MKCommplatformSDK;
import com.android.mk.game.sdk.util.MKActivityManager;
import com.android.mk.game.sdk.util.MKConstants;
import com.android.mk.game.sdk.util.MKResourceUtil;
import com.android.mk.game.sdk.util.MKSharedPreferencesUtil;

public class MKSwitchAccountTipActivity  extends MKBaseActivity  {

	private Context mContext;
	private Button mk_switch_account_tip_btn;
	private TextView mk_switch_account_text;
	private int tipType;	//tipType 0 只关闭当前页面, 其他值关闭全部页面并切换登录

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MKResourceUtil.getLayout(this,
				"mk_switch_account_tip_activity"));
		mContext = this;
		// A missing extra reads as 0, so a plain launch gets the close-only behaviour.
		tipType = getIntent().getIntExtra("switch_account_tip",0);
		mk_switch_account_tip_btn = findViewById(MKResourceUtil.getId(mContext, "mk_switch_account_tip_btn"));
		mk_switch_account_text = findViewById(MKResourceUtil.getId(mContext, "mk_switch_account_text"));
		// Only 1 and 0 set a message; any other value keeps the layout's default text but still
		// takes the close-all branch on click.
		if(tipType == 1){
			mk_switch_account_text.setText(getResources().getString(MKResourceUtil.getString(mContext, "mk_switch_account_tip_text1")));
		}else if(tipType == 0){
			mk_switch_account_text.setText(getResources().getString(MKResourceUtil.getString(mContext, "mk_switch_account_tip_text")));
		}

		mk_switch_account_tip_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(tipType == 0){
					MKActivityManager.getAppManager().finishActivity();
				}else{
					// Pages are closed before the switch callback runs. Missing uuid or
					// displayName are passed as empty strings.
					MKActivityManager.getAppManager().finishAllActivity();
					MKCommplatformSDK.getInstance().switchLoginSuccess((String) MKSharedPreferencesUtil.getParam(mContext,"uuid",""),(String) MKSharedPreferencesUtil.getParam(mContext,"displayName",""));
				}
			}
		});

	}

	@Override
	protected void onResume() {
		// Orientation is forced on every resume except on API 26 (Build.VERSION_CODES.O), where
		// the page keeps whatever orientation it has.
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

/*
 * Collects a name and an ID number and checks locally only that neither is empty before handing
 * them on. Close finishes the page without verifying. Confirm trims both fields, shows a toast for
 * the first empty one, and otherwise passes both to the SDK, at most once per quick-tap window.
 */
package com.android.mk.game.sdk.ui;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.mk.game.sdk.MKCommplatformSDK;
import com.android.mk.game.sdk.util.MKCommonUtil;
import com.android.mk.game.sdk.util.MKConstants;
import com.android.mk.game.sdk.util.MKResourceUtil;

/**
 * @type class
 * @description 实名认证界面：姓名与身份证号，确认后交给 goRealNameVerify
 */
public class MKUserRealNameActivity extends MKBaseActivity implements View.OnClickListener {

    private Context mContext;
    private ImageView mk_close_img;
    private EditText mk_real_name_et;
    private EditText mk_real_name_card_et;
    private Button btn_confirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MKResourceUtil.getLayout(this, "mk_user_real_name_activity"));
        mContext = this;
        mk_close_img = findViewById(MKResourceUtil.getId(mContext, "mk_close_img"));
        mk_real_name_et = findViewById(MKResourceUtil.getId(mContext, "mk_real_name_et"));
        mk_real_name_card_et = findViewById(MKResourceUtil.getId(mContext, "mk_real_name_card_et"));
        btn_confirm = findViewById(MKResourceUtil.getId(mContext, "btn_confirm"));
        // Close and confirm share this activity as their listener; the text fields have no
        // listener.
        mk_close_img.setOnClickListener(this);
        btn_confirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == mk_close_img.getId()) {
            finish();
        } else if (viewId == btn_confirm.getId()) {
            // Trimming makes a field of only spaces count as empty: "  " becomes "" and triggers
            // the hint toast.
            String realName = mk_real_name_et.getText().toString().trim();
            String realNameCard = mk_real_name_card_et.getText().toString().trim();
            // Checked in order, so with both fields empty only the name hint appears; the card
            // hint needs a non-empty name first.
            if (realName.length() == 0) {
                MKCommplatformSDK.getInstance().mkToast(mContext,
                    getResources().getString(MKResourceUtil.getString(mContext, "mk_real_name_hint"))).show();
                return;
            }
            if (realNameCard.length() == 0) {
                MKCommplatformSDK.getInstance().mkToast(mContext,
                    getResources().getString(MKResourceUtil.getString(mContext, "mk_real_name_card_hint"))).show();
                return;
            }
            // The server checks the values; a quick second tap must not send them twice. On
            // success goRealNameVerify closes every SDK page, this one included.
            if (!MKCommonUtil.isFastDoubleClick()) {
                MKCommplatformSDK.getInstance().goRealNameVerify(realName, realNameCard);
            }
        }
    }

    @Override
    protected void onResume() {
        // API 26 gets no orientation request. On every other version the SDK's portrait setting
        // picks sensor portrait, otherwise sensor landscape, each time the page resumes.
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

/*
 * Static notice page: the layout carries the message, nothing is loaded, and the close image is
 * the only control; it finishes the page.
 */
package com.android.mk.game.sdk.ui;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.android.mk.game.sdk.MKCommplatformSDK;
import com.android.mk.game.sdk.util.MKConstants;
import com.android.mk.game.sdk.util.MKResourceUtil;

/**
 * @type class
 * @description 没有往期问卷时的提示界面
 */
public class MKUserOldNoSurveyActivity extends MKBaseActivity {

    private Context mContext;
    private ImageView mk_close_img;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MKResourceUtil.getLayout(this, "mk_user_old_no_survey_activity"));
        mContext = this;
        mk_close_img = findViewById(MKResourceUtil.getId(mContext, "mk_close_img"));
        mk_close_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        // On API 26 no orientation is requested. On other versions each resume applies the SDK's
        // orientation, using the sensor variant, so either portrait or either landscape direction
        // is allowed.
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

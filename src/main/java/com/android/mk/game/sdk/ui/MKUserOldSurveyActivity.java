/*
 * Shows the past surveys with a close image. The activity hands the RecyclerView an adapter built
 * from the context alone, and that adapter reads its data from the SDK rather than from this page,
 * so no intent extra is read.
 */
package com.android.mk.game.sdk.ui;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.android.mk.game.sdk.MKCommplatformSDK;
import com.android.mk.game.sdk.adapter.MKUserOldSurveyRCVAdapter;
import com.android.mk.game.sdk.util.MKConstants;
import com.android.mk.game.sdk.util.MKResourceUtil;

/**
 * @type class
 * @description 往期问卷界面，列出 getOldSurveyList() 中已完成的问卷与其奖励
 */
public class MKUserOldSurveyActivity extends MKBaseActivity {

    private Context mContext;
    private ImageView mk_close_img;
    private RecyclerView mk_user_old_survey_rcv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MKResourceUtil.getLayout(this, "mk_user_old_survey_activity"));
        mContext = this;
        mk_close_img = findViewById(MKResourceUtil.getId(mContext, "mk_close_img"));
        // No LayoutManager is set in this class, so the RecyclerView relies on the layout file to
        // provide one.
        mk_user_old_survey_rcv = findViewById(MKResourceUtil.getId(mContext, "mk_user_old_survey_rcv"));
        mk_close_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing only finishes this page; the survey page that opened it stays
                // underneath.
                finish();
            }
        });
        // The SDK opens this page only after it has filled getOldSurveyList().
        mk_user_old_survey_rcv.setAdapter(new MKUserOldSurveyRCVAdapter(mContext));
    }

    @Override
    protected void onResume() {
        // On API 26 no orientation request is made. Otherwise each resume applies the SDK's
        // portrait or landscape choice using the sensor variant.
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

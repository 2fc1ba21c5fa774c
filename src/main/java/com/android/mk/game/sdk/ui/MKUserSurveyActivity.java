/*
 * Shows either the current survey list or a none notice, plus a text link that asks the SDK for
 * past surveys. Only an extra of exactly 1 combined with a non-null SDK survey list shows the
 * list. Any other value, or 1 with a null list, shows the notice. The adapter is kept in a field
 * so that onDestroy can reach its timers.
 */
package com.android.mk.game.sdk.ui;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.mk.game.sdk.MKCommplatformSDK;
import com.android.mk.game.sdk.adapter.MKUserSurveyRCVAdapter;
import com.android.mk.game.sdk.util.MKCommonUtil;
import com.android.mk.game.sdk.util.MKConstants;
import com.android.mk.game.sdk.util.MKResourceUtil;

/**
 * @type class
 * @description 问卷调查界面。extra "goUserSurvey" 为 1 时列出 getSurveyList() 的问卷，为 0 时显示暂无问卷
 */
public class MKUserSurveyActivity extends MKBaseActivity implements View.OnClickListener {

    private Context mContext;
    private ImageView mk_close_img;
    private TextView mk_user_survey_old_tv;
    private TextView mk_user_survey_none_tv;
    private RecyclerView mk_user_survey_rcv;
    /**
     * Only set when surveys are listed; its countdown timers are stopped in onDestroy.
     */
    private MKUserSurveyRCVAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MKResourceUtil.getLayout(this, "mk_user_survey_activity"));
        mContext = this;
        // A missing extra reads as 0, which shows the notice.
        int goUserSurvey = getIntent().getIntExtra("goUserSurvey", 0);

        mk_close_img = findViewById(MKResourceUtil.getId(mContext, "mk_close_img"));
        mk_user_survey_old_tv = findViewById(MKResourceUtil.getId(mContext, "mk_user_survey_old_tv"));
        mk_user_survey_none_tv = findViewById(MKResourceUtil.getId(mContext, "mk_user_survey_none_tv"));
        mk_user_survey_rcv = findViewById(MKResourceUtil.getId(mContext, "mk_user_survey_rcv"));
        mk_close_img.setOnClickListener(this);
        // Only the close image and the past-survey text get a listener; the notice text and the
        // list are not handled here.
        mk_user_survey_old_tv.setOnClickListener(this);

        // The adapter reads getSurveyList() itself, which is only filled when the value is 1.
        if (goUserSurvey == 1 && MKCommplatformSDK.getInstance().getSurveyList() != null) {
            adapter = new MKUserSurveyRCVAdapter(mContext);
            mk_user_survey_rcv.setAdapter(adapter);
            mk_user_survey_rcv.setVisibility(View.VISIBLE);
            mk_user_survey_none_tv.setVisibility(View.GONE);
        } else {
            mk_user_survey_rcv.setVisibility(View.GONE);
            mk_user_survey_none_tv.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == mk_close_img.getId()) {
            finish();
        } else if (viewId == mk_user_survey_old_tv.getId()) {
            // Opens MKUserOldSurveyActivity or MKUserOldNoSurveyActivity after a request.
            if (!MKCommonUtil.isFastDoubleClick()) {
                MKCommplatformSDK.getInstance().getUserOldSurvey();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Null when the notice was shown, since no adapter was created then.
        if (adapter != null) {
            // Cancelled here so no countdown keeps running after the page is gone.
            adapter.cancelAllTimers();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // On API 26 no orientation is requested. Otherwise the SDK's choice is re-applied on each
        // resume with the sensor variant of portrait or landscape.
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

/*
 * Appears over the privacy page after a refusal and offers two ways out: the back button finishes
 * only this tip and uncovers the policy page, while exit passes the choice to the game through the
 * init listener's exitAppCallBack. The back key is not overridden, so it simply closes the tip as
 * well.
 */
package com.android.mk.game.sdk.ui;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.android.mk.game.sdk.MKCommplatformSDK;
import com.android.mk.game.sdk.util.MKConstants;
import com.android.mk.game.sdk.util.MKResourceUtil;

/**
 * @type class
 * @description 拒绝隐私政策后的提示：返回查看协议，或退出游戏
 */
public class MKPrivacyTipActivity extends MKBaseActivity implements View.OnClickListener {

    private Context mContext;
    private Button mk_privacy_tip_back_btn;
    private Button mk_privacy_tip_exit_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MKResourceUtil.getLayout(this, "mk_privacy_tip_activity"));
        mContext = this;
        mk_privacy_tip_back_btn = findViewById(MKResourceUtil.getId(mContext, "mk_privacy_tip_back_btn"));
        mk_privacy_tip_exit_btn = findViewById(MKResourceUtil.getId(mContext, "mk_privacy_tip_exit_btn"));
        mk_privacy_tip_back_btn.setOnClickListener(this);
        mk_privacy_tip_exit_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == mk_privacy_tip_back_btn.getId()) {
            // The policy page is still open underneath.
            finish();
        } else if (viewId == mk_privacy_tip_exit_btn.getId()) {
            // Without an init listener, exit does nothing and the tip stays open. This class never
            // ends the app itself; the game's exitAppCallBack decides.
            if (MKCommplatformSDK.getInstance().getOnInitListener() != null) {
                MKCommplatformSDK.getInstance().getOnInitListener().exitAppCallBack();
            }
        }
    }

    @Override
    protected void onResume() {
        // Re-applied on each resume, so the SDK's current portrait or landscape choice holds after
        // returning from the game. API 26 is skipped and keeps no requested orientation.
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

/*
 * Shows a confirm/cancel prompt before a tourist (guest) account switches accounts. The cancel
 * field is bound to view id mk_exit_game_btn and only closes this page. The confirm field is bound
 * to mk_go_verify_btn; it closes this page and asks the SDK singleton to open the switch-account
 * page. onResume applies the SDK's configured orientation, except on API 26.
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

public class MKSwitchAccountTouristTipActivity extends MKBaseActivity {
    private Context mContext;
    private Button mk_switch_account_cancel;
    private Button mk_switch_account_confirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MKResourceUtil.getLayout(this, "mk_switch_account_tourist_tip_activity"));
        mContext = this;
        // The fields are bound to these ids as written, so a layout change must keep
        // "mk_exit_game_btn" and "mk_go_verify_btn".
        mk_switch_account_cancel = findViewById(MKResourceUtil.getId(mContext, "mk_exit_game_btn"));
        mk_switch_account_confirm = findViewById(MKResourceUtil.getId(mContext, "mk_go_verify_btn"));

        mk_switch_account_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mk_switch_account_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finish() only schedules this page to close, so the switch-account page is opened
                // from a page that is still finishing.
                finish();
                MKCommplatformSDK.getInstance().goSwitchAccountActivity();
            }
        });
    }

    @Override
    protected void onResume() {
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

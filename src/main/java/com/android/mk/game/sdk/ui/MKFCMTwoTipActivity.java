/*
 * Shows a two-button tip, where one button opens goNameAuthActivity and the other cancels or
 * exits, chosen by the "mk_fcm_type" and "mk_fcm_state" extras, both defaulting to 0. Only two
 * combinations are handled: type 0 with state 0, and any non-zero type with state 1. Each sets the
 * text and both labels in onCreate and is matched again in both click handlers. Any other
 * combination keeps the layout's default text and leaves both buttons without effect.
 */
package com.android.mk.game.sdk.ui;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.mk.game.sdk.MKCommplatformSDK;
import com.android.mk.game.sdk.util.MKConstants;
import com.android.mk.game.sdk.util.MKResourceUtil;

public class MKFCMTwoTipActivity extends MKBaseActivity {
    private TextView mk_context_tv;
    private Button mk_exit_game_btn, mk_go_verify_btn;
    private Context mContext;
    private int type, tipType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MKResourceUtil.getLayout(this, "mk_fcm_two_activity"));
        mContext = this;
        type = getIntent().getIntExtra("mk_fcm_type", 0);
        tipType = getIntent().getIntExtra("mk_fcm_state", 0);
        mk_exit_game_btn =
            findViewById(MKResourceUtil.getId(mContext, "mk_exit_game_btn"));
        mk_go_verify_btn =
            findViewById(MKResourceUtil.getId(mContext, "mk_go_verify_btn"));
        mk_context_tv = findViewById(MKResourceUtil.getId(mContext, "mk_context_tv"));
        // The type 0 case labels the second button with a cancel string and it just finishes; the
        // other case labels it as exit and it calls exitAppCallBack.
        if (type == 0) {
            if (tipType == 0) {
                mk_context_tv.setText(getResources().getString(
                    MKResourceUtil.getString(mContext, "mk_fcm_text_8")));
                mk_go_verify_btn.setText(getResources().getString(
                    MKResourceUtil.getString(mContext, "mk_fcm_go_verify")));
                mk_exit_game_btn.setText(getResources().getString(
                    MKResourceUtil.getString(mContext, "mk_fcm_tip_pay_cancel")));
            }
        } else {
            if (tipType == 1) {
                mk_context_tv.setText(getResources().getString(
                    MKResourceUtil.getString(mContext, "mk_fcm_text_6")));
                mk_go_verify_btn.setText(getResources().getString(
                    MKResourceUtil.getString(mContext, "mk_fcm_go_verify")));
                mk_exit_game_btn.setText(getResources().getString(
                    MKResourceUtil.getString(mContext, "mk_exit_game")));
            }
        }
        mk_exit_game_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 0 with state 0 closes the tip; otherwise only state 1 calls the init
                // listener's exitAppCallBack, and this activity is not finished.
                if (type == 0) {
                    if (tipType == 0) {
                        finish();
                    }
                } else {
                    if (tipType == 1) {
                        MKCommplatformSDK.getInstance().getOnInitListener().exitAppCallBack();
                    }
                }
            }
        });

        mk_go_verify_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both handled combinations open the name-auth screen the same way, and this
                // activity is not finished here.
                if (type == 0) {
                    if (tipType == 0) {
                        MKCommplatformSDK.getInstance().goNameAuthActivity(mContext);
                    }
                } else {
                    if (tipType == 1) {
                        MKCommplatformSDK.getInstance().goNameAuthActivity(mContext);
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        // Orientation follows the SDK setting except on API 26, and it is requested before the
        // superclass resume.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            if (MKCommplatformSDK.getInstance().getScreenOrientation() == MKConstants.SCREEN_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
        }
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        // Back sends the task to the background and consumes the key, so this tip cannot be
        // dismissed with back.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(true);
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }
}

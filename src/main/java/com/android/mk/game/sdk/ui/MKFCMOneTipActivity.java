/*
 * Shows a one-button tip whose text and button action depend on the "mk_fcm_type" and
 * "mk_fcm_state" intent extras, both defaulting to 0, with "fcm_tip_msg" giving the text in state
 * 0. onCreate fills in the text and label and hides mk_fcm_one_ll in each handled case. The click
 * handler repeats the same branches to choose between opening goNameAuthActivity, calling the init
 * listener's exitAppCallBack, or finishing. The back key never closes the tip.
 */
package com.android.mk.game.sdk.ui;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.mk.game.sdk.MKCommplatformSDK;
import com.android.mk.game.sdk.util.MKConstants;
import com.android.mk.game.sdk.util.MKResourceUtil;

public class MKFCMOneTipActivity extends MKBaseActivity {
    private LinearLayout mk_fcm_one_ll;
    private TextView mk_fcm_one_tv;
    private Button mk_btn;

    private Context mContext;

    private int type, tipType;
    private String fcm_tip_msg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MKResourceUtil.getLayout(this, "mk_fcm_one_activity"));
        mContext = this;
        type = getIntent().getIntExtra("mk_fcm_type", 0);
        tipType = getIntent().getIntExtra("mk_fcm_state", 0);
        fcm_tip_msg = getIntent().getStringExtra("fcm_tip_msg");
        mk_btn = findViewById(MKResourceUtil.getId(mContext, "mk_btn"));
        mk_fcm_one_tv = findViewById(MKResourceUtil.getId(mContext, "mk_fcm_one_tv"));
        mk_fcm_one_ll = findViewById(MKResourceUtil.getId(mContext, "mk_fcm_one_ll"));
        // With type 1, states 5, 0 and 1 each set their own text and label; any other state keeps
        // the layout's defaults, and the button then does nothing. With any other type only state
        // 0 is filled in, yet the button always finishes.
        if (type == 1) {
            if (tipType == 5) {
                mk_fcm_one_tv.setText(getResources().getString(
                    MKResourceUtil.getString(mContext, "mk_fcm_text_5")));
                mk_btn.setText(getResources().getString(
                    MKResourceUtil.getString(mContext, "mk_fcm_go_verify")));
                mk_fcm_one_ll.setVisibility(View.GONE);
            } else if (tipType == 0) {
                mk_fcm_one_tv.setText(fcm_tip_msg);
                mk_btn.setText(getResources().getString(
                    MKResourceUtil.getString(mContext, "mk_fcm_tip_btn")));
                mk_fcm_one_ll.setVisibility(View.GONE);
            } else if (tipType == 1) {
                mk_fcm_one_tv.setText(getResources().getString(
                    MKResourceUtil.getString(mContext, "mk_fcm_text_3")));
                mk_btn.setText(getResources().getString(
                    MKResourceUtil.getString(mContext, "mk_fcm_tip_btn")));
                mk_fcm_one_ll.setVisibility(View.GONE);
            }
        } else {
            if (tipType == 0) {
                mk_fcm_one_tv.setText(fcm_tip_msg);
                mk_btn.setText(getResources().getString(
                    MKResourceUtil.getString(mContext, "mk_fcm_tip_btn")));
                mk_fcm_one_ll.setVisibility(View.GONE);
            }
        }

        mk_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (type == 1) {
                    if (tipType == 5) {
                        // hide() runs before goNameAuthActivity, and no finish() is called, so
                        // this activity is not finished here.
                        hide();
                        MKCommplatformSDK.getInstance().goNameAuthActivity(mContext);
                    } else if (tipType == 0 || tipType == 1) {
                        // For type 1 with state 0 or 1, the tip stays open and leaving is handed
                        // to the init listener's exitAppCallBack.
                        MKCommplatformSDK.getInstance().getOnInitListener().exitAppCallBack();
                    }
                } else {
                    finish();
                }
            }
        });

    }

    @Override
    protected void onResume() {
        // The requested orientation follows the SDK setting on every Android version except API
        // 26, where it is left alone, and it is set before super.onResume().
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
        // Back moves the whole task to the background and returns true, so the key never closes
        // this tip; other keys get the default handling.
        boolean ret = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(true);
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }
}

/*
 * Second confirmation screen before account cancellation. The close icon and the cancel button
 * just finish it, while confirm finishes it and asks the SDK singleton to open the cancellation
 * completion screen. onResume locks the orientation to the SDK's portrait or landscape setting
 * before the base resume runs. On API 26 the request is skipped.
 */
package com.android.mk.game.sdk.ui;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.android.mk.game.sdk.MKCommplatformSDK;
import com.android.mk.game.sdk.util.MKConstants;
import com.android.mk.game.sdk.util.MKResourceUtil;

public class MKAccountCancelAgainTipActivity extends MKBaseActivity {

    private Context mContext;

    private ImageView mk_close_img;
    private Button btn_cancel;
    private Button btn_confirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MKResourceUtil.getLayout(MKAccountCancelAgainTipActivity.this,"mk_account_cancel_again_tip_activity"));
        // mContext must be set before findViews, which resolves view ids through it.
        mContext = this;

        findViews();
        setListeners();

    }

    private void findViews() {
        // Ids are looked up by name at run time, so the layout must define these three names;
        // otherwise findViewById returns null and setListeners fails.
        mk_close_img = findViewById(MKResourceUtil.getId(mContext,"mk_close_img"));
        btn_cancel = findViewById(MKResourceUtil.getId(mContext,"btn_cancel"));
        btn_confirm = findViewById(MKResourceUtil.getId(mContext,"btn_confirm"));

    }

    private void setListeners() {
        mk_close_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MKAccountCancelAgainTipActivity.this.finish();
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MKAccountCancelAgainTipActivity.this.finish();
            }
        });
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish only schedules the close, so the SDK call below still runs.
                MKAccountCancelAgainTipActivity.this.finish();
                //跳转注销页面
                MKCommplatformSDK.getInstance().goAccountCancelCompleteActivity();
            }
        });
    }


    @Override
    protected void onResume() {
        // 锁定屏幕方向
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            // Android 8.0 (SDK 26) 不设置屏幕方向
        } else {
            // Any orientation value other than portrait selects sensor landscape, which still lets
            // the device flip between the two landscape sides.
            if (MKCommplatformSDK.getInstance().getScreenOrientation() == MKConstants.SCREEN_PORTRAIT) {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);// 竖过来
            } else {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);// 横过来
            }
        }

        super.onResume();
    }
}

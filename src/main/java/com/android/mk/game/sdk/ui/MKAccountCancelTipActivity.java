/*
 * Final cancellation step. On creation it asks the server for the account's remaining retention
 * time, and when data.status is 1 it counts that time down in a TextView as HH:MM:SS. Confirm
 * posts the delete request. Both requests carry the uuid and token from preferences. A delete
 * reply with error 0 shows the completion tip, calls refreshUI(2) on the user-centre listener if
 * one is registered, and closes the screen. When the countdown ends, the SDK's init listener, if
 * set, gets exitAppCallBack; onDestroy cancels the timer.
 */
package com.android.mk.game.sdk.ui;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.mk.game.sdk.MKCommplatformSDK;
import com.android.mk.game.sdk.http.MKLoadingHandler;
import com.android.mk.game.sdk.http.api.MKAccountCancelDeleteMethod;
import com.android.mk.game.sdk.http.api.MKAccountCancelTimeMethod;
import com.android.mk.game.sdk.util.MKConstants;
import com.android.mk.game.sdk.util.MKLogger;
import com.android.mk.game.sdk.util.MKResourceUtil;
import com.android.mk.game.sdk.util.MKSharedPreferencesUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @type class
 * @description 注销账号提示界面
 */
public class MKAccountCancelTipActivity extends MKBaseActivity {

    private ImageView mk_close_img;
    private Button btn_cancel;
    private Button btn_confirm;
    private TextView mk_cancel_time_tv;
    /**
     * Stays null unless a time reply arrives with status 1, which is why onDestroy checks it
     * before cancelling.
     */
    private CountDownTimer countDownTimer;

    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MKResourceUtil.getLayout(MKAccountCancelTipActivity.this, "mk_account_cancel_tip_activity"));
        mContext = this;

        findViews();

        setListeners();

        // The time request starts after the listeners are attached, so confirm can be tapped
        // before the countdown appears.
        getAccountCancelTime();
    }

    private void findViews() {
        mk_close_img = findViewById(MKResourceUtil.getId(mContext, "mk_close_img"));
        btn_cancel = findViewById(MKResourceUtil.getId(mContext, "btn_cancel"));
        btn_confirm = findViewById(MKResourceUtil.getId(mContext, "btn_confirm"));
        mk_cancel_time_tv = findViewById(MKResourceUtil.getId(mContext, "mk_cancel_time_tv"));
    }

    private void setListeners() {
        mk_close_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MKAccountCancelTipActivity.this.finish();
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MKAccountCancelTipActivity.this.finish();
            }
        });

        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accountCancelDelete();
            }
        });
    }

    //注销账号提交
    private void accountCancelDelete() {
        MKAccountCancelDeleteMethod method = new MKAccountCancelDeleteMethod();
        method.uuid = (String) MKSharedPreferencesUtil.getParam(mContext, "uuid",
                "");
        method.token = (String) MKSharedPreferencesUtil.getParam(mContext, "token",
                "");

        method.post(new MKLoadingHandler(MKAccountCancelTipActivity.this) {

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                MKLogger.i(MKBaseActivity.TAG, "accountCancelDelete:" + content);

                try {
                    JSONObject jo = new JSONObject(content);
                    if (jo != null) {
                        // optInt returns 0 when "error" is absent. A nonzero error leaves the
                        // screen open with no message, and a parse error reaches the empty catch
                        // below without any feedback.
                        if (jo.optInt("error") == 0) {
                            MKCommplatformSDK.getInstance().mkToast(mContext, mContext.getResources().getString(MKResourceUtil.getString(mContext, "mk_account_cancel_delete_complete_tip"))).show();
                            // The refresh listener is optional and is called only when registered.
                            if (MKCommplatformSDK.getInstance().getOnRefreshUserCenterUIListener() != null) {
                                MKCommplatformSDK.getInstance().getOnRefreshUserCenterUIListener().refreshUI(2);
                            }
                            MKAccountCancelTipActivity.this.finish();
                        }
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
                MKCommplatformSDK
                        .getInstance()
                        .mkToast(
                                MKAccountCancelTipActivity.this,
                                mContext.getResources().getString(MKResourceUtil.getString(mContext, "mk_network_error")))
                        .show();
            }
        });
    }

    //获取账号保留时间
    private void getAccountCancelTime() {
        MKAccountCancelTimeMethod method = new MKAccountCancelTimeMethod();
        method.uuid = (String) MKSharedPreferencesUtil.getParam(mContext, "uuid",
                "");
        method.token = (String) MKSharedPreferencesUtil.getParam(mContext, "token",
                "");

        method.post(new MKLoadingHandler(MKAccountCancelTipActivity.this) {

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                MKLogger.i(MKBaseActivity.TAG, "getAccountCancelTime:" + content);

                try {
                    JSONObject jo = new JSONObject(content);
                    if (jo != null) {
                        // getInt and getLong throw when "status" or "time" is missing. That lands
                        // in the empty catch, so no countdown starts and the text view keeps its
                        // layout text.
                        if (jo.optInt("error") == 0) {
                            JSONObject joData = jo.optJSONObject("data");
                            if (joData != null) {
                                if (joData.getInt("status") == 1) {
                                    countdownTime(joData.getLong("time"));
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
                MKCommplatformSDK
                        .getInstance()
                        .mkToast(
                                MKAccountCancelTipActivity.this,
                                mContext.getResources().getString(MKResourceUtil.getString(mContext, "mk_network_error")))
                        .show();
            }
        });
    }

    //账号保留时间倒计时，结束后通知退出应用
    private void countdownTime(long time) {
        // time is in seconds and is converted to milliseconds, with a tick every 1000 ms. For
        // example, 3725 becomes 3725000 ms, and the first tick gives hour 1, minute 2, second 5,
        // shown as "01:02:05".
        countDownTimer = new CountDownTimer(time * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Hours are not wrapped at 24: 90000 seconds shows "25:00:00". Padding adds only
                // one zero, so 100 or more hours print as three digits.
                int hour = (int) (millisUntilFinished / 1000 / 3600);
                int minute = (int) (millisUntilFinished / 1000 % 3600 / 60);
                // "% 3600 % 60" leaves the same value as "% 60", the seconds within the current
                // minute.
                int second = (int) (millisUntilFinished / 1000 % 3600 % 60);
                StringBuffer sBuffer = new StringBuffer();
                String hourStr = hour + "";
                if(hour < 10) {
                    hourStr = "0" + hour;
                }
                sBuffer.append(hourStr).append(":");
                String minuteStr = minute + "";
                if(minute < 10) {
                    minuteStr = "0" + minute;
                }
                sBuffer.append(minuteStr).append(":");
                String secondStr = second + "";
                if(second < 10) {
                    secondStr = "0" + second;
                }
                sBuffer.append(secondStr);
                mk_cancel_time_tv.setText(sBuffer.toString());
            }

            @Override
            public void onFinish() {
                // The exit callback is called only if an init listener has been registered with
                // the SDK.
                if (MKCommplatformSDK.getInstance().getOnInitListener() != null) {
                    MKCommplatformSDK.getInstance().getOnInitListener().exitAppCallBack();
                }
            }
        };
        countDownTimer.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops onTick from writing to a destroyed view and keeps onFinish from calling
        // exitAppCallBack after the screen has been closed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    protected void onResume() {
        if(Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            // Same rule as the other screens: 0 means portrait and
            // any other value means landscape, with API 26 skipped.
            if (MKCommplatformSDK.getInstance().getScreenOrientation() == MKConstants.SCREEN_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
        }
        super.onResume();
    }
}

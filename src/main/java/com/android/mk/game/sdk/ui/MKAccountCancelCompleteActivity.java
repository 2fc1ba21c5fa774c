/*
 * Screen shown once account cancellation is confirmed. onCreate posts the completion request with
 * the uuid, token, real name and id card kept in shared preferences, then fills the role text with
 * the application time and remaining days in red. The cancel button posts a delete request that,
 * on error 0, toasts and closes. The confirm button asks the server for the remaining cancellation
 * time, stores it under account_cancel_time, tells the SDK's user center listener to refresh and,
 * in most outcomes, closes. Every request goes through an MKLoadingHandler bound to this activity.
 */
package com.android.mk.game.sdk.ui;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.mk.game.sdk.MKCommplatformSDK;
import com.android.mk.game.sdk.http.MKLoadingHandler;
import com.android.mk.game.sdk.http.api.MKAccountCancelCompleteMethod;
import com.android.mk.game.sdk.http.api.MKAccountCancelDeleteMethod;
import com.android.mk.game.sdk.http.api.MKAccountCancelTimeMethod;
import com.android.mk.game.sdk.util.MKConstants;
import com.android.mk.game.sdk.util.MKLogger;
import com.android.mk.game.sdk.util.MKResourceUtil;
import com.android.mk.game.sdk.util.MKSharedPreferencesUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class MKAccountCancelCompleteActivity extends MKBaseActivity {

    private Context mContext;
    private ImageView mk_close_img;
    private Button btn_cancel;
    private Button btn_confirm;
    private TextView mk_account_cancel_role_tv;

    /**
     * Fallback stored under account_cancel_time when the server gives no usable time: 3 * 24 *
     * 3600 - 10 = 259190, ten short of three days in seconds.
     */
    private  int account_cancel_time = 3 * 24 * 3600 - 10;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MKResourceUtil.getLayout(MKAccountCancelCompleteActivity.this,"mk_account_cancel_complete_activity"));
        // Assigned before findViews, setListeners and the request, all of which resolve resources
        // and preferences through it.
        mContext = this;

        // findViews and setListeners run before the request, so the role text view exists by the
        // time accountCancelComplete's reply sets it.
        findViews();
        setListeners();
        accountCancelComplete();

    }

    private void findViews() {
        mk_close_img = findViewById(MKResourceUtil.getId(mContext,"mk_close_img"));
        btn_cancel = findViewById(MKResourceUtil.getId(mContext,"btn_cancel"));
        btn_confirm = findViewById(MKResourceUtil.getId(mContext,"btn_confirm"));
        mk_account_cancel_role_tv = findViewById(MKResourceUtil.getId(mContext,"mk_account_cancel_role_tv"));
    }

    private void setListeners() {
        mk_close_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MKAccountCancelCompleteActivity.this.finish();
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel here does not just close: it posts the delete request, and the screen
                // closes only when that succeeds.
                accountCancelDelete();
            }
        });
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getAccountCancelTime();
            }
        });
    }


    /**
     * 账号注销删除
     */
    private void accountCancelDelete() {
        MKAccountCancelDeleteMethod method = new MKAccountCancelDeleteMethod();

        // uuid and token come from shared preferences, falling back to empty strings when absent.
        method.uuid = (String) MKSharedPreferencesUtil.getParam(mContext, "uuid","");
        method.token = (String) MKSharedPreferencesUtil.getParam(mContext, "token","");


        method.post(new MKLoadingHandler(MKAccountCancelCompleteActivity.this) {
            @Override
            public void onSuccess(String content) {

                super.onSuccess(content);

                MKLogger.i(TAG, "getAccountCancelTime:" + content);

                JSONObject jo;
                // An unparseable reply returns silently and leaves the screen open with no toast;
                // a reply whose error is not 0 does the same.
                try {
                    jo = new JSONObject(content);
                } catch (JSONException e) {
                    return;
                }

                // Only error 0 counts as success, and the toast text comes from
                // mk_account_cancel_delete_complete_tip.
                if (jo != null && jo.optInt("error") == 0) {
                    //弹出提示信息
                    MKCommplatformSDK.getInstance().mkToast(mContext, mContext.getResources().getString(MKResourceUtil.getString(MKAccountCancelCompleteActivity.this,"mk_account_cancel_delete_complete_tip"))).show();
                    MKAccountCancelCompleteActivity.this.finish();

                }
            }

            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
                // A network failure only toasts, and the screen stays open.
                MKCommplatformSDK.getInstance().mkToast(mContext, mContext.getResources().getString(MKResourceUtil.getString(MKAccountCancelCompleteActivity.this,"mk_network_error"))).show();
            }
        });
    }

    /**
     * 查询注销剩余时间
     */
    private void getAccountCancelTime() {
        // Every outcome closes the screen, writes account_cancel_time and calls refreshUI(1) when
        // a refresh listener is set, except a data object whose status is not 1. Only status 1
        // stores the server's time instead of the fallback.
        MKAccountCancelTimeMethod method = new MKAccountCancelTimeMethod();

        method.uuid = (String) MKSharedPreferencesUtil.getParam(mContext, "uuid","");
        method.token = (String) MKSharedPreferencesUtil.getParam(mContext, "token","");


        method.post(new MKLoadingHandler(MKAccountCancelCompleteActivity.this) {
            @Override
            public void onSuccess(String content) {

                super.onSuccess(content);

                MKLogger.i(TAG, "getAccountCancelTime:" + content);

                JSONObject jo;
                try {
                    jo = new JSONObject(content);

                    if (jo != null) {
                        // A non-zero error code stores the 259190 default in place of any
                        // previously stored time.
                        if (jo.optInt("error") != 0) {
                            // finish only schedules the close, so the preference write and
                            // listener call after it still run with this activity's context.
                            MKAccountCancelCompleteActivity.this.finish();

                            MKSharedPreferencesUtil.setParam(mContext, "account_cancel_time", account_cancel_time);
                            if (MKCommplatformSDK.getInstance().getOnRefreshUserCenterUIListener() != null){
                                MKCommplatformSDK.getInstance().getOnRefreshUserCenterUIListener().refreshUI(1);
                            }
                            return;
                        }

                        JSONObject joData  =  jo.optJSONObject("data");
                        if (joData == null) {
                            MKAccountCancelCompleteActivity.this.finish();

                            MKSharedPreferencesUtil.setParam(mContext, "account_cancel_time", account_cancel_time);
                            if (MKCommplatformSDK.getInstance().getOnRefreshUserCenterUIListener() != null){
                                MKCommplatformSDK.getInstance().getOnRefreshUserCenterUIListener().refreshUI(1);
                            }
                            return;
                        }
                        // getInt throws JSONException when status or time is missing or not a
                        // number, which lands in the catch below and stores the fallback.
                        int status=joData.getInt("status");
                        // With status 2, for example, nothing is stored, no refresh is sent and
                        // the screen stays open.
                        if (status == 1) {
                            int time = joData.getInt("time");

                            // Stored as an int exactly as sent, replacing any previous value.
                            MKSharedPreferencesUtil.setParam(mContext, "account_cancel_time", time);
                            if (MKCommplatformSDK.getInstance().getOnRefreshUserCenterUIListener() != null){
                                MKCommplatformSDK.getInstance().getOnRefreshUserCenterUIListener().refreshUI(1);
                            }

                            MKAccountCancelCompleteActivity.this.finish();
                        }

                    }
                } catch (JSONException e) {
                    // A JSON failure is treated like an error reply: the screen closes, the 259190
                    // fallback is stored and a refresh is sent.
                    MKAccountCancelCompleteActivity.this.finish();

                    MKSharedPreferencesUtil.setParam(mContext, "account_cancel_time", account_cancel_time);
                    if (MKCommplatformSDK.getInstance().getOnRefreshUserCenterUIListener() != null){
                        MKCommplatformSDK.getInstance().getOnRefreshUserCenterUIListener().refreshUI(1);
                    }
                }
            }

            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
                // A network failure takes the same fallback path as an error reply, unlike the
                // delete request, which only toasts.
                MKAccountCancelCompleteActivity.this.finish();

                MKSharedPreferencesUtil.setParam(mContext, "account_cancel_time", account_cancel_time);
                if (MKCommplatformSDK.getInstance().getOnRefreshUserCenterUIListener() != null){
                    MKCommplatformSDK.getInstance().getOnRefreshUserCenterUIListener().refreshUI(1);
                }
            }
        });
    }




    /**
     * 账号注销完成
     */
    private void accountCancelComplete() {
        MKAccountCancelCompleteMethod method = new MKAccountCancelCompleteMethod();

        method.uuid = (String) MKSharedPreferencesUtil.getParam(mContext, "uuid","");
        method.token = (String) MKSharedPreferencesUtil.getParam(mContext, "token","");
        // realname and idcard come from the mk_real_name and mk_real_name_card preferences, and
        // each falls back to an empty string.
        method.realname = (String) MKSharedPreferencesUtil.getParam(mContext, "mk_real_name","");
        method.idcard = (String) MKSharedPreferencesUtil.getParam(mContext, "mk_real_name_card","");

        method.post(new MKLoadingHandler(MKAccountCancelCompleteActivity.this) {
            @Override
            public void onSuccess(String content) {

                super.onSuccess(content);

                MKLogger.i(TAG, "accountCancelComplete:" + content);

                JSONObject jo;
                // An unparseable reply or a non-zero error leaves the role text as the layout set
                // it, with no toast.
                try {
                    jo = new JSONObject(content);
                } catch (JSONException e) {
                    return;
                }

                try {
                    if (jo != null && jo.optInt("error") == 0) {
                        JSONObject joData  =  jo.optJSONObject("data");
                        if (joData != null) {
                            //角色注销
                            String createTime = joData.getString("create_time");
                            // getString and getInt throw when create_time or off_day is missing,
                            // and the empty catch below then leaves the text unchanged.
                            int offDay = joData.getInt("off_day");

                            // 拼接注销提示文本，申请时间与剩余天数标红
                            String beforeTimeText = mContext.getResources().getString(MKResourceUtil.getString(MKAccountCancelCompleteActivity.this,"mk_account_cancel_complete_tv1"));
                            String beforeDaysText = mContext.getResources().getString(MKResourceUtil.getString(MKAccountCancelCompleteActivity.this,"mk_account_cancel_complete_tv2"));
                            String afterDaysText = mContext.getResources().getString(MKResourceUtil.getString(MKAccountCancelCompleteActivity.this,"mk_account_cancel_complete_tv3"));
                            String closingText = mContext.getResources().getString(MKResourceUtil.getString(MKAccountCancelCompleteActivity.this,"mk_account_cancel_complete_tv4"));

                            StringBuffer sBuffer = new StringBuffer();
                            // The text runs tv1, create time, tv2, off day, tv3, tv4, and the span
                            // offsets below are sums of these piece lengths, so they rely on that
                            // order.
                            sBuffer.append(beforeTimeText).append(createTime).append(beforeDaysText).append(offDay).append(afterDaysText).append(closingText);

                            SpannableStringBuilder style = new SpannableStringBuilder(sBuffer.toString());
                            //设置文字颜色
                            style.setSpan(new ForegroundColorSpan(Color.RED), beforeTimeText.length(), beforeTimeText.length() + createTime.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                            // Take tv1 of 4 chars, a create_time of 10, tv2 of 3, off_day 7 and
                            // tv3 of 2. The first span then covers [4, 14) and this one [17, 20),
                            // so tv3 turns red along with the day count while tv4 stays plain.
                            style.setSpan(new ForegroundColorSpan(Color.RED), beforeTimeText.length() + createTime.length() + beforeDaysText.length(), beforeTimeText.length() + createTime.length() + beforeDaysText.length() + String.valueOf(offDay).length() + afterDaysText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                            mk_account_cancel_role_tv.setText(style);
                        }

                    }
                } catch (JSONException e) {

                }


            }

            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
                // A failure only toasts mk_network_error, and the screen stays open showing the
                // layout's default text.
                MKCommplatformSDK.getInstance().mkToast(mContext,mContext.getResources().getString(MKResourceUtil.getString(MKAccountCancelCompleteActivity.this,"mk_network_error"))).show();
            }
        });
    }


    @Override
    protected void onResume() {
        // 锁定屏幕方向
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            // Android 8.0 (SDK 26) 不设置屏幕方向
        } else {
            // As on the tip screen, the request is made before super.onResume, and any setting
            // other than portrait gets sensor landscape.
            if (MKCommplatformSDK.getInstance().getScreenOrientation() == MKConstants.SCREEN_PORTRAIT) {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);// 竖过来
            } else {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);// 横过来
            }
        }

        super.onResume();
    }
}

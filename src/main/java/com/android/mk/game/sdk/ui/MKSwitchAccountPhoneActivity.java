/*
 * Runs the phone-number switch-account screen: the user enters a number, requests a verification
 * code, types it in and submits. Weixin and QQ icons appear as alternatives when their open state
 * is 1. The get-code tap validates the number and posts MKMobileSendMethod; a success reply starts
 * a 60-second countdown on the code label, driven by a Handler and a self-reposting Runnable that
 * onDestroy removes. Submitting a non-empty code finishes the screen and passes the number and
 * code to goThreadPhoneLogin with switch_type 1. The weixin and QQ paths match the account-switch
 * screen: callbacks registered on MKCommplatformSDK in onCreate feed goThreadLogin, and QQ results
 * return through onActivityResult.
 */
package com.android.mk.game.sdk.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.mk.game.sdk.MKCommplatformSDK;
import com.android.mk.game.sdk.api.MKQQBaseUiListener;
import com.android.mk.game.sdk.api.OnMKQQLoginSuccessListener;
import com.android.mk.game.sdk.api.OnMKWXLoginSuccessListener;
import com.android.mk.game.sdk.http.MKLoadingHandler;
import com.android.mk.game.sdk.http.api.MKMobileSendMethod;
import com.android.mk.game.sdk.util.MKCommonUtil;
import com.android.mk.game.sdk.util.MKConstants;
import com.android.mk.game.sdk.util.MKLogger;
import com.android.mk.game.sdk.util.MKResourceUtil;
import com.android.mk.game.sdk.util.MKSharedPreferencesUtil;
import com.tencent.connect.common.Constants;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import org.json.JSONException;
import org.json.JSONObject;

/*
 *  手机登录
 */
public class MKSwitchAccountPhoneActivity extends MKBaseActivity implements View.OnClickListener {

    private Context mContext;
    private LinearLayout mk_close_ll;
    private ImageView mk_close_img;
    private TextView mk_title;
    private ImageView mk_qq;
    private ImageView mk_weixin;

    private EditText mk_account_bind_phone_et;
    private EditText mk_account_bind_code_et;
    private TextView mk_account_bind_code_tv;
    private Button mk_account_bind_phone_bt;

    /**
     * Refreshed from the number field at the start of every click, so mobileSend and the submit
     * branch always use the field's current text.
     */
    private String phoneNumber;
    /**
     * Read only when the submit button is tapped, just before the empty check.
     */
    private String phoneCode;

    private TextView mk_account_bind_phone_other_tv;

    private MKLoadingDialog mkLoadingDialog;

    /**
     * Set once in onCreate; weixinEvent shows a not-installed toast instead of sending the auth
     * request when this is false.
     */
    private boolean isWXInstalled = true;
    private String WX_APP_ID;//APPID
    private IWXAPI iwxapi;

    private Tencent mTencent;
    /**
     * Stays null until the first QQ tap builds it in qqEvent; onActivityResult passes it to the
     * Tencent SDK.
     */
    private IUiListener iUiListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (MKCommplatformSDK.getInstance().getScreenOrientation() == MKConstants.SCREEN_PORTRAIT) {
            setContentView(MKResourceUtil.getLayout(this, "mk_account_bind_phone_activity"));
        } else {
            setContentView(MKResourceUtil.getLayout(this, "mk_account_bind_phone_activity_landscape"));
        }

        mContext = this;
        WX_APP_ID = MKCommplatformSDK.getInstance().getWeixinAppID();
        iwxapi = WXAPIFactory.createWXAPI(this, WX_APP_ID, true);
        iwxapi.registerApp(WX_APP_ID);

        if (!iwxapi.isWXAppInstalled()) {
            isWXInstalled = false;
        }

        findViews();
        setListeners();
        mkLoadingDialog = new MKLoadingDialog(mContext);

        // Weixin result callbacks: success hands only the auth code to goThreadLogin. Fail
        // dismisses the dialog and reports switchLoginFail; cancel only dismisses the dialog.
        MKCommplatformSDK.getInstance().setOnMKWXLoginSuccessListener(new OnMKWXLoginSuccessListener() {
            @Override
            public void wxLoginSuccess(String code) {
                MKCommplatformSDK.getInstance().goThreadLogin(MKSwitchAccountPhoneActivity.this, "", "", code, 4);
            }

            @Override
            public void wxLoginFail() {
                mkLoadingDialog.dismiss();
                MKCommplatformSDK.getInstance().switchLoginFail("");
            }

            @Override
            public void wxLoginCancel() {
                mkLoadingDialog.dismiss();
            }
        });

        MKCommplatformSDK.getInstance().setOnMKQQLoginSuccessListener(new OnMKQQLoginSuccessListener() {//QQ 登录监听事件
            @Override
            public void qqLoginSuccess(Object response) {

                // The response is cast straight to JSONObject. A missing "ret" reads as 0 through
                // optInt and so takes the success branch, where absent fields come back as "".
                JSONObject jo = (JSONObject) response;
                MKLogger.d(TAG, "qqLoginSuccess=" + jo.optString("msg"));
                int ret = jo.optInt("ret");
                if (ret != 0) {
                    mkLoadingDialog.dismiss();
                    MKCommplatformSDK.getInstance().switchLoginFail("");
                } else {
                    String access_token = jo.optString("access_token");
                    String openid = jo.optString("openid");

                    // QQ success passes openid and access token with a blank code, the mirror of
                    // the weixin call above.
                    MKCommplatformSDK.getInstance().goThreadLogin(MKSwitchAccountPhoneActivity.this, openid, access_token, "", 5);
                }
            }


            @Override
            public void qqLoginFail() {
                mkLoadingDialog.dismiss();
                MKCommplatformSDK.getInstance().switchLoginFail("");
            }

            @Override
            public void qqLoginCancel() {
                mkLoadingDialog.dismiss();
            }
        });

    }

    private void findViews() {
        mk_close_ll = findViewById(MKResourceUtil.getId(mContext, "mk_close_ll"));
        mk_close_img = findViewById(MKResourceUtil.getId(mContext, "mk_close_img"));
        mk_title = findViewById(MKResourceUtil.getId(mContext, "mk_title"));
        mk_title.setText(getResources().getString(MKResourceUtil.getString(mContext, "mk_user_center_switch_text")));
        mk_qq = findViewById(MKResourceUtil.getId(mContext, "mk_qq"));
        mk_weixin = findViewById(MKResourceUtil.getId(mContext, "mk_weixin"));

        mk_account_bind_phone_et = findViewById(MKResourceUtil.getId(mContext, "mk_account_bind_phone_et"));
        mk_account_bind_code_et = findViewById(MKResourceUtil.getId(mContext, "mk_account_bind_code_et"));
        mk_account_bind_code_tv = findViewById(MKResourceUtil.getId(mContext, "mk_account_bind_code_tv"));
        mk_account_bind_phone_bt = findViewById(MKResourceUtil.getId(mContext, "mk_account_bind_phone_bt"));
        //账号登陆
        mk_account_bind_phone_other_tv = findViewById(MKResourceUtil.getId(mContext, "mk_account_bind_phone_other_tv"));
        mk_account_bind_phone_other_tv.setText(getResources().getString(MKResourceUtil.getString(mContext, "mk_account_login_text")));
        mk_account_bind_phone_bt.setText(getResources().getString(MKResourceUtil.getString(mContext, "mk_account_switch_btn")));

        // 其他登录方式相关控制
        if (MKCommplatformSDK.getInstance().getQqOpenState() != 1) {
            // On this screen a closed option hides only its icon, since there is no surrounding
            // row to hide.
            mk_qq.setVisibility(View.GONE);
        }
        if (MKCommplatformSDK.getInstance().getWeixinOpenState() != 1) {
            mk_weixin.setVisibility(View.GONE);
        }
    }

    private void setListeners() {
        mk_qq.setOnClickListener(this);
        mk_weixin.setOnClickListener(this);
        mk_close_ll.setOnClickListener(this);
        mk_close_img.setOnClickListener(this);
        // The code label and submit button are the phone-flow targets; both of their onClick
        // branches apply the isFastDoubleClick guard.
        mk_account_bind_code_tv.setOnClickListener(this);
        mk_account_bind_phone_bt.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Read before dispatch, so even close, QQ or weixin taps update phoneNumber.
        phoneNumber = mk_account_bind_phone_et.getText().toString();
        int viewID = v.getId();

        if (viewID == mk_close_img.getId() || viewID == mk_close_ll.getId()) {// 关闭
            finish();
        } else if (viewID == mk_qq.getId()) {
            MKSharedPreferencesUtil.setParam(mContext, "switch_type", 3);
            qqEvent();
        } else if (viewID == mk_weixin.getId()) {
            MKSharedPreferencesUtil.setParam(mContext, "switch_type", 2);
            weixinEvent();
        } else if (viewID == mk_account_bind_code_tv.getId()) {// 获取验证码
            if (!MKCommonUtil.isFastDoubleClick()) {
                // Empty input gets its own toast and returns before judgePhoneNumber, which would
                // otherwise show the format-error toast instead.
                if (phoneNumber == null || phoneNumber.length() == 0) {
                    MKCommplatformSDK.getInstance().mkToast(mContext, mContext.getResources().getString(MKResourceUtil.getString(mContext, "mk_edit_phone_number_tip"))).show();
                    return;
                }
                if (judgePhoneNumber(phoneNumber)) {
                    // The label is not disabled at this point; it becomes disabled on the first
                    // countdown tick after a success reply.
                    mobileSend();// 验证码发送
                }
            }
        } else if (viewID == mk_account_bind_phone_bt.getId()) {
            if (!MKCommonUtil.isFastDoubleClick()) {
                phoneCode = mk_account_bind_code_et.getText().toString();
                // Only emptiness is checked here; nothing checks the code's length or format
                // before the login request.
                if (phoneCode == null || phoneCode.length() == 0) {
                    MKCommplatformSDK.getInstance().mkToast(mContext, mContext.getResources().getString(MKResourceUtil.getString(mContext, "mk_edit_phone_code_tip"))).show();
                    return;
                }

                // The screen is finished before the login starts; switch_type 1 matches the value
                // the account-switch screen stores for its phone choice.
                finish();
                MKSharedPreferencesUtil.setParam(mContext, "switch_type", 1);
                MKCommplatformSDK.getInstance().goThreadPhoneLogin(this, phoneNumber, phoneCode);
            }
        }
    }

    private void weixinEvent() {
        if (!MKCommonUtil.isFastDoubleClick()) {
            if (!isWXInstalled) {
                MKCommplatformSDK.getInstance().mkToast(mContext, mContext.getApplicationContext().getResources().getString(MKResourceUtil.getString(mContext, "mk_weixin_no_install"))).show();
            } else {
                mkLoadingDialog.show();
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "@123";
                iwxapi.sendReq(req);
            }
        }
    }

    private void qqEvent() {
        if (!MKCommonUtil.isFastDoubleClick()) {
            mkLoadingDialog.show();
            mTencent = Tencent.createInstance(MKCommplatformSDK.getInstance().getQqAppID(), mContext);
            iUiListener = new MKQQBaseUiListener(mContext);
            mTencent.login(this, "all", iUiListener);
        }
    }

    // 发送验证码
    private void mobileSend() {
        MKMobileSendMethod sendMethod = new MKMobileSendMethod();
        sendMethod.mobile = phoneNumber;
        // The type is fixed at "1". uuid and token come from shared preferences, falling back to
        // the given defaults when absent.
        sendMethod.type = "1";
        sendMethod.uuid = (String) MKSharedPreferencesUtil.getParam(mContext, "uuid", "");
        sendMethod.token = (String) MKSharedPreferencesUtil.getParam(mContext, "token", "");
        // MKLoadingHandler is built with this activity; onSuccess runs the superclass first, then
        // parses the reply.
        sendMethod.post(new MKLoadingHandler(this) {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                MKSwitchAccountPhoneActivity.this.parseGetCodeData(content);
            }

            @Override
            public void onFailure(Throwable error) {
                MKCommplatformSDK.getInstance().mkToast(MKSwitchAccountPhoneActivity.this.mContext, MKSwitchAccountPhoneActivity.this.getResources().getString(MKResourceUtil.getString(MKSwitchAccountPhoneActivity.this.mContext, "mk_network_error"))).show();
                // Re-enabling the label after a network failure lets the user ask for a code again
                // straight away.
                mk_account_bind_code_tv.setEnabled(true);
                super.onFailure(error);
            }
        });
    }

    private void parseGetCodeData(String content) {

        // A reply that is not valid JSON leaves jo null and only re-enables the label. An "error"
        // other than 0 shows the server's "msg" and re-enables it. An error of 0, or no error key
        // since optInt defaults to 0, starts the countdown and shows a success toast.
        JSONObject jo = null;
        try {
            jo = new JSONObject(content);
        } catch (JSONException e) {
            e.printStackTrace();
            mk_account_bind_code_tv.setEnabled(true);
        }
        if (jo != null) {
            if (jo.optInt("error") != 0) {
                MKCommplatformSDK.getInstance().mkToast(mContext, jo.optString("msg")).show();
                mk_account_bind_code_tv.setEnabled(true);
            } else {
                // Posting with zero delay runs the first tick at once, so the label reads 59S
                // right after the reply.
                handler.postDelayed(runnable, 0);
                MKCommplatformSDK.getInstance().mkToast(mContext, getResources().getString(MKResourceUtil.getString(mContext, "sendcode_success"))).show();
            }
        }
    }

    /**
     * 验证码倒计时
     */
    private int secondsLeft = 60;
    /**
     * Created while the activity is constructed on the main thread, so the ticks run there and may
     * update the label.
     */
    private Handler handler = new Handler();
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Starting at 60, each tick while the count is above 1 decrements it and reposts after
            // 1000 ms. The label shows 59 at the first tick and reaches 1 about 58 s later. The
            // next tick sees 1, restores the label text, re-enables it and resets the count to 60
            // for the next request.
            if (secondsLeft > 1) {
                secondsLeft--;
                mk_account_bind_code_tv.setText(secondsLeft + "S重新获取");
                mk_account_bind_code_tv.setTextSize(12);
                mk_account_bind_code_tv.setEnabled(false);
                handler.postDelayed(this, 1000);
            } else {
                mk_account_bind_code_tv.setText(getResources().getString(MKResourceUtil
                        .getString(mContext, "mk_phone_login_code_tv")));
                mk_account_bind_code_tv.setEnabled(true);
                secondsLeft = 60;
                // Clears any queued copy of the runnable; this tick does not repost, so the
                // countdown ends here.
                handler.removeCallbacks(runnable);
            }
        }
    };

    /**
     * vlidate format
     */
    private boolean judgePhoneNumber(String phoneNumber) {
        // The pattern must match the whole string: a 1 followed by exactly ten digits, 11 digits
        // in all. For example, 12345678901 passes, while 1234567890 (ten digits) or 22345678901
        // fails and shows the format-error toast.
        String phoneNumberRegex = "[1]\\d{10}";

        if (TextUtils.isEmpty(phoneNumber) || !phoneNumber.matches(phoneNumberRegex)) {
            MKCommplatformSDK.getInstance().mkToast(mContext, mContext.getResources().getString(MKResourceUtil.getString(mContext, "mk_phone_number_type_error"))).show();
            return false;
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        // Drops a countdown tick still queued, so it no longer updates this screen's views.
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the two QQ request codes are forwarded to the Tencent SDK with the listener from
        // the latest qqEvent; every result still reaches super afterwards.
        if (requestCode == Constants.REQUEST_LOGIN || requestCode == Constants.REQUEST_APPBAR) {
            Tencent.onActivityResultData(requestCode, resultCode, data, iUiListener);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}

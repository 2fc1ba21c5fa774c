/*
 * Binds an extra sign-in method to the current account: by phone number plus SMS code, by WeChat,
 * or by QQ. Clicks on the screen start each flow. WeChat and QQ results come back through
 * listeners registered on the shared SDK instance in onCreate; these close the loading dialog and
 * hand the code or token to goThreadBind. The phone path sends a code through MKMobileSendMethod
 * and then calls goThreadPhoneBind. Each path records its choice under "switch_type" in shared
 * preferences before it starts, and after a code is sent a Handler-driven countdown keeps the
 * get-code button disabled.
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

public class MKBindAccountPhoneActivity extends MKBaseActivity implements View.OnClickListener {

    private LinearLayout mk_close_ll;
    private ImageView mk_close_img;
    private TextView mk_title;
    private ImageView mk_qq;
    private ImageView mk_weixin;
    private EditText mk_account_bind_phone_et;
    private EditText mk_account_bind_code_et;
    private TextView mk_account_bind_code_tv;
    private Button mk_account_bind_phone_bt;

    private Context mContext;
    private IWXAPI iwxapi;
    private Tencent mTencent;
    private MKLoadingDialog mkLoadingDialog;
    private String WX_APP_ID;
    private IUiListener iUiListener;

    private String phoneNumber, phoneCode;
    /**
     * Set once in onCreate from IWXAPI.isWXAppInstalled(); weixinEvent reads it to show a toast
     * instead of sending the WeChat request.
     */
    private boolean isWXInstalled = true;

    /**
     * Seconds for the get-code countdown. The runnable decrements it before each display, so the
     * label runs from 59 down to 1, and it is reset to 60 when the countdown ends so the next send
     * starts fresh.
     */
    private int secondsLeft = 60;
    /**
     * Handler() binds to the Looper of the thread that constructs the activity, which is the main
     * thread, so countdown ticks run there and may update views.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is picked once from the SDK's configured orientation, so the portrait and
        // landscape layout files must declare the same view ids for findViews to work.
        if (MKCommplatformSDK.getInstance().getScreenOrientation() == MKConstants.SCREEN_PORTRAIT) {
            setContentView(MKResourceUtil.getLayout(this, "mk_account_bind_phone_activity"));
        } else {
            setContentView(MKResourceUtil.getLayout(this, "mk_account_bind_phone_activity_landscape"));
        }
        this.mContext = this;
        WX_APP_ID = MKCommplatformSDK.getInstance().getWeixinAppID();
        // The app is registered with WeChat here, before weixinEvent can send any SendAuth
        // request.
        iwxapi = WXAPIFactory.createWXAPI(this, WX_APP_ID, true);
        iwxapi.registerApp(WX_APP_ID);
        if (!iwxapi.isWXAppInstalled()) {
            isWXInstalled = false;
        }
        findViews();
        setListeners();
        mkLoadingDialog = new MKLoadingDialog(mContext);

        // WeChat results arrive through this listener, and each outcome dismisses the loading
        // dialog that weixinEvent showed.
        MKCommplatformSDK.getInstance().setOnMKWXLoginSuccessListener(new OnMKWXLoginSuccessListener() {

            @Override
            public void wxLoginSuccess(String code) {
                mkLoadingDialog.dismiss();
                // On success the WeChat code goes in as the second argument, with an empty first
                // argument and the number 4; the QQ path below passes its token first instead,
                // with 5.
                MKCommplatformSDK.getInstance().goThreadBind("", code, 4);
            }

            @Override
            public void wxLoginFail() {
                mkLoadingDialog.dismiss();
                MKCommplatformSDK.getInstance().bindAccountFail("");
            }

            @Override
            public void wxLoginCancel() {
                // Cancel only closes the dialog and reports no failure, so the user stays on this
                // screen and can try again.
                mkLoadingDialog.dismiss();
            }
        });

        MKCommplatformSDK.getInstance().setOnMKQQLoginSuccessListener(new OnMKQQLoginSuccessListener() {

            @Override
            public void qqLoginSuccess(Object response) {
                // The response is cast straight to JSONObject. A "ret" other than 0 counts as a
                // failed login; optInt gives 0 when the key is absent, so that case goes on to
                // bind with "access_token", or with an empty string if that key is absent too.
                JSONObject jo = (JSONObject) response;
                MKLogger.d(TAG, "qqLoginSuccess=" + jo.optString("msg"));
                int ret = jo.optInt("ret");
                mkLoadingDialog.dismiss();
                if (ret != 0) {
                    MKCommplatformSDK.getInstance().bindAccountFail("");
                } else {
                    String access_token = jo.optString("access_token");
                    MKCommplatformSDK.getInstance().goThreadBind(access_token, "", 5);
                }
            }

            @Override
            public void qqLoginFail() {
                mkLoadingDialog.dismiss();
                MKCommplatformSDK.getInstance().bindAccountFail("");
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
        mk_title.setText(getResources().getString(MKResourceUtil.getString(mContext, "mk_bind_account_title")));
        mk_qq = findViewById(MKResourceUtil.getId(mContext, "mk_qq"));
        mk_weixin = findViewById(MKResourceUtil.getId(mContext, "mk_weixin"));
        mk_account_bind_phone_et =
                findViewById(MKResourceUtil.getId(mContext, "mk_account_bind_phone_et"));
        mk_account_bind_code_et =
                findViewById(MKResourceUtil.getId(mContext, "mk_account_bind_code_et"));
        mk_account_bind_code_tv =
                findViewById(MKResourceUtil.getId(mContext, "mk_account_bind_code_tv"));
        mk_account_bind_phone_bt =
                findViewById(MKResourceUtil.getId(mContext, "mk_account_bind_phone_bt"));

        // Each third-party icon stays visible only when its open state is exactly 1; any other
        // value removes it from the layout.
        if (MKCommplatformSDK.getInstance().getQqOpenState() != 1) {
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
        mk_account_bind_code_tv.setOnClickListener(this);
        mk_account_bind_phone_bt.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The number is reread on every click, so the bind button submits whatever is in the field
        // at that moment.
        phoneNumber = mk_account_bind_phone_et.getText().toString();
        int viewID = v.getId();
        if (viewID == mk_close_img.getId() || viewID == mk_close_ll.getId()) {
            finish();
        } else if (viewID == mk_qq.getId()) {
            // switch_type is written before each flow starts: 3 for QQ, 2 for WeChat and, further
            // down, 1 for phone.
            MKSharedPreferencesUtil.setParam(mContext, "switch_type", 3);
            qqEvent();
        } else if (viewID == mk_weixin.getId()) {
            MKSharedPreferencesUtil.setParam(mContext, "switch_type", 2);
            weixinEvent();
        } else if (viewID == mk_account_bind_code_tv.getId()) {
            // The tap is ignored when MKCommonUtil.isFastDoubleClick() returns true. An empty
            // number gets a prompt toast, and a non-empty one must pass judgePhoneNumber, which
            // shows its own error toast when it fails.
            if (!MKCommonUtil.isFastDoubleClick()) {
                if (phoneNumber == null || phoneNumber.length() == 0) {
                    MKCommplatformSDK
                        .getInstance()
                        .mkToast(
                            mContext,
                            mContext.getResources().getString(
                                MKResourceUtil.getString(mContext, "mk_edit_phone_number_tip"))).show();
                } else if (judgePhoneNumber(phoneNumber)) {
                    mobileSend();
                }
            }
        } else if (viewID == mk_account_bind_phone_bt.getId()) {
            if (!MKCommonUtil.isFastDoubleClick()) {
                phoneCode = mk_account_bind_code_et.getText().toString();
                // Only the code's emptiness is checked here; the phone number is not checked again
                // before goThreadPhoneBind.
                if (phoneCode == null || phoneCode.length() == 0) {
                    MKCommplatformSDK
                        .getInstance()
                        .mkToast(
                            mContext,
                            mContext.getResources().getString(
                                MKResourceUtil.getString(mContext, "mk_edit_phone_code_tip"))).show();
                } else {
                    MKSharedPreferencesUtil.setParam(mContext, "switch_type", 1);
                    MKCommplatformSDK.getInstance().goThreadPhoneBind(this, phoneNumber, phoneCode);
                }
            }
        }
    }

    /**
     * Shows a toast and stops if WeChat was not found at startup. Otherwise it shows the loading
     * dialog, which stays up until the WeChat listener set in onCreate fires.
     */
    private void weixinEvent() {
        if (!MKCommonUtil.isFastDoubleClick()) {
            if (!isWXInstalled) {
                MKCommplatformSDK
                    .getInstance()
                    .mkToast(
                        mContext,
                        mContext.getApplicationContext().getResources()
                            .getString(MKResourceUtil.getString(mContext, "mk_weixin_no_install"))).show();
                return;
            }
            mkLoadingDialog.show();
            SendAuth.Req req = new SendAuth.Req();
            // Requests the user-info scope, and the state string is sent exactly as written.
            req.scope = "snsapi_userinfo";
            req.state = "@123";
            iwxapi.sendReq(req);
        }
    }

    /**
     * Creates a new Tencent instance and listener on each tap. iUiListener is kept in a field
     * because onActivityResult must pass this same listener to Tencent.onActivityResultData.
     */
    private void qqEvent() {
        if (!MKCommonUtil.isFastDoubleClick()) {
            mkLoadingDialog.show();
            mTencent =
                Tencent.createInstance(MKCommplatformSDK.getInstance().getQqAppID(), mContext);
            iUiListener = new MKQQBaseUiListener(mContext);
            mTencent.login(this, "all", iUiListener);
        }
    }

    /**
     * Requests an SMS code for phoneNumber with type "2" and the uuid and token saved in shared
     * preferences, each defaulting to an empty string when absent.
     */
    private void mobileSend() {
        MKMobileSendMethod m = new MKMobileSendMethod();
        m.mobile = phoneNumber;
        m.type = "2";
        m.uuid = (String) MKSharedPreferencesUtil.getParam(mContext, "uuid", "");
        m.token = (String) MKSharedPreferencesUtil.getParam(mContext, "token", "");
        m.post(new MKLoadingHandler(this) {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                parseGetCodeData(content);
            }

            // On a network failure the get-code button is re-enabled so the user can request
            // again.
            @Override
            public void onFailure(Throwable error) {
                MKCommplatformSDK
                    .getInstance()
                    .mkToast(
                        MKBindAccountPhoneActivity.this.mContext,
                        getResources().getString(
                            MKResourceUtil.getString(MKBindAccountPhoneActivity.this.mContext,
                                "mk_network_error"))).show();
                mk_account_bind_code_tv.setEnabled(true);
                super.onFailure(error);
            }
        });
    }

    /**
     * Expects JSON with an "error" field, where 0 means the code was sent. A parse failure or a
     * non-zero error re-enables the button, and the non-zero case also shows the server's "msg".
     */
    private void parseGetCodeData(String content) {
        JSONObject jo = null;
        try {
            jo = new JSONObject(content);
        } catch (JSONException e) {
            e.printStackTrace();
            mk_account_bind_code_tv.setEnabled(true);
        }
        if (jo != null) {
            int error = jo.optInt("error");
            if (error != 0) {
                MKCommplatformSDK.getInstance().mkToast(mContext, jo.optString("msg")).show();
                mk_account_bind_code_tv.setEnabled(true);
            } else {
                // Posting with zero delay runs the first countdown tick at once, which disables
                // the button and shows 59.
                handler.postDelayed(runnable, 0);
                MKCommplatformSDK
                    .getInstance()
                    .mkToast(
                        mContext,
                        getResources().getString(
                            MKResourceUtil.getString(mContext, "sendcode_success"))).show();
            }
        }
    }

    private boolean judgePhoneNumber(String phoneNumber) {
        // String.matches must cover the whole input, so only exactly 11 digits starting with 1
        // pass. For example, "12345678901" passes, while "1234567890" (10 digits) and
        // "02345678901" fail.
        String phoneNumberRegex = "[1]\\d{10}";
        if (!TextUtils.isEmpty(phoneNumber) && phoneNumber.matches(phoneNumberRegex)) {
            return true;
        } else {
            MKCommplatformSDK.getInstance()
                .mkToast(
                    mContext,
                    mContext.getResources().getString(
                        MKResourceUtil.getString(mContext, "mk_phone_number_type_error"))).show();
            return false;
        }
    }

    // Counts down once per second before a new verification code may be requested.
    Runnable runnable = new Runnable() {
        // While secondsLeft is above 1, each tick decrements it, shows the new value, keeps the
        // button disabled and reposts itself after 1000 ms. Once it reaches 1, the next tick
        // restores the label, re-enables the button and resets it to 60. Starting from 60, this
        // shows 59 through 1 over about 59 seconds.
        @Override
        public void run() {
            if (secondsLeft > 1) {
                secondsLeft--;
                mk_account_bind_code_tv.setText(secondsLeft + "S重新获取");
                mk_account_bind_code_tv.setTextSize(12);
                mk_account_bind_code_tv.setEnabled(false);
                handler.postDelayed(this, 1000);
            } else {
                mk_account_bind_code_tv.setText(getResources().getString(
                    MKResourceUtil.getString(mContext, "mk_phone_login_code_tv")));
                mk_account_bind_code_tv.setEnabled(true);
                secondsLeft = 60;
                handler.removeCallbacks(runnable);
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Drops a countdown tick still queued, so it no longer updates this screen's views.
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the QQ login and app-bar request codes are forwarded to the Tencent SDK, which
        // reports the result through the iUiListener set in qqEvent.
        if (requestCode == Constants.REQUEST_LOGIN || requestCode == Constants.REQUEST_APPBAR) {
            Tencent.onActivityResultData(requestCode, resultCode, data, iUiListener);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}

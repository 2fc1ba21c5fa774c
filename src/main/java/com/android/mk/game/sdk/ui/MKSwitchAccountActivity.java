/*
 * Presents the account-switch screen with up to three sign-in choices (phone, weixin, QQ), each
 * shown only when the SDK singleton reports its open state as 1. onCreate picks a portrait or
 * landscape layout and registers the weixin API. It also installs callbacks on MKCommplatformSDK
 * that turn a weixin code, or a QQ openid and access token, into a goThreadLogin call, or dismiss
 * the loading dialog on failure or cancel. A click stores the chosen method under the
 * "switch_type" preference (1 phone, 2 weixin, 3 QQ) and starts that flow. QQ results come back
 * through onActivityResult into the Tencent SDK, using the listener created in qqEvent.
 */
package com.android.mk.game.sdk.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.mk.game.sdk.MKCommplatformSDK;
import com.android.mk.game.sdk.api.MKQQBaseUiListener;
import com.android.mk.game.sdk.api.OnMKQQLoginSuccessListener;
import com.android.mk.game.sdk.api.OnMKWXLoginSuccessListener;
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

import org.json.JSONObject;

public class MKSwitchAccountActivity extends MKBaseActivity implements View.OnClickListener {

    private Context mContext;

    private LinearLayout mk_close_ll;
    private ImageView mk_close_img;
    private TextView mk_title;
    private TextView mk_context;
    private ImageView mk_phone;
    private ImageView mk_qq;
    private ImageView mk_weixin;

    private LinearLayout mk_phone_ll;
    private LinearLayout mk_qq_ll;
    private LinearLayout mk_weixin_ll;

    private TextView mk_phone_tv;
    private TextView mk_qq_tv;
    private TextView mk_weixin_tv;

    private MKLoadingDialog mkLoadingDialog;
    /**
     * Set once in onCreate from the weixin API; weixinEvent checks it and shows a not-installed
     * toast instead of sending an auth request.
     */
    private boolean isWXInstalled = true;
    private String WX_APP_ID;//APPID
    private IWXAPI iwxapi;

    private Tencent mTencent;
    /**
     * Created fresh on each QQ attempt in qqEvent and passed to Tencent.onActivityResultData in
     * onActivityResult; it stays null until the first QQ tap.
     */
    private IUiListener iUiListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout choice reads the same getScreenOrientation value that onResume later uses to
        // lock the orientation, so the two stay consistent.
        if (MKCommplatformSDK.getInstance().getScreenOrientation() == MKConstants.SCREEN_PORTRAIT) {
            setContentView(MKResourceUtil.getLayout(this, "mk_account_bind_activity"));
        } else {
            setContentView(MKResourceUtil.getLayout(this, "mk_account_bind_activity_landscape"));
        }
        mContext = this;
        WX_APP_ID = MKCommplatformSDK.getInstance().getWeixinAppID();
        // The API is created with the configured app id and registered before any tap, so
        // weixinEvent can send its auth request directly.
        iwxapi = WXAPIFactory.createWXAPI(this, WX_APP_ID, true);
        iwxapi.registerApp(WX_APP_ID);

        if (!iwxapi.isWXAppInstalled()) {
            isWXInstalled = false;
        }

        findViews();
        setListeners();
        MKCommplatformSDK.getInstance().setLoginInvalidIn(false);
        mkLoadingDialog = new MKLoadingDialog(mContext);

        // Weixin result callbacks: success passes only the auth code to goThreadLogin, with openid
        // and token blank. Fail and cancel both dismiss the loading dialog, but only fail reports
        // switchLoginFail.
        MKCommplatformSDK.getInstance().setOnMKWXLoginSuccessListener(new OnMKWXLoginSuccessListener() {
            @Override
            public void wxLoginSuccess(String code) {
                MKCommplatformSDK.getInstance().goThreadLogin(MKSwitchAccountActivity.this, "", "", code, 4);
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

                // The response is cast straight to JSONObject. optInt returns 0 when "ret" is
                // missing, so such a response takes the success branch, where optString gives ""
                // for an absent openid or access_token.
                JSONObject jo = (JSONObject) response;
                MKLogger.d(TAG, "qqLoginSuccess=" + jo.optString("msg"));
                int ret = jo.optInt("ret");
                if (ret != 0) {
                    mkLoadingDialog.dismiss();
                    MKCommplatformSDK.getInstance().switchLoginFail("");
                } else {
                    String access_token = jo.optString("access_token");
                    String openid = jo.optString("openid");

                    // QQ success passes openid and access token with a blank code, the reverse of
                    // the weixin path above.
                    MKCommplatformSDK.getInstance().goThreadLogin(MKSwitchAccountActivity.this, openid, access_token, "", 5);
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

        mk_context = findViewById(MKResourceUtil.getId(mContext, "mk_context"));
        mk_context.setText(getResources().getString(MKResourceUtil.getString(mContext, "mk_switch_account_text")));

        mk_phone = findViewById(MKResourceUtil.getId(mContext, "mk_phone"));
        mk_qq = findViewById(MKResourceUtil.getId(mContext, "mk_qq"));
        mk_weixin = findViewById(MKResourceUtil.getId(mContext, "mk_weixin"));

        mk_phone_ll = findViewById(MKResourceUtil.getId(mContext, "mk_phone_ll"));
        mk_qq_ll = findViewById(MKResourceUtil.getId(mContext, "mk_qq_ll"));
        mk_weixin_ll = findViewById(MKResourceUtil.getId(mContext, "mk_weixin_ll"));

        mk_phone_tv = findViewById(MKResourceUtil.getId(mContext, "mk_phone_tv"));
        mk_qq_tv = findViewById(MKResourceUtil.getId(mContext, "mk_qq_tv"));
        mk_weixin_tv = findViewById(MKResourceUtil.getId(mContext, "mk_weixin_tv"));

        // 其他登录方式相关控制
        if (MKCommplatformSDK.getInstance().getPhoneOpenState() != 1) {
            // Any open state other than 1, for example 0, removes the whole row, so its icon,
            // label and row tap targets all disappear together.
            mk_phone_ll.setVisibility(View.GONE);
        }
        if (MKCommplatformSDK.getInstance().getWeixinOpenState() != 1) {
            mk_weixin_ll.setVisibility(View.GONE);
        }
        if (MKCommplatformSDK.getInstance().getQqOpenState() != 1) {
            mk_qq_ll.setVisibility(View.GONE);
        }
    }

    private void setListeners() {
        // Each option registers its row, icon and label, so a tap anywhere on it reaches onClick;
        // the close row and close image both just finish the screen.
        mk_close_ll.setOnClickListener(this);
        mk_close_img.setOnClickListener(this);

        mk_phone_ll.setOnClickListener(this);
        mk_phone.setOnClickListener(this);
        mk_phone_tv.setOnClickListener(this);

        mk_qq_ll.setOnClickListener(this);
        mk_qq.setOnClickListener(this);
        mk_qq_tv.setOnClickListener(this);

        mk_weixin_ll.setOnClickListener(this);
        mk_weixin.setOnClickListener(this);
        mk_weixin_tv.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int viewID = view.getId();
        // Views are told apart only by comparing ids, so these branches rely on each id being
        // distinct in the layout.
        if (viewID == mk_close_ll.getId() || viewID == mk_close_img.getId()) {//关闭
            finish();
        }  else if (viewID == mk_phone_ll.getId() || viewID == mk_phone.getId() || viewID == mk_phone_tv.getId()) {
            // The preference is written on every tap, before any double-click check. Here only the
            // phone branch applies the guard itself; qqEvent and weixinEvent check it internally.
            MKSharedPreferencesUtil.setParam(mContext, "switch_type", 1);
            if (!MKCommonUtil.isFastDoubleClick()) {
                hide();
                MKCommplatformSDK.getInstance().oneKeyLoginActivity();
            }
        }  else if (viewID == mk_qq_ll.getId() || viewID == mk_qq.getId() || viewID == mk_qq_tv.getId()) {
            MKSharedPreferencesUtil.setParam(mContext, "switch_type", 3);
            qqEvent();
        }  else if (viewID == mk_weixin_ll.getId() || viewID == mk_weixin.getId() || viewID == mk_weixin_tv.getId()) {
            MKSharedPreferencesUtil.setParam(mContext, "switch_type", 2);
            weixinEvent();
        }
    }

    private void weixinEvent() {
        if (!MKCommonUtil.isFastDoubleClick()) {
            if (!isWXInstalled) {
                MKCommplatformSDK.getInstance().mkToast(mContext, mContext.getApplicationContext().getResources().getString(MKResourceUtil.getString(mContext, "mk_weixin_no_install"))).show();
            } else {
                // The dialog stays visible until a weixin callback runs; fail and cancel dismiss
                // it, and the success callback here does not.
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
            // A new Tencent instance and listener are built on each attempt, so iUiListener always
            // refers to the most recent login when onActivityResult forwards a result.
            mTencent = Tencent.createInstance(MKCommplatformSDK.getInstance().getQqAppID(), mContext);
            iUiListener = new MKQQBaseUiListener(mContext);
            mTencent.login(this, "all", iUiListener);
        }
    }

    @Override
    protected void onResume() {
        // On every resume the orientation is locked to the sensor variant of the configured one,
        // except on API level 26 (Build.VERSION_CODES.O), where no request is made. This happens
        // before super.onResume.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            if (MKCommplatformSDK.getInstance().getScreenOrientation() == MKConstants.SCREEN_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
        }
        super.onResume();
        initListener();
    }

    private void initListener() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the two QQ request codes are forwarded; all results still reach super afterwards.
        if (requestCode == Constants.REQUEST_LOGIN || requestCode == Constants.REQUEST_APPBAR) {
            Tencent.onActivityResultData(requestCode, resultCode, data, iUiListener);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}

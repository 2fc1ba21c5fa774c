/*
 * Runs a WeChat or QQ authorization on a transparent loading screen to bind that account, and
 * starts it at once from onCreate. The intent extra login_type selects the channel. initView runs
 * only after both SDK listeners are registered, so each request already has its result handler. A
 * WeChat code or a QQ access token is passed to goThreadBind with type 4 or 5, and failures go to
 * bindAccountFail(""). Nothing in this activity calls finish().
 */
package com.android.mk.game.sdk.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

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

/**
 * 手机号一键绑定界面透明loading界面
 */
public class MKOneKeyBindLoadingActivity extends MKBaseActivity {

    private Context mContext;
    //微信相关参数
    private IWXAPI  iwxapi;//微信api
    private String  WX_APP_ID;
    private boolean isWXInstalled = true;//是否安装微信应用
    //qq登录相关参数
    private Tencent        mTencent;
    private IUiListener    iUiListener;
    private MKLoadingDialog mkLoadingDialog;//加载loading

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loads the layout named "test", the same one MKOneKeyLoginLoadingActivity uses.
        setContentView(MKResourceUtil.getLayout(this, "test"));
        mContext = this;
        // Defaults to 0 when the extra is absent, and initView then starts nothing.
        final int login_type = getIntent().getIntExtra("login_type", 0);
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        WX_APP_ID = MKCommplatformSDK.getInstance().getWeixinAppID();
        iwxapi = WXAPIFactory.createWXAPI(this, WX_APP_ID, true);
        iwxapi.registerApp(WX_APP_ID);
        // Checked once at creation; weixinEvent relies on this flag instead of checking again.
        if (!iwxapi.isWXAppInstalled()) {
            isWXInstalled = false;
        }
        mkLoadingDialog = new MKLoadingDialog(mContext);

        /**
         * wx登录回调
         */
        MKCommplatformSDK.getInstance().setOnMKWXLoginSuccessListener(new OnMKWXLoginSuccessListener() {
            @Override
            public void wxLoginSuccess(String code) {
                mkLoadingDialog.dismiss();
                MKCommplatformSDK.getInstance().goThreadBind("", code, 4);
            }

            @Override
            public void wxLoginFail() {
                mkLoadingDialog.dismiss();
                MKCommplatformSDK.getInstance().bindAccountFail("");
            }

            @Override
            public void wxLoginCancel() {
                mkLoadingDialog.dismiss();
            }
        });
        /**微信登录回调结束*/
        /**
         * qq登录回调
         */
        MKCommplatformSDK.getInstance().setOnMKQQLoginSuccessListener(new OnMKQQLoginSuccessListener() {
            @Override
            public void qqLoginSuccess(Object response) {
                // optInt returns 0 for a missing ret, so that case counts as success. Only the
                // access token reaches goThreadBind; the openid is never read.
                JSONObject jo  = (JSONObject) response;
                MKLogger.d(TAG, "qqLoginSuccess=" + jo.toString());
                int        ret = jo.optInt("ret");
                mkLoadingDialog.dismiss();
                if (ret != 0) {
                    MKCommplatformSDK.getInstance().bindAccountFail("");
                } else {
                    String access_token = jo.optString("access_token");//授权令牌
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
        // Must stay after both listener registrations, because initView sends the request at once.
        initView(login_type);
    }

    private void initView(int login_type) {
        // login_type: 1 WeChat, 2 QQ (as in MKOneKeyLoginLoadingActivity)
        if (login_type == 1) {
            weixinEvent();
        } else if (login_type == 2) {
            qqEvent();
        }
    }

    /**
     * 微信登录
     */
    private void weixinEvent() {
        // Both early returns in this method come before the dialog is shown or any request is
        // sent.
        if (MKCommonUtil.isFastDoubleClick()) {
            return;
        }
        if (isWXInstalled == false) {
            MKCommplatformSDK.getInstance().mkToast(mContext, mContext.getApplicationContext().getResources().getString(MKResourceUtil.getString(mContext, "mk_weixin_no_install"))).show();
            return;
        }
        mkLoadingDialog.show();
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "@123";
        iwxapi.sendReq(req);
        // Written right after sending, before any result arrives: 2 for WeChat here, 3 for QQ in
        // qqEvent.
        MKSharedPreferencesUtil.setParam(mContext, "switch_type", 2);
    }

    /**
     * qq登录
     */
    private void qqEvent() {
        if (MKCommonUtil.isFastDoubleClick()) {
            return;
        }
        mkLoadingDialog.show();
        // A new Tencent instance and listener are made per attempt, so onActivityResult forwards
        // to the listener this call set.
        mTencent = Tencent.createInstance(MKCommplatformSDK.getInstance().getQqAppID(), mContext);
        iUiListener = new MKQQBaseUiListener(mContext);
        mTencent.login(this, "all", iUiListener);
        MKSharedPreferencesUtil.setParam(mContext, "switch_type", 3);
    }

    @Override
    public void onResume() {
        // Unlike MKLoginInvalidActivity, the orientation is locked on every API level. This
        // happens before super.onResume().
        if (MKCommplatformSDK.getInstance().getScreenOrientation() == MKConstants.SCREEN_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //qq第三方登录回调监听
        if (requestCode == Constants.REQUEST_LOGIN || requestCode == Constants.REQUEST_APPBAR) {
            Tencent.onActivityResultData(requestCode, resultCode, data, iUiListener);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}

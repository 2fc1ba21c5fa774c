/*
 * Runs a phone, WeChat or QQ sign-in on a transparent screen, either as a login or as a bind.
 * Intent extras set type (1 is login, any other value is bind) and login_type (0 phone, 1 WeChat,
 * 2 QQ). initView starts the channel from onCreate once both SDK listeners are registered. Each
 * WeChat and QQ callback dismisses the dialog and finishes this activity before passing the result
 * on. With type 1 the result goes to goThreadLogin or switchLoginFail, otherwise to goThreadBind
 * or bindAccountFail. The phone path uses no listener: phoneEvent finishes and hands verify_token
 * to the SDK's one-key token login or bind.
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
 * 手机号一键登录选择其他方式loading界面
 */
public class MKOneKeyLoginLoadingActivity extends MKBaseActivity {

    private Context mContext;
    //微信相关参数
    private IWXAPI iwxapi;//微信api
    private String WX_APP_ID;
    private boolean isWXInstalled = true;//是否安装微信应用

    //qq登录相关参数
    private Tencent mTencent;
    private IUiListener iUiListener;
    private MKLoadingDialog mkLoadingDialog;//加载loading

    /**
     * When the extras are absent, type defaults to 1 and login_type to 0, so a bare intent runs
     * phone one-key login.
     */
    private int type, login_type;//type：1是一键登录，2是一键绑定；login_type：0手机号，1微信，2qq
    /**
     * Read from the intent without a check, so it is null when the extra is missing. Only
     * phoneEvent uses it.
     */
    private String verify_token ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MKResourceUtil.getLayout(this, "test"));
        mContext = this;
        type = getIntent().getIntExtra("type", 1);
        login_type = getIntent().getIntExtra("login_type", 0);
        verify_token = getIntent().getStringExtra("verify_token");
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        WX_APP_ID = MKCommplatformSDK.getInstance().getWeixinAppID();
        iwxapi = WXAPIFactory.createWXAPI(this, WX_APP_ID, true);
        iwxapi.registerApp(WX_APP_ID);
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
                // finish() runs before the SDK call, and this finishing activity is still passed
                // as the Context to goThreadLogin.
                mkLoadingDialog.dismiss();
                finish();
                // With type 1 the code goes in the fourth argument with type 4. With any other
                // type the bind gets the code as its second argument.
                if (type == 1) {
                    //微信登录成功根据type判断，是登录请求，还是绑定请求
                    MKCommplatformSDK.getInstance().goThreadLogin(MKOneKeyLoginLoadingActivity.this, "", "", code, 4);
                } else {
                    MKCommplatformSDK.getInstance().goThreadBind("", code, 4);
                }
            }

            @Override
            public void wxLoginFail() {
                mkLoadingDialog.dismiss();
                finish();
                //微信登录失败根据type判断，是登录界面，还是绑定界面
                if (type == 1) {
                    MKCommplatformSDK.getInstance().switchLoginFail("");
                } else {
                    MKCommplatformSDK.getInstance().bindAccountFail("");
                }
            }

            @Override
            public void wxLoginCancel() {
                mkLoadingDialog.dismiss();
                finish();
            }
        });
        /**微信登录回调结束*/
        /**
         * qq登录回调
         */
        MKCommplatformSDK.getInstance().setOnMKQQLoginSuccessListener(new OnMKQQLoginSuccessListener() {
            @Override
            public void qqLoginSuccess(Object response) {
                // optInt returns 0 for a missing ret, so that counts as success. A nonzero ret
                // takes the same login-or-bind failure split as qqLoginFail.
                JSONObject jo = (JSONObject) response;
                MKLogger.d(TAG, "qqLoginSuccess=" + jo.toString());
                int ret = jo.optInt("ret");
                mkLoadingDialog.dismiss();
                finish();
                if (ret != 0) {
                    //qq登录失败根据type判断，是登录界面，还是绑定界面
                    if (type == 1) {
                        MKCommplatformSDK.getInstance().switchLoginFail("");
                    } else {
                        MKCommplatformSDK.getInstance().bindAccountFail("");
                    }
                } else {
                    final String access_token = jo.optString("access_token");//授权令牌
                    String openid = jo.optString("openid");//用户的openid
                    //qq登录成功根据type判断，是登录请求，还是绑定请求
                    if (type == 1) {
                        // Bind uses only the token.
                        MKCommplatformSDK.getInstance().goThreadLogin(MKOneKeyLoginLoadingActivity.this, openid, access_token, "", 5);
                    } else {
                        MKCommplatformSDK.getInstance().goThreadBind(access_token, "", 5);
                    }
                }
            }

            @Override
            public void qqLoginFail() {
                mkLoadingDialog.dismiss();
                finish();
                //qq登录失败根据type判断，是登录界面，还是绑定界面
                if (type == 1) {
                    MKCommplatformSDK.getInstance().switchLoginFail("");
                } else {
                    MKCommplatformSDK.getInstance().bindAccountFail("");
                }
            }

            @Override
            public void qqLoginCancel() {
                // Cancel closes the dialog and this screen and makes no SDK call.
                mkLoadingDialog.dismiss();
                finish();
            }
        });

        initView();
    }

    private void initView() {
        // A login_type outside 0 to 2 starts nothing.
        if(login_type==0){
            phoneEvent();
        }else if(login_type==1){
            weixinEvent();
        }else if(login_type==2){
            qqEvent();
        }
    }


    /**
     * 一键登录事件
     */
    private void phoneEvent() {
        // switch_type 1 marks phone, beside 2 for WeChat and 3 for QQ below. It is saved before
        // the token call.
        MKSharedPreferencesUtil.setParam(mContext, "switch_type", 1);
        finish();
        // Unlike the callbacks, this check tests type 2 explicitly. With any other type the
        // activity only finishes.
        if(type==1) {
            MKCommplatformSDK.getInstance().goThreadOneKeyTokenLogin(this,verify_token);
        }else if(type==2){
            MKCommplatformSDK.getInstance().goThreadOneKeyTokenBind(this,verify_token);
        }
    }


    /**
     * 微信登录
     */
    private void weixinEvent() {
        // Both early returns come before the dialog is shown or any request is sent.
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
        // A new Tencent instance and listener are made per attempt, so onActivityResult reaches
        // the listener of the current login.
        mTencent = Tencent.createInstance(MKCommplatformSDK.getInstance().getQqAppID(), mContext);
        iUiListener = new MKQQBaseUiListener(mContext);
        mTencent.login(this, "all", iUiListener);
        MKSharedPreferencesUtil.setParam(mContext, "switch_type", 3);
    }

    @Override
    public void onResume() {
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

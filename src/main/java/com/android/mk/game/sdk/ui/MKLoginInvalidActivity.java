/*
 * Shows a screen saying that the login channel the player used before no longer works, and lets
 * them sign in again by phone one-key login, WeChat or QQ. The saved preference third_login_type
 * picks the message text and the channel that the main button retries: 6 for phone, 4 for WeChat,
 * 5 for QQ. weixinEvent and qqEvent send the request, show the loading dialog and record
 * switch_type. The two listeners registered on the MKCommplatformSDK singleton in onCreate dismiss
 * the dialog and pass a code or token to goThreadLogin. For QQ, onActivityResult must forward the
 * activity result to the Tencent SDK.
 */
package com.android.mk.game.sdk.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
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

/**
 * 历史渠道失效界面
 */
public class MKLoginInvalidActivity extends MKBaseActivity {

    /**
     * Holds this activity itself, used as the Context for resource lookups, the dialog and
     * preferences.
     */
    private Context mContext;
    private TextView mk_login_invalid_text;
    private Button    btn_gologin;
    private ImageView mk_phone, mk_qq, mk_weixin;
    /**
     * Read from the third_login_type preference in findViews. The default 0 matches none of 6, 4
     * or 5, so no message text is set and btn_gologin does nothing.
     */
    private int       logintype;//登录类型

    //微信相关参数
    private IWXAPI  iwxapi;//微信api
    private String  WX_APP_ID;
    /**
     * Set once in onCreate; when false, weixinEvent shows a toast instead of sending a request.
     */
    private boolean isWXInstalled = true;//是否安装微信应用

    //qq登录相关参数
    private Tencent        mTencent;
    /**
     * Replaced on every qqEvent and passed to Tencent.onActivityResultData; stays null until a QQ
     * login is first started.
     */
    private IUiListener    iUiListener;
    private MKLoadingDialog mkLoadingDialog;//加载loading

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout follows the SDK-wide orientation setting, so both layouts must define every
        // view id that findViews looks up.
        if (MKCommplatformSDK.getInstance().getScreenOrientation() == MKConstants.SCREEN_PORTRAIT) {
            setContentView(MKResourceUtil.getLayout(this, "mk_login_invalid_activity"));
        } else {
            setContentView(MKResourceUtil.getLayout(this, "mk_login_invalid_activity_landscape"));
        }
        mContext = this;
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        WX_APP_ID = MKCommplatformSDK.getInstance().getWeixinAppID();
        iwxapi = WXAPIFactory.createWXAPI(this, WX_APP_ID, true);
        // The app is registered with the WeChat app id before any SendAuth request.
        // isWXAppInstalled is checked only here, so a WeChat install made while this screen stays
        // open is not seen.
        iwxapi.registerApp(WX_APP_ID);
        if (!iwxapi.isWXAppInstalled()) {
            isWXInstalled = false;
        }
        // findViews reads mContext, so mContext must be assigned first.
        findViews();
        // Sets the SDK's loginInvalidIn flag to true while this screen is created.
        MKCommplatformSDK.getInstance().setLoginInvalidIn(true);
        mkLoadingDialog = new MKLoadingDialog(mContext);
        /**
         * wx登录回调
         */
        MKCommplatformSDK.getInstance().setOnMKWXLoginSuccessListener(new OnMKWXLoginSuccessListener() {
            @Override
            public void wxLoginSuccess(String code) {
                mkLoadingDialog.dismiss();
                MKCommplatformSDK.getInstance().goThreadLogin(MKLoginInvalidActivity.this, "", "", code, 4);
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
        /**微信登录回调结束*/
        /**
         * qq登录回调
         */
        MKCommplatformSDK.getInstance().setOnMKQQLoginSuccessListener(new OnMKQQLoginSuccessListener() {
            @Override
            public void qqLoginSuccess(Object response) {
                // The response is cast straight to JSONObject. optInt returns 0 for a missing ret,
                // so such a response counts as success.
                JSONObject jo  = (JSONObject) response;
                MKLogger.d(TAG, "qqLoginSuccess=" + jo.toString());
                int        ret = jo.optInt("ret");
                mkLoadingDialog.dismiss();
                // Any nonzero ret is reported through switchLoginFail(""), the same as
                // qqLoginFail.
                if (ret != 0) {
                    MKCommplatformSDK.getInstance().switchLoginFail("");
                } else {
                    String access_token = jo.optString("access_token");//授权令牌
                    String openid       = jo.optString("openid");//用户的openid
                    // The openid is passed with an empty WeChat code. Type 5 is the same value
                    // that logintype uses for QQ.
                    MKCommplatformSDK.getInstance().goThreadLogin(MKLoginInvalidActivity.this, openid, access_token, "", 5);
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
        /**qq登录回调结束*/

    }


    /**
     * 初始化控件
     */
    private void findViews() {
        mk_login_invalid_text = findViewById(MKResourceUtil.getId(mContext, "mk_login_invalid_text"));
        btn_gologin = findViewById(MKResourceUtil.getId(mContext, "btn_gologin"));
        mk_phone = findViewById(MKResourceUtil.getId(mContext, "mk_phone"));
        mk_qq = findViewById(MKResourceUtil.getId(mContext, "mk_qq"));
        mk_weixin = findViewById(MKResourceUtil.getId(mContext, "mk_weixin"));
        // The cast assumes the stored value is an int; 0 is returned when the key is absent.
        logintype = (int) MKSharedPreferencesUtil.getParam(mContext, "third_login_type", 0);
        if (logintype == 6) {
            mk_login_invalid_text.setText(getResources().getString(MKResourceUtil.getString(mContext, "mk_login_invalid_text_phone")));
        } else if (logintype == 4) {
            mk_login_invalid_text.setText(getResources().getString(MKResourceUtil.getString(mContext, "mk_login_invalid_text_weixin")));
        } else if (logintype == 5) {
            mk_login_invalid_text.setText(getResources().getString(MKResourceUtil.getString(mContext, "mk_login_invalid_text_qq")));
        }
        // Each channel icon stays visible only when its open state is exactly 1, and any other
        // value hides it. btn_gologin still retries the saved channel whatever these states are.
        if(MKCommplatformSDK.getInstance().getPhoneOpenState()!=1){
            mk_phone.setVisibility(View.GONE);
        }
        if(MKCommplatformSDK.getInstance().getWeixinOpenState()!=1){
            mk_weixin.setVisibility(View.GONE);
        }if(MKCommplatformSDK.getInstance().getQqOpenState()!=1){
            mk_qq.setVisibility(View.GONE);
        }
        btn_gologin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No dialog here: weixinEvent and qqEvent show it themselves once a request goes
                // out, and another saved channel starts none.
                if (logintype == 6) {
                    phoneEvent();
                } else if (logintype == 4) {
                    weixinEvent();
                } else if (logintype == 5) {
                    qqEvent();
                }

            }
        });
        //一键登录
        mk_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                phoneEvent();
            }
        });
        //QQ登录
        mk_qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                qqEvent();
            }
        });
        //微信登录
        mk_weixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                weixinEvent();
            }
        });
    }

    /**
     * 一键登录事件
     */
    private void phoneEvent() {
        // Dismisses any dialog left from an earlier WeChat or QQ attempt before the SDK opens its
        // one-key login screen. switch_type is not written on this path.
        mkLoadingDialog.dismiss();
        MKCommplatformSDK.getInstance().oneKeyLoginActivity();
    }


    /**
     * 微信登录
     */
    private void weixinEvent() {
        // A quick repeat tap returns here before any dialog or request, so a double tap sends one
        // auth request.
        if (MKCommonUtil.isFastDoubleClick()) {
            return;
        }
        if (isWXInstalled == false) {
            MKCommplatformSDK.getInstance().mkToast(mContext, mContext.getApplicationContext().getResources().getString(MKResourceUtil.getString(mContext, "mk_weixin_no_install"))).show();
            return;
        }
        // The dialog is shown only after both guards pass, so the early returns never leave a
        // dialog open.
        mkLoadingDialog.show();
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "@123";
        iwxapi.sendReq(req);
        // switch_type records the channel being tried: 2 for WeChat here, 3 for QQ in qqEvent. It
        // is written right after the request is sent, before any result arrives.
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
        // A new Tencent instance and listener are made for each attempt, so onActivityResult
        // forwards to the listener of the latest login.
        mTencent = Tencent.createInstance(MKCommplatformSDK.getInstance().getQqAppID(), mContext);
        iUiListener = new MKQQBaseUiListener(mContext);
        mTencent.login(this, "all", iUiListener);
        MKSharedPreferencesUtil.setParam(mContext, "switch_type", 3);
    }

    @Override
    protected void onResume() {
        // On API 26 (Android 8.0) no orientation is requested. Every other API level locks to
        // sensor portrait or sensor landscape from the SDK setting, and this happens before
        // super.onResume().
        if(Build.VERSION.SDK_INT!=Build.VERSION_CODES.O) {
            if (MKCommplatformSDK.getInstance().getScreenOrientation() == MKConstants.SCREEN_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
        }
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //qq第三方登录回调监听
        if (requestCode == Constants.REQUEST_LOGIN || requestCode == Constants.REQUEST_APPBAR) {
            Tencent.onActivityResultData(requestCode, resultCode, data, iUiListener);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        // Back sends the whole task to the background instead of finishing this activity, so going
        // back never leaves this screen. Returning true consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(true);
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }
}

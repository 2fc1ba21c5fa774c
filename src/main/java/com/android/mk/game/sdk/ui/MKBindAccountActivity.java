/*
 * Shows a screen where the player binds their account to a phone number, WeChat or QQ. At creation
 * it picks a portrait or landscape layout and registers with the WeChat API. Each row's icon,
 * click handling and visibility come from the SDK singleton's bind and open states. A click stores
 * the chosen channel under "switch_type" in shared preferences, then starts phone binding or a
 * WeChat or QQ login. The login results arrive through SDK listeners registered on every resume,
 * which hand the code or token to the SDK's bind call; a later refresh callback reads
 * "switch_type" back to mark that row as bound.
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
import com.android.mk.game.sdk.api.OnRefreshBindAccountUIListener;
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

public class MKBindAccountActivity extends MKBaseActivity implements View.OnClickListener{
    private LinearLayout mk_close_ll, mk_phone_ll, mk_qq_ll, mk_weixin_ll;
    private ImageView mk_close_img, mk_phone, mk_weixin, mk_qq;
    private TextView mk_title, mk_context, mk_phone_tv, mk_qq_tv, mk_weixin_tv;
    private Context mContext;
    private String WX_APP_ID;
    private IWXAPI iwxapi;
    /**
     * Starts true and is set false once in onCreate if WeChat is not installed; it is never
     * rechecked, so installing WeChat while this screen is open has no effect.
     */
    private boolean isWXInstalled = true;
    private MKLoadingDialog mkLoadingDialog;
    private Tencent mTencent;
    /**
     * Kept as a field so onActivityResult can pass the QQ login result to the same listener that
     * qqEvent gave to mTencent.login.
     */
    private IUiListener iUiListener;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout resource is chosen by name at runtime, so both layout files must define every
        // id that findViews looks up.
        if (MKCommplatformSDK.getInstance().getScreenOrientation() == MKConstants.SCREEN_PORTRAIT) {
            setContentView(MKResourceUtil.getLayout(this, "mk_account_bind_activity"));
        } else {
            setContentView(MKResourceUtil.getLayout(this, "mk_account_bind_activity_landscape"));
        }
        mContext = this;
        WX_APP_ID = MKCommplatformSDK.getInstance().getWeixinAppID();
        // The WeChat app ID comes from the SDK singleton and is registered before the install
        // check and before any auth request.
        iwxapi = WXAPIFactory.createWXAPI(this, WX_APP_ID, true);
        iwxapi.registerApp(WX_APP_ID);
        if (!iwxapi.isWXAppInstalled()) {
            isWXInstalled = false;
        }
        // findViews must run first because setListeners and setViews use the views it assigns.
        findViews();
        setListeners();
        setViews();

        // The loading dialog is created last but before any click can reach weixinEvent or
        // qqEvent, which show it.
        mkLoadingDialog = new MKLoadingDialog(mContext);
    }

    private void findViews() {
        mk_close_ll = findViewById(MKResourceUtil.getId(mContext,"mk_close_ll"));
        mk_close_img = findViewById(MKResourceUtil.getId(mContext,"mk_close_img"));
        mk_title = findViewById(MKResourceUtil.getId(mContext,"mk_title"));
        // Resource ids are looked up by name through MKResourceUtil rather than through the
        // generated R class.
        mk_title.setText(getResources().getString(MKResourceUtil.getString(mContext,"mk_bind_account_title")));
        mk_context = findViewById(MKResourceUtil.getId(mContext,"mk_context"));
        mk_context.setText(getResources().getString(MKResourceUtil.getString(mContext,"mk_bind_account_text")));

        mk_phone = findViewById(MKResourceUtil.getId(mContext,"mk_phone"));
        mk_qq = findViewById(MKResourceUtil.getId(mContext,"mk_qq"));
        mk_weixin = findViewById(MKResourceUtil.getId(mContext,"mk_weixin"));

        mk_phone_ll = findViewById(MKResourceUtil.getId(mContext,"mk_phone_ll"));
        mk_qq_ll = findViewById(MKResourceUtil.getId(mContext,"mk_qq_ll"));
        mk_weixin_ll = findViewById(MKResourceUtil.getId(mContext,"mk_weixin_ll"));

        mk_phone_tv = findViewById(MKResourceUtil.getId(mContext,"mk_phone_tv"));
        mk_qq_tv = findViewById(MKResourceUtil.getId(mContext,"mk_qq_tv"));
        mk_weixin_tv = findViewById(MKResourceUtil.getId(mContext,"mk_weixin_tv"));

    }


    private void setListeners() {
        mk_close_ll.setOnClickListener(this);
        mk_close_img.setOnClickListener(this);
        // A channel that already counts as bound (phone 1, WeChat 2, QQ 3) gets no click
        // listeners, so its row cannot be tapped; refreshUI later removes the listeners in the
        // same way after a bind.
        if(MKCommplatformSDK.getInstance().getBindPhone() != 1) {
            mk_phone_ll.setOnClickListener(this);
            mk_phone.setOnClickListener(this);
            mk_phone_tv.setOnClickListener(this);
        }
        if(MKCommplatformSDK.getInstance().getBindWeixin() != 2) {
            mk_weixin_ll.setOnClickListener(this);
            mk_weixin.setOnClickListener(this);
            mk_weixin_tv.setOnClickListener(this);
        }
        if(MKCommplatformSDK.getInstance().getBindQQ() != 3) {
            mk_qq_ll.setOnClickListener(this);
            mk_qq.setOnClickListener(this);
            mk_qq_tv.setOnClickListener(this);
        }
    }

    private void setViews() {
        // Bound channels show their "binded" icon from the start, using the same state values that
        // setListeners checks.
        if(MKCommplatformSDK.getInstance().getBindPhone() == 1) {
            mk_phone.setImageResource(MKResourceUtil.getDrawable(mContext,"mk_phone_binded"));
        }
        if(MKCommplatformSDK.getInstance().getBindWeixin() == 2) {
            mk_weixin.setImageResource(MKResourceUtil.getDrawable(mContext,"mk_weixin_binded"));
        }
        if(MKCommplatformSDK.getInstance().getBindQQ() == 3) {
            mk_qq.setImageResource(MKResourceUtil.getDrawable(mContext,"mk_qq_binded"));
        }

        // Any open state other than 1 hides the whole row with GONE, so it takes no space in the
        // layout.
        if(MKCommplatformSDK.getInstance().getPhoneOpenState() != 1) {
            mk_phone_ll.setVisibility(View.GONE);
        }
        if(MKCommplatformSDK.getInstance().getWeixinOpenState() != 1) {
            mk_weixin_ll.setVisibility(View.GONE);
        }
        if(MKCommplatformSDK.getInstance().getQqOpenState() != 1) {
            mk_qq_ll.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // Each channel has three clickable views (row, icon, label), and any of the three's ids
        // selects that channel.
        if (viewId == mk_close_ll.getId() || viewId == mk_close_img.getId()) {
            finish();
        } else if (viewId == mk_phone_ll.getId() || viewId == mk_phone.getId() || viewId == mk_phone_tv.getId()) {
            // The screen is hidden rather than finished before phone binding starts, so it still
            // exists for the refreshUI callback.
            hide();
            // The value saved here (1 phone, 2 WeChat, 3 QQ) is what refreshUI reads to choose
            // which row to mark as bound.
            MKSharedPreferencesUtil.setParam(mContext, "switch_type", 1);
            MKCommplatformSDK.getInstance().oneKeyBindActivity();
        } else if (viewId == mk_qq_ll.getId() || viewId == mk_qq.getId() || viewId == mk_qq_tv.getId()) {
            // The value is saved before qqEvent runs, so it is stored even when the double-click
            // guard then ignores the tap.
            MKSharedPreferencesUtil.setParam(mContext, "switch_type", 3);
            qqEvent();
        } else if (viewId == mk_weixin_ll.getId() || viewId == mk_weixin.getId() || viewId == mk_weixin_tv.getId()) {
            MKSharedPreferencesUtil.setParam(mContext, "switch_type", 2);
            weixinEvent();
        }
    }
    private void weixinEvent() {
        // 在这里发起微信授权，拿到Code返回值后，再调用绑定方法
        if (!MKCommonUtil.isFastDoubleClick()) {
            if (!isWXInstalled) {
                // Without WeChat, only a toast is shown; the loading dialog is not opened, so
                // nothing is left to dismiss.
                MKCommplatformSDK.getInstance().mkToast(mContext, mContext.getApplicationContext().getResources().getString(MKResourceUtil.getString(mContext, "mk_weixin_no_install"))).show();
            } else {
                // The dialog stays open until one of the WeChat listener callbacks registered in
                // initListener dismisses it.
                mkLoadingDialog.show();
                final SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "@123";
                iwxapi.sendReq(req);
            }
        }
    }
    private void qqEvent() {
        if (!MKCommonUtil.isFastDoubleClick()) {
            mkLoadingDialog.show();
            // A new Tencent instance and listener are made on each tap; the field keeps the latest
            // listener for onActivityResult.
            mTencent = Tencent.createInstance(MKCommplatformSDK.getInstance().getQqAppID(), mContext);
            iUiListener = new MKQQBaseUiListener(mContext);
            mTencent.login(this, "all", iUiListener);
        }
    }

    @Override
    protected void onResume() {
        // On API level 26 (Build.VERSION_CODES.O) no orientation is requested; on other levels the
        // sensor-based portrait or landscape mode matches the SDK setting.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            if (MKCommplatformSDK.getInstance().getScreenOrientation() == MKConstants.SCREEN_PORTRAIT) {
                //竖屏
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            } else {
                //横屏
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
        }
        super.onResume();
        // The SDK listeners are set again on every resume, each call replacing the previous ones
        // with instances that use this activity's dialog and views.
        initListener();
    }
    private void initListener() {
        MKLogger.d(TAG, "==initListener==");
        MKCommplatformSDK.getInstance().setOnMKWXLoginSuccessListener(new OnMKWXLoginSuccessListener() {
            @Override
            public void wxLoginSuccess(String code) {
                mkLoadingDialog.dismiss();
                // The WeChat auth code goes in the second argument with type 4, and the first
                // argument is empty.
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

        MKCommplatformSDK.getInstance().setOnMKQQLoginSuccessListener(new OnMKQQLoginSuccessListener() {
            @Override
            public void qqLoginSuccess(Object response) {
                mkLoadingDialog.dismiss();
                // optInt returns 0 when "ret" is missing, so a response without it takes the
                // success branch.
                JSONObject jo = (JSONObject) response;
                MKLogger.d(TAG, "qqLoginSuccess=" + jo.optString("msg"));
                int ret = jo.optInt("ret");
                if (ret != 0) {
                    MKCommplatformSDK.getInstance().bindAccountFail("");
                } else {
                    // optString returns an empty string when "access_token" is missing; the token
                    // goes in the first argument with type 5.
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

        MKCommplatformSDK.getInstance().setOnRefreshBindAccountUIListener(new OnRefreshBindAccountUIListener() {
            @Override
            public void refreshUI() {
                // Example: after a QQ tap stored 3, this swaps in the QQ bound icon and clears its
                // three listeners. The default 0, or any other value, matches no branch and leaves
                // the screen unchanged.
                if (((Integer)MKSharedPreferencesUtil.getParam(mContext, "switch_type", 0)) == 1) {
                    mk_phone.setImageResource(MKResourceUtil.getDrawable(mContext, "mk_phone_binded"));
                    mk_phone_ll.setOnClickListener(null);
                    mk_phone.setOnClickListener(null);
                    mk_phone_tv.setOnClickListener(null);
                } else if (((Integer)MKSharedPreferencesUtil.getParam(mContext, "switch_type", 0)) == 3) {
                    mk_qq.setImageResource(MKResourceUtil.getDrawable(mContext, "mk_qq_binded"));
                    mk_qq_ll.setOnClickListener(null);
                    mk_qq.setOnClickListener(null);
                    mk_qq_tv.setOnClickListener(null);
                } else if (((Integer)MKSharedPreferencesUtil.getParam(mContext, "switch_type", 0)) == 2) {
                    mk_weixin.setImageResource(MKResourceUtil.getDrawable(mContext, "mk_weixin_binded"));
                    mk_weixin_ll.setOnClickListener(null);
                    mk_weixin.setOnClickListener(null);
                    mk_weixin_tv.setOnClickListener(null);
                }

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // QQ login result request codes
        if (requestCode == Constants.REQUEST_LOGIN || requestCode == Constants.REQUEST_APPBAR) {
            Tencent.onActivityResultData(requestCode, resultCode, data, iUiListener);
        }
        // The superclass still receives every result, including the QQ ones handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }
}

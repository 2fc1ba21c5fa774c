/*
 * Receives the result the IWXAPI hands back to the app and turns a login authorization result into
 * calls on the listener from MKCommplatformSDK.getOnMKWXLoginSuccessListener. onCreate creates the
 * API with the SDK's app id and lets handleIntent call onReq or onResp. The activity only relays
 * that result and finishes in each case it handles.
 */
package com.android.mk.game.sdk.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.android.mk.game.sdk.MKCommplatformSDK;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class MKWXEntryActivity extends Activity implements IWXAPIEventHandler {


    private IWXAPI iwxapi;
    private String WX_APP_ID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The app id is read from MKCommplatformSDK each time the activity is created.
        WX_APP_ID = MKCommplatformSDK.getInstance().getWeixinAppID();
        iwxapi = WXAPIFactory.createWXAPI(this, WX_APP_ID);
        iwxapi.handleIntent(this.getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {
        // Incoming requests are not processed; the activity just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {

        Log.d("TAG333", resp.errCode + "");
        // For type 2, every errCode closes the activity without notifying any listener.
        if (resp.getType() == 2) {
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    finish();
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    finish();
                    break;
                default:
                    finish();
                    break;
            }
        } else if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            String result = "";
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    result = "发送成功";
                    // Only a successful response is cast to SendAuth.Resp; its code is what
                    // wxLoginSuccess receives.
                    String code = ((SendAuth.Resp) resp).code;
                    Log.d("test", result + "==" + code);
                    if (MKCommplatformSDK.getInstance().getOnMKWXLoginSuccessListener() != null) {
                        MKCommplatformSDK.getInstance().getOnMKWXLoginSuccessListener()
                                .wxLoginSuccess(code);
                    }
                    finish();
                    break;
                // Cancel is reported apart from failure, through wxLoginCancel.
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    result = "发送取消";
                    Log.d("test", result);
                    if (MKCommplatformSDK.getInstance().getOnMKWXLoginSuccessListener() != null) {
                        MKCommplatformSDK.getInstance().getOnMKWXLoginSuccessListener()
                                .wxLoginCancel();
                    }
                    finish();
                    break;
                // A denied authorization and any other errCode both report wxLoginFail, so the
                // listener cannot tell them apart.
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    result = "发送被拒绝";
                    Log.d("test", result);
                    if (MKCommplatformSDK.getInstance().getOnMKWXLoginSuccessListener() != null) {
                        MKCommplatformSDK.getInstance().getOnMKWXLoginSuccessListener()
                                .wxLoginFail();
                    }
                    finish();
                    break;
                default:
                    result = "发送返回";
                    Log.d("test", result);
                    if (MKCommplatformSDK.getInstance().getOnMKWXLoginSuccessListener() != null) {
                        MKCommplatformSDK.getInstance().getOnMKWXLoginSuccessListener()
                                .wxLoginFail();
                    }
                    finish();
                    break;
            }
        }
    }
}

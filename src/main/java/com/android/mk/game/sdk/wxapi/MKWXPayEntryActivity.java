/*
 * Relays a payment result from the IWXAPI to MKCommplatformSDK's pay status listener and then
 * closes. onCreate builds the API with the SDK's app id, and handleIntent dispatches to onReq,
 * which only finishes, or to onResp.
 */
package com.android.mk.game.sdk.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.android.mk.game.sdk.MKCommplatformSDK;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class MKWXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI iwxapi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        iwxapi = WXAPIFactory.createWXAPI(this, MKCommplatformSDK.getInstance().getWeixinAppID());
        iwxapi.handleIntent(this.getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.d("MKSDK", "onPayFinish, errCode = " + resp.errCode);
        // Three errCodes are mapped: ERR_OK to onWXPaySuccess, -1 to onWXPayFail and
        // ERR_USER_CANCEL to onWXPayCancel. Any other code notifies nobody, and a missing listener
        // is skipped.
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            if (MKCommplatformSDK.getInstance().getOnMKWXPayStatusListener() != null) {
                MKCommplatformSDK.getInstance().getOnMKWXPayStatusListener().onWXPaySuccess();
            }
        } else if (resp.errCode == -1) {
            if (MKCommplatformSDK.getInstance().getOnMKWXPayStatusListener() != null) {
                MKCommplatformSDK.getInstance().getOnMKWXPayStatusListener().onWXPayFail();
            }
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            if (MKCommplatformSDK.getInstance().getOnMKWXPayStatusListener() != null) {
                MKCommplatformSDK.getInstance().getOnMKWXPayStatusListener().onWXPayCancel();
            }
        }
        // Runs for every errCode, so the activity always closes after one response.
        finish();
    }
}

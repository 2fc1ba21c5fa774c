/*
 * Stand-in for the WeChat open SDK's WXAPIFactory and the WeChat app behind it.
 *
 * sendReq answers as the WeChat app would: it starts the calling app's entry activity
 * (<package>.wxapi.WXEntryActivity for sign-in, <package>.wxapi.WXPayEntryActivity for pay) with the
 * answer in the Intent's extras, and handleIntent in that activity rebuilds the answer and calls onResp.
 * Sign-in answers ERR_OK with a fresh one-off code; pay answers ERR_USER_CANCEL (not paid).
 * Tests change that only through the static setters below.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.util.UUID;

public final class WXAPIFactory {

    private static final String TAG = "WXStandIn";

    private static final String EXTRA_TYPE = "_wxapi_command_type";
    private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
    private static final String EXTRA_AUTH_CODE = "_wxapi_sendauth_resp_code";

    private static volatile boolean wxAppInstalled = true;
    private static volatile Integer nextAuthErrCode;
    private static volatile Integer nextPayErrCode;

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new StandInWXAPI(context, appId);
    }

    /**
     * checkSignature is ignored; the SDK uses it to decide whether to check the WeChat app's
     * signature.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new StandInWXAPI(context, appId);
    }

    /** For tests: whether WeChat counts as installed (true by default; stays until set again). */
    public static void setWXAppInstalled(boolean installed) {
        wxAppInstalled = installed;
    }

    /** For tests: errCode of the next sign-in answer only (e.g. ERR_USER_CANCEL, ERR_AUTH_DENIED). */
    public static void setNextAuthErrCode(int errCode) {
        nextAuthErrCode = errCode;
    }

    /** For tests: errCode of the next pay answer only (0 paid, -1 failed); otherwise pay is cancelled (-2). */
    public static void setNextPayErrCode(int errCode) {
        nextPayErrCode = errCode;
    }

    private static final class StandInWXAPI implements IWXAPI {

        private final Context context;
        private String appId;

        StandInWXAPI(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            Log.i(TAG, "registerApp " + appId);
            return true;
        }

        @Override
        public boolean isWXAppInstalled() {
            // Reads the static test flag; the SDK checks whether the WeChat app is on the device.
            return wxAppInstalled;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (!wxAppInstalled) {
                Log.w(TAG, "sendReq refused: WeChat not installed");
                return false;
            }
            // the two requests the app sends: SendAuth.Req (sign-in) and PayReq
            boolean auth = req instanceof SendAuth.Req;
            Integer set = auth ? nextAuthErrCode : nextPayErrCode;
            if (auth) {
                nextAuthErrCode = null;
            } else {
                nextPayErrCode = null;
            }
            int errCode = set != null ? set : auth ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL;
            // No request reaches WeChat: the app's own entry activity starts at once with a fixed
            // answer, where the SDK hands the request to the WeChat app, which answers later.
            String pkg = context.getPackageName();
            String entry = pkg + (auth ? ".wxapi.WXEntryActivity" : ".wxapi.WXPayEntryActivity");
            Intent intent = new Intent().setComponent(new ComponentName(pkg, entry))
                    .putExtra(EXTRA_TYPE, req.getType()).putExtra(EXTRA_ERR_CODE, errCode);
            if (auth && errCode == BaseResp.ErrCode.ERR_OK) {
                intent.putExtra(EXTRA_AUTH_CODE, "wx-" + UUID.randomUUID().toString().replace("-", ""));
            }
            Log.i(TAG, "sendReq type=" + req.getType() + " appId=" + appId + " -> " + entry + " errCode=" + errCode);
            context.startActivity(intent);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (!intent.hasExtra(EXTRA_TYPE)) {
                return false;
            }
            BaseResp resp;
            if (intent.getIntExtra(EXTRA_TYPE, 0) == ConstantsAPI.COMMAND_SENDAUTH) {
                SendAuth.Resp auth = new SendAuth.Resp();
                auth.code = intent.getStringExtra(EXTRA_AUTH_CODE);
                resp = auth;
            } else {
                resp = new PayResp();
            }
            // no code: the user left WeChat without answering
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL);
            handler.onResp(resp);
            return true;
        }
    }
}

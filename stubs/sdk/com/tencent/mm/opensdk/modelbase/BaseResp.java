/* Stand-in for the WeChat open SDK's BaseResp: WeChat's answer, handed to IWXAPIEventHandler.onResp. */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseResp {

    /**
     * Only three codes are defined here; the SDK's ErrCode also has ERR_COMM (-1), ERR_SENT_FAILED
     * (-3), ERR_UNSUPPORT (-5) and ERR_BAN (-6).
     */
    public static class ErrCode {
        public static final int ERR_OK = 0;
        public static final int ERR_USER_CANCEL = -2;
        public static final int ERR_AUTH_DENIED = -4;
    }

    public int errCode;

    public abstract int getType();
}

/* Stand-in for the WeChat open SDK's PayResp: WeChat's answer to a PayReq (errCode 0 paid, -1 failed, -2 cancelled). */
package com.tencent.mm.opensdk.modelpay;

import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * Has no fields of its own; the SDK's PayResp also carries prepayId, returnKey and extData.
 */
public class PayResp extends BaseResp {

    @Override
    public int getType() {
        return PayReq.COMMAND_PAY_BY_WX;
    }
}

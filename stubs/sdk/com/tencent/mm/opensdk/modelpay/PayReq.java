/* Stand-in for the WeChat open SDK's PayReq: the pay request built from the order the server signed. */
package com.tencent.mm.opensdk.modelpay;

import com.tencent.mm.opensdk.modelbase.BaseReq;

/**
 * The command type is package-private here; the SDK keeps COMMAND_PAY_BY_WX public in
 * ConstantsAPI.
 */
public class PayReq extends BaseReq {

    /** Command type of a pay exchange (request and answer). */
    static final int COMMAND_PAY_BY_WX = 5;

    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;

    @Override
    public int getType() {
        return COMMAND_PAY_BY_WX;
    }
}

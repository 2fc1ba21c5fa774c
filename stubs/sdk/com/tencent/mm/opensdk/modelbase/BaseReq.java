/* Stand-in for the WeChat open SDK's BaseReq: a request the app sends to WeChat with IWXAPI.sendReq. */
package com.tencent.mm.opensdk.modelbase;

/**
 * Holds only getType; the SDK's BaseReq also has transaction and openId fields and converts itself
 * to and from a Bundle.
 */
public abstract class BaseReq {

    public abstract int getType();
}

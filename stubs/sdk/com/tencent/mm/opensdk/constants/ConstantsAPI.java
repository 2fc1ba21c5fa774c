/* Stand-in for the WeChat open SDK's ConstantsAPI: the command type of a sign-in (auth) exchange. */
package com.tencent.mm.opensdk.constants;

public final class ConstantsAPI {

    /** Type of SendAuth.Req / SendAuth.Resp. */
    public static final int COMMAND_SENDAUTH = 1;

    private ConstantsAPI() {
    }
}

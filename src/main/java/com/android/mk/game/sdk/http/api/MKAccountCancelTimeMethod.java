/*
 * Request parameters for querying the account cancellation time. getArgs puts uuid and token,
 * which stay null when unset.
 */
package com.android.mk.game.sdk.http.api;

import java.util.HashMap;

public class MKAccountCancelTimeMethod extends MKApiMethod {

    public MKAccountCancelTimeMethod() {
        method = "/login/getAccountCancelTime";
    }

    public String uuid;
    public String token;

    @Override
    public HashMap<String, String> getArgs() {
        args.put("uuid", uuid);
        args.put("token", token);

        return args;
    }
}

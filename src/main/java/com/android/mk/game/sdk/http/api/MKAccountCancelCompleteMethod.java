/*
 * Request parameters for the account deletion call itself, sending uuid, token, realname and
 * idcard. All four keys are put even when their fields are null.
 */
package com.android.mk.game.sdk.http.api;

import java.util.HashMap;

public class MKAccountCancelCompleteMethod extends MKApiMethod {


    public MKAccountCancelCompleteMethod() {
        method = "/login/deleteAccount";
    }

    public String uuid;
    public String token;
    public String realname;
    public String idcard;

    @Override
    public HashMap<String, String> getArgs() {
        args.put("uuid", uuid);
        args.put("token", token);
        args.put("realname", realname);
        args.put("idcard", idcard);

        return args;
    }
}

/*
 * Request parameters for withdrawing an account deletion request. The request is identified only
 * by uuid and token, and both are always put into args.
 */
package com.android.mk.game.sdk.http.api;

import java.util.HashMap;

/**
 * 撤销账号注销申请
 */
public class MKAccountCancelDeleteMethod extends MKApiMethod {

    public MKAccountCancelDeleteMethod() {
        method = "/login/cancelDeleteAccount";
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

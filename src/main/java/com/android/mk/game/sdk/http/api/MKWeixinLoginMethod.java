/*
 * Parameters for WeChat login. openid, unionid, the access token, its expiry time, the refresh
 * token and extra text are always sent. uuid and nickname are added only when non-empty.
 */
package com.android.mk.game.sdk.http.api;

import java.util.HashMap;

/**
 * 微信登录接口参数实体类
 *
 */
public class MKWeixinLoginMethod extends MKApiMethod {

    public MKWeixinLoginMethod() {
        method = "/android/weixin/login";
    }

    public String openid = "";
    public String unionid = "";
    public String nickname = "";
    public String access_token = "";
    public String token_expire_time = "";
    public String refresh_token = "";
    public String extra = "";
    public String uuid = "";


    @Override
    public HashMap<String, String> getArgs() {
        args.put("openid", openid);
        args.put("unionid", unionid);
        args.put("access_token", access_token);
        args.put("token_expire_time", token_expire_time);
        args.put("refresh_token", refresh_token);
        args.put("extra", extra);
        if(uuid!=null&&uuid.length()>0) {
            args.put("uuid",uuid);
        }
        // An empty nickname is left out rather than sent as an empty string. As with uuid, a value
        // put by an earlier call on the same instance stays in the map.
        if(nickname!=null&&nickname.length()>0) {
            args.put("nickname",nickname);
        }
        return args;
    }

}

/*
 * Holds the SDK's shared constants: keys into the SDK's parameter map, fixed request values,
 * screen orientation and pay result codes, the database file name, and the relative request paths.
 * Nothing here holds state or runs code. MKHttpUtil reads MK_GAME_ID, MK_SDK_VERSION and
 * MK_CHANNEL when it adds the common fields to every signed request.
 */
package com.android.mk.game.sdk.util;

public class MKConstants {

    /**
     * These four are lookup keys, not the values themselves. MKHttpUtil reads the game id with
     * MKCommplatformSDK.getParamsMap().get(MK_GAME_ID), so renaming a key breaks that lookup.
     */
    public static final String MK_BUGLY_APP_ID = "bugly_appid";
    public static final String MK_GAME_ID = "game_id";
    public static final String MK_LOGIN_KEY = "game_key";
    public static final String MK_PAY_SECRET = "game_secret";
    /**
     * Sent as sdk_version and included in the signed text, so changing it changes every request's
     * sign.
     */
    public static final String MK_SDK_VERSION = "1.3.1";
    /**
     * Sent as the channel field of every request MKHttpUtil builds.
     */
    public static final String MK_CHANNEL = "0_0";

    /**
     * 数据库名称
     */
    public static final String DB_NAME = "LdSDK.sqlite";

    /**
     * 竖屏
     */
    public static final int SCREEN_PORTRAIT = 0;

    /**
     * 横屏
     */
    public static final int SCREEN_LANDSCAPE = 1;

    /**
     * Three distinct pay outcome codes; callers compare against these exact values.
     */
    public static final int PAY_SUCCESS = 1;
    public static final int PAY_CANCEL = 2;
    public static final int PAY_FAIL = 3;


    /**
     * Base address only; every HTTP_ path below begins with a slash and carries no host of its
     * own.
     */
    public static final String HOSTNAME = "https://api.gamesdk.example";

    /**
     * 激活&&登录
     */
    public static final String HTTP_ACTIVA_SDK = "/device/active/v160";
    public static final String HTTP_FCM_CHECK = "/order/checkFcm";

    /**
     * 简易注册登录
     */
    public static final String HTTP_SETTING_INIT = "/login/android/inits/v160";
    public static final String HTTP_TOURIST_LOGIN = "/login/stand-alone/v160";
    public static final String HTTP_LOGIN_WEIXIN = "/android/weixin/login";
    public static final String HTTP_LOGIN_QQ = "/android/qq/login";
    public static final String HTTP_THREAD_LOGIN = "/login/thirdAccount/v160";
    public static final String HTTP_ACCOUNT_BIND = "/login/bindThirdAccount/v160";
    public static final String HTTP_TOKEN_LOGIN = "/login/v160";
    public static final String HTTP_DJ_LOGIN = "/login/hwStandAlone";
    public static final String HTTP_REAL_NAME = "/person/realname/verify/v160";

    public static final String HTTP_MOBILE_PHONE_LOGIN = "/login/mobile/codeVerify/v160";
    public static final String HTTP_USER_MOBILE_SEND = "/person/vfcode/v160";
    public static final String HTTP_MOBILE_PHONE_BIND = "/person/mobile/bind/v160";

    public static final String HTTP_MOBILE_PHONE_TOKEN_LOGIN = "/login/mobile/oneClick/v160";
    public static final String HTTP_MOBILE_PHONE_TOKEN_BIND = "/person/oneClick/bind/v160";
    public static final String HTTP_USER_SURVEY_INIT = "/survey/isOpen";
    public static final String HTTP_USER_SURVEY = "/survey/getSurvey";
    public static final String HTTP_USER_OLD_SURVEY = "/survey/getOldSurvey";


    /**
     * 注销账号
     */
    public static final String HTTP_GET_ACCOUNT_CANCEL_TIME = "/login/getAccountCancelTime";//请求账号注销状态
    public static final String HTTP_GET_ACCOUNT_CANCEL_COMPLETE = "/login/deleteAccount";//账号注销,完成
    public static final String HTTP_GET_ACCOUNT_CANCEL_DELETE = "/login/cancelDeleteAccount";//恢复账号
    public static final String HTTP_GET_ACCOUNT_CANCEL_CHECK_INFO = "/login/checkDeleteAccount";//账号注销,检测/申请


    /**
     * 充值
     */
    public static final String HTTP_CHECKORDER = "/order/android/recentstatus/v161";
    public static final String HTTP_RESULTPAGE = "/order/android/resultpage/v161";
    public static final String HTTP_RECHARGE = "/order/android/paypage/v161";

    /**
     * 实名认证
     */
    public static final String HTTP_AUTHNAME = "/person/realname/verifyPage";
}

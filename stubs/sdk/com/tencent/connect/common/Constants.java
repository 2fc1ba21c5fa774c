/* Stand-in for the QQ connect SDK's Constants: the request codes its sign-in answers come back with. */
package com.tencent.connect.common;

public final class Constants {

    public static final int REQUEST_LOGIN = 11101;
    public static final int REQUEST_APPBAR = 10102;

    private Constants() {
    }
}

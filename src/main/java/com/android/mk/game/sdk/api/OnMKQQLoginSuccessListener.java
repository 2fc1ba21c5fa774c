/*
 * QQ login outcome callbacks; success carries MKQQBaseUiListener's raw response object.
 */
package com.android.mk.game.sdk.api;

public interface OnMKQQLoginSuccessListener {


    void qqLoginSuccess(Object o);

    void qqLoginCancel();

    void qqLoginFail();
}

/*
 * WX login outcome callbacks; on success the listener receives a code string.
 */
package com.android.mk.game.sdk.api;

public interface OnMKWXLoginSuccessListener {


    void wxLoginSuccess(String code);

    void wxLoginCancel();

    void wxLoginFail();
}

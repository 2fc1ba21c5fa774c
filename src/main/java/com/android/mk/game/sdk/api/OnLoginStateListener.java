/*
 * Callbacks for login, account switch, login failure, phone binding and name authentication
 * results.
 */
package com.android.mk.game.sdk.api;

public interface OnLoginStateListener {
    void loginSuccess(String userId, Boolean bindState);
    void switchLoginSuccess(String userId);
    void loginFail();
    void bindSuccess(int bindPhoneNumber);
    void nameAuthSuccessCallBack(int status);
}

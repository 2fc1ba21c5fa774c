/*
 * Callbacks telling the host about SDK setup success or failure and app exit.
 */
package com.android.mk.game.sdk.api;

public interface OnInitListener {
    /*退出APP回调*/
    void exitAppCallBack();

    void initSuccess();

    void initFail();

}

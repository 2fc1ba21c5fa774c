/*
 * Single callback carrying a payment status code and its order info.
 */
package com.android.mk.game.sdk.api;

import com.android.mk.game.sdk.entity.MKOrderInfo;

public interface OnMKPayStateListener {
    void payStateCallBack (int status, MKOrderInfo mkOrderInfo);
}

/*
 * Three no-argument callbacks for WX payment success, failure and cancellation.
 */
package com.android.mk.game.sdk.api;

public interface OnMKWXPayStatusListener {
	/**
	 * 支付成功
	 */
	 void onWXPaySuccess();

	/**
	 * 支付失败
	 */
    void onWXPayFail();

	/**
	 * 支付取消
	 */
    void onWXPayCancel();

}

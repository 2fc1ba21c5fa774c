/*
 * Response handler that shows a loading dialog over the given activity when a request starts and
 * dismisses it when the request finishes.
 */
package com.android.mk.game.sdk.http;

import android.app.Activity;

import com.android.mk.game.sdk.ui.MKLoadingDialog;

/**
 * 请求圈圈
 *
 */
public class MKLoadingHandler extends MKAsyncHttpResponseHandler {
	
	private MKLoadingDialog progressDialog;
	private Activity ctx;

	
	public MKLoadingHandler(Activity ctx) {
		this.ctx = ctx;
	}
	
	
	@Override
	public void onStart() {
		showLoading();
		super.onStart();
	}

	@Override
	public void onFinish() {
		hideLoading();
		super.onFinish();
	}


	private void showLoading(){
		// No dialog is created for a null or finishing activity. In that case progressDialog stays
		// null and hideLoading does nothing.
		if(ctx != null && !ctx.isFinishing()){
			// A new dialog is made on each start, and only the latest one is kept for hideLoading
			// to dismiss.
			progressDialog = new MKLoadingDialog(ctx);
			progressDialog.show();
		}
	}
	
	private void hideLoading(){
		if(progressDialog != null && progressDialog.isShowing()){
			progressDialog.dismiss();
		}
	}
}

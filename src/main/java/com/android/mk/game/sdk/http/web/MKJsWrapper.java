/*
 * Base for the WebView bridges: it keeps the hosting activity and WebView for subclasses and
 * offers showAlert, a one-button dialog whose button finishes the activity. jsAuth checks the
 * WebView's current url, and the url check here returns false for every input.
 */
package com.android.mk.game.sdk.http.web;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

/**
 * 供WebView使用的js的event处理类基类,派生类中的接口供web调用
 *
 *
 */
public class MKJsWrapper {

    protected WebView _webView;
    protected Activity _ctx;

    protected MKJsWrapper(Activity ctx,WebView wv){
        _webView = wv;
        _ctx = ctx;
    }

    /**
     * 设置另一个WebView进行js接口
     * @param wv the web view
     */
    protected void setWebView(WebView wv){
        // Later bridge calls in subclasses, such as goFirstPage, act on this WebView instead of
        // the one given to the constructor.
        _webView = wv;
    }

    protected boolean jsAuth(){
        return jsAuth(_webView.getUrl());
    }

    protected boolean jsAuth(String url){
        return false;
    }
    
	@JavascriptInterface
	public void showAlert(final String message, final String button) {
		// A page calls in on the WebView's bridge thread; the dialog is built on the UI thread.
		_ctx.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog quitDialog = new AlertDialog.Builder(_ctx).create();
				quitDialog.setTitle(message);

				quitDialog.setButton(DialogInterface.BUTTON_POSITIVE, button,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								_ctx.finish();
							}
						});

				quitDialog.show();
			}
		});
	}
}

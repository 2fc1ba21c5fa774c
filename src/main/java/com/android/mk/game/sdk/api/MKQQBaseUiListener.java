/*
 * Adapts the Tencent QQ IUiListener callbacks to the SDK's OnMKQQLoginSuccessListener, fetching
 * that listener from the SDK singleton on each callback. Completion passes the raw response object
 * through, and cancel maps to qqLoginCancel. Both warnings and errors map to qqLoginFail, which
 * drops the error code and UiError details. When no listener is registered, each callback does
 * nothing.
 */
package com.android.mk.game.sdk.api;

import android.content.Context;

import com.android.mk.game.sdk.MKCommplatformSDK;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class MKQQBaseUiListener implements IUiListener {

    private Context mContext;

    public MKQQBaseUiListener(Context context) {
        mContext = context;
    }

    @Override
    public void onComplete(Object response) {
        if (MKCommplatformSDK.getInstance().getOnMKQQLoginSuccessListener() != null) {
            MKCommplatformSDK.getInstance().getOnMKQQLoginSuccessListener().qqLoginSuccess(response);
        }
    }

    @Override
    public void onCancel() {
        if (MKCommplatformSDK.getInstance().getOnMKQQLoginSuccessListener() != null) {
            MKCommplatformSDK.getInstance().getOnMKQQLoginSuccessListener().qqLoginCancel();
        }
    }

    @Override
    public void onWarning(int error) {
        if (MKCommplatformSDK.getInstance().getOnMKQQLoginSuccessListener() != null) {
            MKCommplatformSDK.getInstance().getOnMKQQLoginSuccessListener().qqLoginFail();
        }
    }

    @Override
    public void onError(UiError e) {
        if (MKCommplatformSDK.getInstance().getOnMKQQLoginSuccessListener() != null) {
            MKCommplatformSDK.getInstance().getOnMKQQLoginSuccessListener().qqLoginFail();
        }
    }
}

/* Stand-in for the U8 channel framework's DJAccountLoginListener: the channel account login result. */
package com.u8.sdk.ad;

public interface DJAccountLoginListener {

    void onAccountLoginSuccess(String result);

    void onAccountLoginFail(String error);
}

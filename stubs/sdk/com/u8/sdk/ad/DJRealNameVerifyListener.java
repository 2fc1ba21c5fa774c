/* Stand-in for the U8 channel framework's DJRealNameVerifyListener: the real-name state for the game. */
package com.u8.sdk.ad;

public interface DJRealNameVerifyListener {

    void onDJRealNameVerifySuccess(int idCardState);
}

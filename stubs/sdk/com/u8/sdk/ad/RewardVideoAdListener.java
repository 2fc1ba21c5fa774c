/* Stand-in for the U8 channel framework's RewardVideoAdListener: reward video results for the game. */
package com.u8.sdk.ad;

public interface RewardVideoAdListener {

    void onRequestADSuccess();

    void onRequestADFail(int code);

    void onRewardVideoAdComplete();

    void onRewardVideoAdClose();
}

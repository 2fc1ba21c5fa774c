/*
 * Stand-in for the AnyThink ad SDK's ATRewardVideoAd and the ad service behind it.
 * load() -> onRewardedVideoAdLoaded, and the ad is ready; show() of a ready ad (the only kind the code shows)
 * -> onRewardedVideoAdPlayStart, onReward, onRewardedVideoAdPlayEnd, onRewardedVideoAdClosed, and the ad is no
 * longer ready. Every callback is posted to the main looper (with Robolectric, shadowOf(getMainLooper()).idle()
 * runs them).
 */
package com.anythink.rewardvideo.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.anythink.core.api.ATAdInfo;

public class ATRewardVideoAd {

    private static final String TAG = "ATStandIn";

    private final String placementId;
    private final Handler main = new Handler(Looper.getMainLooper());
    private ATRewardVideoListener listener;
    private volatile boolean ready;

    public ATRewardVideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(ATRewardVideoListener listener) {
        this.listener = listener;
    }

    public void load() {
        Log.i(TAG, "load " + placementId);
        main.post(() -> {
            ready = true;
            listener.onRewardedVideoAdLoaded();
        });
    }

    public boolean isAdReady() {
        return ready;
    }

    public void show(Activity activity) {
        ready = false;
        Log.i(TAG, "show " + placementId);
        ATAdInfo info = new ATAdInfo(0, "standin-" + placementId);
        // No ad screen opens, and all four callbacks run in one posted task, unlike the real SDK,
        // which spreads them over the video's playback and the user's close.
        main.post(() -> {
            listener.onRewardedVideoAdPlayStart(info);
            listener.onReward(info);
            listener.onRewardedVideoAdPlayEnd(info);
            listener.onRewardedVideoAdClosed(info);
        });
    }
}

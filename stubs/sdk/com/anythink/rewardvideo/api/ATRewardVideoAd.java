/*
 * Stand-in for the AnyThink ad SDK's ATRewardVideoAd and the ad service behind it.
 * load() -> onRewardedVideoAdLoaded, and the ad is ready; show() of a ready ad -> onRewardedVideoAdPlayStart,
 * onReward, onRewardedVideoAdPlayEnd, onRewardedVideoAdClosed, and the ad is no longer ready; show() of an ad
 * that is not ready -> onRewardedVideoAdPlayFailed. Every callback is posted to the main looper (with
 * Robolectric, shadowOf(getMainLooper()).idle() runs them). A test can make the next load fail.
 */
package com.anythink.rewardvideo.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;

public class ATRewardVideoAd {

    private static final String TAG = "ATStandIn";

    private static volatile AdError nextLoadError;

    private final String placementId;
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile ATRewardVideoListener listener;
    private volatile boolean ready;

    public ATRewardVideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    /** For tests: the next load (of any placement) fails with onRewardedVideoAdFailed(new AdError(code, desc)). */
    public static void failNextLoad(String code, String desc) {
        nextLoadError = new AdError(code, desc);
    }

    public void setAdListener(ATRewardVideoListener listener) {
        this.listener = listener;
    }

    public void load() {
        final AdError error;
        synchronized (ATRewardVideoAd.class) {
            error = nextLoadError;
            nextLoadError = null;
        }
        Log.i(TAG, "load " + placementId + (error != null ? " -> fails " + error.getFullErrorInfo() : ""));
        main.post(new Runnable() {
            @Override
            public void run() {
                ATRewardVideoListener l = listener;
                if (error != null) {
                    ready = false;
                    if (l != null) {
                        l.onRewardedVideoAdFailed(error);
                    }
                } else {
                    ready = true;
                    if (l != null) {
                        l.onRewardedVideoAdLoaded();
                    }
                }
            }
        });
    }

    public boolean isAdReady() {
        return ready;
    }

    public void show(Activity activity) {
        final ATAdInfo info = new ATAdInfo(0, "standin-" + placementId);
        if (!ready) {
            Log.i(TAG, "show " + placementId + ": not ready");
            main.post(new Runnable() {
                @Override
                public void run() {
                    ATRewardVideoListener l = listener;
                    if (l != null) {
                        l.onRewardedVideoAdPlayFailed(new AdError("4001", "ad not ready"), info);
                    }
                }
            });
            return;
        }
        ready = false;
        Log.i(TAG, "show " + placementId);
        main.post(new Runnable() {
            @Override
            public void run() {
                ATRewardVideoListener l = listener;
                if (l != null) {
                    l.onRewardedVideoAdPlayStart(info);
                }
            }
        });
        main.post(new Runnable() {
            @Override
            public void run() {
                ATRewardVideoListener l = listener;
                if (l != null) {
                    l.onReward(info);
                }
            }
        });
        main.post(new Runnable() {
            @Override
            public void run() {
                ATRewardVideoListener l = listener;
                if (l != null) {
                    l.onRewardedVideoAdPlayEnd(info);
                }
            }
        });
        main.post(new Runnable() {
            @Override
            public void run() {
                ATRewardVideoListener l = listener;
                if (l != null) {
                    l.onRewardedVideoAdClosed(info);
                }
            }
        });
    }
}

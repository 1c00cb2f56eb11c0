/*
 * Stand-in for the TT/CSJ ad manager (com.bytedance.sdk.openadsdk.TTAdManager), which no registry
 * here serves. Its ad loaders reach no ad network: a load hands the listener a rewarded video of
 * the stand-in's own on the main thread; showing it plays it through the ad's interaction listener
 * (shown, completed, reward verified with the slot's reward name and amount, closed).
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class TTAdManager {
    private final TTAdConfig config;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    TTAdManager(TTAdConfig config) {
        this.config = config;
    }

    /** The stand-in's ads need no permission: it only logs the request. */
    public void requestPermissionIfNecessary(Context context) {
        Log.d("TTAdManager", "no permission needed for app " + config.appId + " (stand-in)");
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative() {
            @Override
            public void loadRewardVideoAd(final AdSlot adSlot, final RewardVideoAdListener listener) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only onRewardVideoAdLoad is ever called. The SDK goes on to call
                        // onRewardVideoCached once the video is downloaded, and onError on
                        // failure, and neither happens here.
                        listener.onRewardVideoAdLoad(new RewardVideo(adSlot));
                    }
                });
            }
        };
    }

    private class RewardVideo implements TTRewardVideoAd {
        private final AdSlot slot;
        private RewardAdInteractionListener listener;

        RewardVideo(AdSlot slot) {
            this.slot = slot;
        }

        @Override
        public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
            this.listener = listener;
        }

        @Override
        public void showRewardVideoAd(Activity activity) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onAdShow();
                        listener.onVideoComplete();
                        listener.onRewardVerify(true, slot.rewardAmount, slot.rewardName);
                        listener.onAdClose();
                    }
                }
            });
        }
    }
}

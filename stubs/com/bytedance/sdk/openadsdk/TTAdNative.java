/*
 * Stand-in for the TT/CSJ ad loader (com.bytedance.sdk.openadsdk.TTAdNative), which no registry
 * here serves: loadRewardVideoAd and its listener.
 */
package com.bytedance.sdk.openadsdk;

public interface TTAdNative {
    void loadRewardVideoAd(AdSlot adSlot, RewardVideoAdListener listener);

    interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();
    }
}

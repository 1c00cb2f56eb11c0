/*
 * Stand-in for the TT/CSJ ad manager (com.bytedance.sdk.openadsdk.TTAdManager), which no registry
 * here serves. Its ad loaders reach no ad network.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.util.Log;

public class TTAdManager {
    private final TTAdConfig config;

    TTAdManager(TTAdConfig config) {
        this.config = config;
    }

    /** The stand-in shows no ads, so it needs no permission: it only logs the request. */
    public void requestPermissionIfNecessary(Context context) {
        Log.d("TTAdManager", "no permission needed for app " + config.appId + " (stand-in)");
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative() {
            @Override
            public void loadRewardVideoAd(AdSlot adSlot, RewardVideoAdListener listener) {
                listener.onError(TTAdNative.ERROR_NO_AD, "no ad for code " + adSlot.codeId
                        + " (stand-in, no ad network)");
            }
        };
    }
}

/*
 * Stand-in for Tradplus' rewarded interstitial with remote config
 * (com.tradplus.ads.mobileads.TradPlusInterstitialExt), which no registry here serves. The config
 * is local: once "loaded" it lets loads start through the CanLoadListener.
 */
package com.tradplus.ads.mobileads;

import android.app.Activity;
import android.util.Log;

import com.tradplus.ads.network.CanLoadListener;

public class TradPlusInterstitialExt extends TradPlusInterstitial {
    private CanLoadListener canLoadListener;

    public TradPlusInterstitialExt(Activity activity, String placementId) {
        super(activity, placementId);
    }

    public void setCanLoadListener(CanLoadListener listener) {
        canLoadListener = listener;
    }

    public void loadConfig() {
        if (canLoadListener != null) {
            canLoadListener.canLoad();
        }
    }

    /** The game's confirmation of a ready ad; the stand-in's ads need none, so it is only logged. */
    public void confirmUWSAd() {
        Log.i("TradPlusInterstitialExt", "confirmUWSAd " + placementId + " (stand-in)");
    }
}

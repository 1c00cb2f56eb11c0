/*
 * Stand-in for Tradplus' interstitial / rewarded ad (com.tradplus.ads.mobileads.TradPlusInterstitial),
 * which no registry here serves. It reaches no ad network: a load always ends without a fill,
 * which the listeners are told on the main thread, so the ad is never ready and never shown.
 */
package com.tradplus.ads.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tradplus.ads.network.OnAllInterstatitialLoadedStatusListener;

public class TradPlusInterstitial {
    protected final Activity activity;
    protected final String placementId;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private InterstitialAdListener interstitialAdListener;
    private OnAllInterstatitialLoadedStatusListener loadedStatusListener;
    private boolean destroyed;

    public TradPlusInterstitial(Activity activity, String placementId) {
        this.activity = activity;
        this.placementId = placementId;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        interstitialAdListener = listener;
    }

    public void setOnAllInterstatitialLoadedStatusListener(OnAllInterstatitialLoadedStatusListener listener) {
        loadedStatusListener = listener;
    }

    public void load() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                if (interstitialAdListener != null) {
                    interstitialAdListener.onInterstitialFailed(TradPlusInterstitial.this, TradPlusErrorCode.NETWORK_NO_FILL);
                }
                if (loadedStatusListener != null) {
                    loadedStatusListener.onLoadStatus(false, "no fill for " + placementId + " (stand-in, no ad network)");
                }
            }
        });
    }

    public boolean isReady() {
        return false;
    }

    /** Nothing is ever loaded, so there is nothing to show: the request is logged. */
    public void show() {
        Log.w("TradPlusInterstitial", "show: no ad ready for " + placementId);
    }

    public void onResume() {
        Log.d("TradPlusInterstitial", "onResume " + placementId);
    }

    public void onPause() {
        Log.d("TradPlusInterstitial", "onPause " + placementId);
    }

    public void destroy() {
        destroyed = true;
        interstitialAdListener = null;
        loadedStatusListener = null;
    }

    public interface InterstitialAdListener {
        void onInterstitialLoaded(TradPlusInterstitial adSource);

        void onInterstitialFailed(TradPlusInterstitial adSource, TradPlusErrorCode errorCode);

        void onInterstitialClicked(TradPlusInterstitial adSource);

        void onInterstitialRewarded(TradPlusInterstitial adSource, String name, int amount);

        void onInterstitialDismissed(TradPlusInterstitial adSource);

        void onInterstitialShown(TradPlusInterstitial adSource);
    }
}

/*
 * Stand-in for Tradplus' interstitial / rewarded ad (com.tradplus.ads.mobileads.TradPlusInterstitial),
 * which no registry here serves. It reaches no ad network: a load readies an ad of the stand-in's
 * own, which the listeners are told on the main thread; showing it plays it through the listener
 * (shown, rewarded without a configured reward name or amount, dismissed).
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
    private boolean ready;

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
                ready = true;
                if (interstitialAdListener != null) {
                    interstitialAdListener.onInterstitialLoaded(TradPlusInterstitial.this);
                }
                if (loadedStatusListener != null) {
                    loadedStatusListener.onLoadStatus(true, "loaded " + placementId + " (stand-in)");
                }
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void show() {
        if (!ready) {
            Log.w("TradPlusInterstitial", "show: no ad ready for " + placementId);
            return;
        }
        ready = false;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (interstitialAdListener != null) {
                    interstitialAdListener.onInterstitialShown(TradPlusInterstitial.this);
                    interstitialAdListener.onInterstitialRewarded(TradPlusInterstitial.this, null, 0);
                    interstitialAdListener.onInterstitialDismissed(TradPlusInterstitial.this);
                }
            }
        });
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

/*
 * Stand-in for IronSource's mediation SDK (com.ironsource.mediationsdk.IronSource), which no
 * registry here serves. It keeps the listener and user the SDK's IronSourceAdImpl hands it (the
 * server parameters go nowhere) and reaches no ad network: init loads a rewarded video of its own,
 * which becomes available on the main thread; showing it plays it through the listener (opened,
 * rewarded, closed), then the next one is loaded.
 */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import java.util.Map;

public class IronSource {
    private static final String TAG = "IronSource";
    private static RewardedVideoListener listener;
    private static String userId;
    private static boolean available;

    /** No advertising id service is reached: null, so the caller falls back to its own id. */
    public static String getAdvertiserId(Context context) {
        return null;
    }

    public static void setRewardedVideoListener(RewardedVideoListener rewardedVideoListener) {
        listener = rewardedVideoListener;
    }

    public static void setUserId(String id) {
        userId = id;
    }

    /** Starts loading the first rewarded video. */
    public static void init(Activity activity, String key) {
        Log.i(TAG, "init appKey=" + key + " userId=" + userId + " (stand-in)");
        available = false;
        load();
    }

    private static void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                available = true;
                if (listener != null) {
                    listener.onRewardedVideoAvailabilityChanged(true);
                }
            }
        });
    }

    public static boolean isRewardedVideoAvailable() {
        return available;
    }

    public static void setRewardedVideoServerParameters(Map<String, String> parameters) {
    }

    public static void clearRewardedVideoServerParameters() {
    }

    public static void showRewardedVideo(String placementName) {
        if (listener == null) {
            return;
        }
        if (!available) {
            listener.onRewardedVideoAdShowFailed(new IronSourceError(IronSourceError.ERROR_CODE_NO_ADS_TO_SHOW,
                    "No ads to show for placement " + placementName));
            return;
        }
        available = false;
        listener.onRewardedVideoAvailabilityChanged(false);
        final RewardedVideoListener watching = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                watching.onRewardedVideoAdOpened();
                watching.onRewardedVideoAdRewarded(new Placement());
                watching.onRewardedVideoAdClosed();
                load();
            }
        });
    }

    public static void onResume(Activity activity) {
        Log.d(TAG, "onResume " + activity);
    }

    public static void onPause(Activity activity) {
        Log.d(TAG, "onPause " + activity);
    }
}

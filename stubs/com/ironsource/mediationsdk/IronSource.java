/*
 * Stand-in for IronSource's mediation SDK (com.ironsource.mediationsdk.IronSource), which no
 * registry here serves. It keeps the listener and user the SDK's IronSourceAdImpl hands it (the
 * server parameters go nowhere), but it reaches no ad network: no rewarded video ever becomes
 * available, and a show request is answered with a show failure.
 */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import java.util.Map;

public class IronSource {
    private static final String TAG = "IronSource";
    private static RewardedVideoListener listener;
    private static String userId;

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

    /** Initialised without a network: the listener learns at once that no video is available. */
    public static void init(Activity activity, String key) {
        Log.i(TAG, "init appKey=" + key + " userId=" + userId + " (stand-in, no ad network)");
        if (listener != null) {
            listener.onRewardedVideoAvailabilityChanged(isRewardedVideoAvailable());
        }
    }

    public static boolean isRewardedVideoAvailable() {
        return false;
    }

    public static void setRewardedVideoServerParameters(Map<String, String> parameters) {
    }

    public static void clearRewardedVideoServerParameters() {
    }

    public static void showRewardedVideo(String placementName) {
        if (listener != null) {
            listener.onRewardedVideoAdShowFailed(new IronSourceError(IronSourceError.ERROR_CODE_NO_ADS_TO_SHOW,
                    "No ads to show for placement " + placementName));
        }
    }

    public static void onResume(Activity activity) {
        Log.d(TAG, "onResume " + activity);
    }

    public static void onPause(Activity activity) {
        Log.d(TAG, "onPause " + activity);
    }
}

/*
 * Drives IronSource rewarded video for the game and reports outcomes to a Unity object as JSON.
 * Init moves to the UI thread, reads the app key from meta-data and checks the integration. It
 * then fetches the advertiser ID on a background task; only when that finishes is the SDK given
 * this object as its rewarded-video listener, the user ID and the app key. ShowVideoAD shows an ad
 * only if the SDK reports one available, tagging it with role, world and ad type. The reward
 * callback then clears those tags and reports success.
 */
package com.galrodex.ad.impl;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.galrodex.ad.IDodAD;
import com.galrodex.platform.PlatformConfig;
import com.galrodex.platform.PlatformInterface;
import com.galrodex.utilities.DodBaseContext;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IronSourceAdImpl implements IDodAD, RewardedVideoListener {

    private Activity mActity;
    private String mCallbackGoName;

    private String APP_KEY = "";
    private String FALLBACK_USER_ID = "userId";

    //event code
    private static final int PlayVideoAdSuccess = 0;
    // error code
    private static final int HaveLoadedAdError = -1;
    /**
     * Codes sent as the "ret" field: 0 when the reward callback fires, -2 when the show request
     * JSON has no string CodeId, and -3 when no rewarded video is available.
     */
    private static final int BuildAdSlotInfoErr = -2;
    private static final int PlayVideoError = -3;

    @Override
    public void Init(Activity activity, String callbackGo) {
        mActity = activity;
        mActity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mCallbackGoName = callbackGo;

                APP_KEY = PlatformInterface.readMetaString(PlatformConfig.GetMetaData(), "DodAdAppKey");
                // check if the integration is valid
                IntegrationHelper.validateIntegration(mActity);
                //We have to initialize the IronSource SDK with the device AD UserId
                startIronSourceInitTask();
            }
        });
    }
    /**
     * will retrieve the AdvertisingId and initialize the IronSource SDK
     **/
    private void startIronSourceInitTask() {
        // The advertiser ID lookup runs in doInBackground, off the main thread; onPostExecute runs
        // back on the main thread, so SDK init happens there once the ID is known.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                return IronSource.getAdvertiserId(mActity);
            }

            @Override
            protected void onPostExecute(String advertisingId) {
                // An empty or null ID gives the user ID "userId", while a non-empty ID is used
                // unchanged.
                String userID = TextUtils.isEmpty(advertisingId) ? FALLBACK_USER_ID : advertisingId;
                initIronSource(APP_KEY, userID);
            }
        }.execute();
    }
    /**
     * Initialize the IronSource SDK
     */
    private void initIronSource(String appKey, String userID) {
        //Set RewardedVideoListener
        IronSource.setRewardedVideoListener(this);
        IronSource.setUserId(userID);
        //Init the IronSource SDK
        IronSource.init(mActity, appKey);
    }

    /**
     * Builds the code as a string plus the message, e.g. code -3 gives
     * {"ret":"-3","msg":"PlayVideoError"}, and passes it to the OnMessage method of the Unity
     * object named at Init; any exception is only printed.
     */
    private void NotifyGame(int code, String content) {
        try {
            Log.e("Unity", "NotifyGame ret:" + code + " msg " + content);
            JSONObject retjson = new JSONObject();
            retjson.put("ret", String.valueOf(code));
            retjson.put("msg", content);

            DodBaseContext.UnitySendMessage(mCallbackGoName, "OnMessage", retjson.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void ShowVideoAD(String param) {
        mActity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (IronSource.isRewardedVideoAvailable()) {
                    try {
                        // param must be a JSON object with a string CodeId, e.g.
                        // {"CodeId":"Reward"}; that value is both the placement name passed to
                        // showRewardedVideo and the adtype server parameter.
                        JSONObject jo = new JSONObject(param);
                        String codeId = jo.getString("CodeId");

                        Map<String, String> extraParams  = new HashMap<String, String>();
                        extraParams.put("roleid", PlatformInterface.getRoleID());
                        extraParams.put("world", PlatformInterface.getAreaID());
                        extraParams.put("adtype", codeId);
                        
                        IronSource.setRewardedVideoServerParameters(extraParams);
                        IronSource.showRewardedVideo(codeId);

                        
                    } catch (JSONException e) {
                        NotifyGame(BuildAdSlotInfoErr, "build adslot info failed");
                    }
                } else {
                    // Nothing is loaded here; this error code is the only feedback the game gets
                    // when no video is ready.
                    NotifyGame(PlayVideoError, "PlayVideoError");
                }
            }
        });
    }

    @Override
    public void LoadAdReadyEvent(String param) {
        
    }

    @Override
    public void onResume() {
        if (mActity != null) {
            IronSource.onResume(mActity);
        }
    }

    @Override
    public void onPause() {
        if (mActity != null) {
            IronSource.onPause(mActity);
        }
    }

    @Override
    public void onDestroy() {

    }
    //-------------------------------------------------- ironsource ------------------------------------//
  /*
  RewardedVideo Listener
  用于监听Rewarded Video 的各种状态。
*/
    @Override
    public void onRewardedVideoAdOpened() {
    }

    @Override
    public void onRewardedVideoAdClosed() {
    }

    @Override
    public void onRewardedVideoAvailabilityChanged(boolean available) {

    }

    @Override
    public void onRewardedVideoAdStarted() {
    }

    @Override
    public void onRewardedVideoAdEnded() {
    }

    @Override
    public void onRewardedVideoAdRewarded(Placement placement) {
        // Removes the parameters set in ShowVideoAD, then reports success with an empty message.
        IronSource.clearRewardedVideoServerParameters();
        NotifyGame(PlayVideoAdSuccess, "");
    }

    @Override
    public void onRewardedVideoAdShowFailed(IronSourceError error) {
    }

    @Override
    public void onRewardedVideoAdClicked(Placement placement) {
    }
}

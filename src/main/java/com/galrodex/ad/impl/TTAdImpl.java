/*
 * Loads and plays ByteDance rewarded videos on demand and reports results to a Unity object as
 * JSON. Init initializes the SDK on the UI thread with settings built from meta-data, then creates
 * the ad loader. Each ShowVideoAD parses the request, builds an ad slot and asks the loader for a
 * rewarded video, with this object as the load listener. When the ad arrives it is shown at once,
 * with this object as the playback listener. Load errors pass the SDK's own code through; playback
 * completion reports 0 and playback errors report -3.
 */
package com.galrodex.ad.impl;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.galrodex.ad.IDodAD;
import com.galrodex.platform.PlatformConfig;
import com.galrodex.platform.PlatformInterface;
import com.galrodex.utilities.DodBaseContext;

import org.json.JSONObject;

public class TTAdImpl implements IDodAD, TTAdNative.RewardVideoAdListener, TTRewardVideoAd.RewardAdInteractionListener {

    private Activity mActity;
    private String   mCallbackGoName;

    private TTAdNative mTTAdNative;
    /**
     * Set only inside onRewardVideoAdLoad and cleared again once showRewardVideoAd returns, so
     * ShowVideoAD finds it non-null only while that callback is handing the ad over.
     */
    private TTRewardVideoAd mttRewardVideoAd;
    //event code
    private static final int PlayVideoAdSuccess = 0;
    // error code
    private static final int HaveLoadedAdError = -1;
    private static final int BuildAdSlotInfoErr = -2;
    /**
     * Codes sent as "ret": 0 when playback completes, -1 while an ad is still held, -2 when the
     * request cannot be parsed or built, and -3 on a playback error.
     */
    private static final int PlayVideoError = -3;

    @Override
    public void Init(Activity activity, String callbackGo) {
        mActity = activity;
        mCallbackGoName = callbackGo;
        mActity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // The loader is created only after TTAdSdk.init, and this block runs later on the
                // UI thread, so mTTAdNative stays null until the runnable has run.
                TTAdSdk.init(activity, buildConfig(activity));

                TTAdSdk.getAdManager().requestPermissionIfNecessary(activity);
                //csj advertising manager
                mTTAdNative = TTAdSdk.getAdManager().createAdNative(activity.getApplicationContext());
            }
        });

    }

    private static TTAdConfig buildConfig(Context context) {
        /*******
         *  配置广告SDK的初始化配置
         * ****/

        Bundle metaData = PlatformConfig.GetMetaData();
        String appId = PlatformInterface.readMetaString(metaData, "TTADID");
        String appName = PlatformInterface.readMetaString(metaData, "TTADAPPName");
        String debug   = PlatformInterface.readMetaString(metaData, "TTADDebug");
        // TTADDebug must be an integer string: "1" turns SDK debug mode on, any other number turns
        // it off, and a non-numeric value makes parseInt throw NumberFormatException.
        int debugValue = Integer.parseInt(debug);

        return new TTAdConfig.Builder()
                .appId(appId)
                .useTextureView(true) // By default, SurfaceView is used Be sure to use TextureView when there are scenes like Slide Swipe!
                .appName(appName)
                .titleBarTheme(1)
                .allowShowNotify(true)
                .allowShowPageWhenScreenLock(true)
                .debug(debugValue == 1)
                .directDownloadNetworkType(4, 3)
                .supportMultiProcess(true)
                .needClearTaskReset()
                .build();
    }

    /**
     * Sends the code as a string with the message, e.g. code -1 gives {"ret":"-1","msg":"have
     * loaded ad"}, to the OnMessage method of the Unity object given to Init; exceptions are only
     * printed.
     */
    private void NotifyGame(int code, String content) {
        try {
            Log.e("Unity", "on play ad failed ret:" + code + " msg " + content);
            JSONObject retjson = new JSONObject();
            retjson.put("ret", String.valueOf(code));
            retjson.put("msg", content);

            DodBaseContext.UnitySendMessage(mCallbackGoName, "OnMessage", retjson.toString());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void ShowVideoAD(String param) {
        mActity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (mttRewardVideoAd != null) {
                    NotifyGame(HaveLoadedAdError, "have loaded ad");//already have one loaded
                } else {
                    loadAd(param);
                }
            }
        });
    }

    private void loadAd(String param) {

        try {
            // CodeId and Extra are required; UserID, RewardName and RewardAmount are optional. For
            // example, {"CodeId":"c1","Extra":"gold","RewardAmount":"5"} uses the role ID as user
            // ID, media extra {"ad_type":"gold","world_id":<area ID>} and a reward amount of 5.
            JSONObject jo = new JSONObject(param);
            String codeId = jo.getString("CodeId");
            String userID = PlatformInterface.getRoleID();
            if(jo.has("UserID")){
                userID = jo.getString("UserID");
            }

            String extra = jo.getString("Extra");
            JSONObject mediaJO = new JSONObject();
            mediaJO.put("ad_type",extra);
            mediaJO.put("world_id", PlatformInterface.getAreaID());


            //Step3:Create Ad parameters
            AdSlot.Builder builder = new AdSlot.Builder()
                    //广告位ID，必须设置
                    .setCodeId(codeId)
                    //是否支持深度链接,设置为true
                    .setSupportDeepLink(true)
                    //用户设置游戏信息
                    .setUserID(userID)
                    .setMediaExtra(mediaJO.toString());

            if(jo.has("RewardName")){
                builder.setRewardName(jo.getString("RewardName"));
            }

            if(jo.has("RewardAmount")){
                // RewardAmount is read as a string and then parsed, so a non-numeric value jumps
                // to the catch block and reports -2 instead of loading.
                builder.setRewardAmount(Integer.parseInt(jo.getString("RewardAmount")));//reward number
            }
            AdSlot adSlot = builder.build();

            //加载激励式视频广告
            mTTAdNative.loadRewardVideoAd(adSlot, this);

        } catch (Exception e) {
            // Any failure while parsing or building the slot ends here, and no load request is
            // made.
            NotifyGame(BuildAdSlotInfoErr, "build adslot info failed");
        }
    }

    @Override
    public void LoadAdReadyEvent(String param) {
        
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {

    }

    /**
     * Load failure: the SDK's code and message reach the game unchanged, so the game may see codes
     * other than the local constants.
     */
    public void onError(int code, String message) {
        NotifyGame(code, message);
    }

    public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
        mttRewardVideoAd = ad;
        // Registering this object before showing routes the playback callbacks below to
        // NotifyGame.
        mttRewardVideoAd.setRewardAdInteractionListener(this);
        //Step4:Play Ad
        mttRewardVideoAd.showRewardVideoAd(mActity);
        mttRewardVideoAd = null;
    }

    public void onRewardVideoCached() {
        
    }

    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
        
    }

    public void onAdShow() {
        
    }

    public void onAdVideoBarClick() {
        
    }

    public void onAdClose() {
        
    }

    /**
     * Success is reported when the video finishes playing; onRewardVerify does nothing, so the
     * reward check result never reaches the game.
     */
    public void onVideoComplete() {
        NotifyGame(PlayVideoAdSuccess, "");//Play Ad Success
    }

    public void onVideoError() {
        NotifyGame(PlayVideoError, "play video error");//Play Ad Failed
    }

    public void onSkippedVideo() {
        
    }


}

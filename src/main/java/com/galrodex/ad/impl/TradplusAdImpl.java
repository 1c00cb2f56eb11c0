/*
 * Shows TradPlus rewarded interstitial ads for the game, keeps one ad preloaded and reports
 * rewards to a Unity object as JSON. On the UI thread, Init starts the SDK with IDs from
 * meta-data, creates one interstitial for the placement, loads its config and lets the
 * CanLoadListener start the first load. The load-status listener retries failed loads after 30
 * seconds, up to a limit, and each dismissed ad triggers the next load. ShowVideoAD stores the
 * game's parameter in a static field; the reward callback sends it back as the message, and
 * NotifyGame then clears it.
 */
package com.galrodex.ad.impl;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.galrodex.ad.IDodAD;
import com.galrodex.platform.PlatformConfig;
import com.galrodex.platform.PlatformInterface;
import com.galrodex.utilities.DodBaseContext;
import com.tradplus.ads.mobileads.TradPlus;
import com.tradplus.ads.mobileads.TradPlusErrorCode;
import com.tradplus.ads.mobileads.TradPlusInterstitial;
import com.tradplus.ads.mobileads.TradPlusInterstitialExt;
import com.tradplus.ads.mobileads.util.TestDeviceUtil;
import com.tradplus.ads.network.CanLoadListener;
import com.tradplus.ads.network.OnAllInterstatitialLoadedStatusListener;

import org.json.JSONObject;

public class TradplusAdImpl implements IDodAD {

    private Activity mActity;
    private String mCallbackGoName;
    private TradPlusInterstitialExt mTradPlusInterstitial;

    //event code
    private static final int PlayVideoAdSuccess = 0;
    // error code
    private static final int HaveLoadedAdError = -1;
    private static final int BuildAdSlotInfoErr = -2;
    private static final int PlayVideoError = -3;

    /**
     * Static, so this value and the failure count are shared by every instance of the class;
     * RewardParam holds the last ShowVideoAD parameter until a NotifyGame call resets it to empty.
     */
    private static String       RewardParam = "";
    private static int 			loadErrorCount = 0;

    @Override
    public void Init(Activity activity, String callbackGo) {
        mActity = activity;
        mActity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mCallbackGoName = callbackGo;
                Bundle metaData = PlatformConfig.GetMetaData();
                String placementId = PlatformInterface.readMetaString(metaData, "DodAdTradplusID");        
                String appId = PlatformInterface.readMetaString(metaData, "DodAdTradplusAppId");     

                TradPlus.invoker().initSDK(mActity, appId);
                // Test-device mode is turned on only when the placement ID equals this one fixed
                // value.
                if(placementId.equals("39DAC7EAC046676C5404004A311D1DB1")) {
                    TestDeviceUtil.getInstance().setNeedTestDevice(true);
                }
                //Creates interstitials.
                mTradPlusInterstitial = new TradPlusInterstitialExt(mActity, placementId);
                mTradPlusInterstitial.setCanLoadListener(new CanLoadListener() {
				 	@Override
			 		public void canLoad() {
			         	mTradPlusInterstitial.load();
			 		}
			 	});
				mTradPlusInterstitial.loadConfig();
                mTradPlusInterstitial.setInterstitialAdListener(new TradPlusInterstitial.InterstitialAdListener() {
                    @Override
                    public void onInterstitialLoaded(TradPlusInterstitial adSource) { }

                    @Override
                    public void onInterstitialFailed(TradPlusInterstitial adSource, TradPlusErrorCode errorCode) { }

                    @Override
                    public void onInterstitialClicked(TradPlusInterstitial adSource) { }

                    @Override
                    public void onInterstitialRewarded(TradPlusInterstitial adSource, String name, int amount) {
                        Log.e("TradplusAdImpl", "onInterstitialRewarded   播放完成，可以领取奖励");
         				loadErrorCount = 0;
                        // Resets the failure count and echoes the stored ShowVideoAD parameter as
                        // msg, e.g. ShowVideoAD("lv3") yields {"ret":"0","msg":"lv3"}.
                        NotifyGame(PlayVideoAdSuccess, RewardParam);
                    }

                    @Override
                    public void onInterstitialDismissed(TradPlusInterstitial adSource) {
			             // Reloads after each dismissal so that the next ShowVideoAD can find an
			             // ad ready.
			             mTradPlusInterstitial.load();
                    }

                    @Override
                    public void onInterstitialShown(TradPlusInterstitial adSource) { }
                });

                //加载上报的状态回调接口
                mTradPlusInterstitial.setOnAllInterstatitialLoadedStatusListener(new OnAllInterstatitialLoadedStatusListener() {
                    @Override
                    public void onLoadStatus(boolean isLoadedSuccess, String resultMsg) {
                        Log.e("unity","OnAllInterstatitialLoadedStatusListener loadErrorCount:"+loadErrorCount+"  isLoadedSuccess:"+isLoadedSuccess);
                        //false为加载失败
                        if(!isLoadedSuccess){
                            loadErrorCount++;
                            if(loadErrorCount >= 3){
                                return;
                            }
                            LoadAd();
                        } else {
                            loadErrorCount = 0;
                        }
                    }
                });

            }
        });
    }

    private void LoadAd() {
		// new Handler() binds to the looper of the thread that calls LoadAd, so that thread must
		// have one; the load runs 30000 ms later on that thread.
		final Handler mHandler = new Handler();
	    mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
				Log.e("unity", "loadad  ");
				mTradPlusInterstitial.load();
				mHandler.removeCallbacks(this);
            }
	    }, 30000L);
	}

    private void NotifyGame(int code, String content) {
        try {
            
            Log.e("Unity", "NotifyGame ret:" + code + " msg " + content);
            JSONObject retjson = new JSONObject();
            retjson.put("ret", String.valueOf(code));
            retjson.put("msg", content);

            DodBaseContext.UnitySendMessage(mCallbackGoName, "OnMessage", retjson.toString());

            // Reached only if sending did not throw, so the stored parameter is emptied only after
            // it has been delivered.
            RewardParam = "";
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void ShowVideoAD(String param) {
        mActity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RewardParam = param;
				Log.e("ShowVideoAD", "param:"+param);
                // When no ad is ready, this only starts a load and the game gets no message; only
                // another ShowVideoAD calls show, and RewardParam keeps this value until then.
                if (mTradPlusInterstitial.isReady()) {
                    mTradPlusInterstitial.show();
                } else {
				 	mTradPlusInterstitial.load();
                }
            }
        });
    }

    @Override
    public void LoadAdReadyEvent(String param) {
        mActity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Does nothing if Init's UI-thread block has not yet created the interstitial.
                if(mTradPlusInterstitial != null)
                    mTradPlusInterstitial.confirmUWSAd();
            }
        });
    }
    
    @Override
    public void onResume() {
        if (mTradPlusInterstitial != null) {
            mTradPlusInterstitial.onResume();
        }
    }

    @Override
    public void onPause() {
        if (mTradPlusInterstitial != null) {
            mTradPlusInterstitial.onPause();
        }
    }

    @Override
    public void onDestroy() {
        if (mTradPlusInterstitial != null) {
            mTradPlusInterstitial.destroy();
        }
    }
}

/*
 * Routes the game's ad requests and activity lifecycle calls to one ad-network implementation
 * chosen at run time. A single shared helper, created lazily by getInstance, holds the chosen
 * IDodAD. Init must come first: it picks the network from the "DodAdType" meta-data value and then
 * initializes it. Each forwarding method does nothing while no implementation has been chosen, and
 * the remaining lifecycle hooks are empty.
 */
package com.galrodex.ad;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.galrodex.ad.impl.IronSourceAdImpl;
import com.galrodex.ad.impl.TTAdImpl;
import com.galrodex.ad.impl.TradplusAdImpl;
import com.galrodex.platform.PlatformConfig;
import com.galrodex.platform.PlatformInterface;

public class DodADHelper {
    //所有渠道的类型相关配置
    public interface IConstants {
        //Tradplus类型
        String DodTradplusAdType = "DodTradplusAdType";
        //IronSource类型
        String DodIronSourceType = "DodIronSourceType";
        //字节跳动类型
        String DodTTAdType = "DodTTAdType";
    }
    private static DodADHelper _instance;
    /**
     * Null until Init runs InitChannel; each forwarding method checks it, so calls made before
     * Init are silently dropped.
     */
    private IDodAD mDodAd;

    public static DodADHelper getInstance() {
        if (_instance == null) {
            _instance = new DodADHelper();
        }

        return _instance;
    }

    public void Init(Activity activity, String callbackGameObject) {
        // Runs on every Init, so a second Init replaces the current implementation with a fresh
        // instance before initializing that instance.
        InitChannel();
        if (mDodAd != null) {
            mDodAd.Init(activity, callbackGameObject);
        }
    }

    public void ShowVideoAD(String str) {
        if (mDodAd != null) {
            mDodAd.ShowVideoAD(str);
        }
    }

    public void LoadAdReadyEvent(String str) {
        if (mDodAd != null) {
            mDodAd.LoadAdReadyEvent(str);
        }
    }

    public void onResume() {
        if (mDodAd != null) {
            mDodAd.onResume();
        }
    }

    public void onPause() {
        if (mDodAd != null) {
            mDodAd.onPause();
        }
    }

    public void onDestroy() {
        if (mDodAd != null) {
            mDodAd.onDestroy();
        }
    }

    /**
     * The other lifecycle calls ThirdPlatformAd hands on; no ad network needs them.
     */
    public void onStart() {
    }

    public void onRestart() {
    }

    public void onStop() {
    }

    public void onBackPressed() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onConfigurationChanged(Configuration config) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /**
     * 初始化渠道
     */
    public void InitChannel() {
        String channelType = PlatformInterface.readMetaString(PlatformConfig.GetMetaData(), "DodAdType");
        switch (channelType) {
            case IConstants.DodTradplusAdType:
                //Tradplus广告
                mDodAd = new TradplusAdImpl();
                break;
            case IConstants.DodIronSourceType:
                //IronSource广告
                mDodAd = new IronSourceAdImpl();
                break;
            case IConstants.DodTTAdType:
                //穿山甲广告
                mDodAd = new TTAdImpl();
                break;
            // Any DodAdType value that matches none of the IConstants strings falls back to the
            // ByteDance implementation, so TTAdImpl also runs when the key holds an unexpected
            // string.
            default:
                mDodAd = new TTAdImpl();
                break;
        }
    }
}

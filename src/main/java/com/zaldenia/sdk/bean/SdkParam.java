/*
 * Builds the SDK's startup settings from an Android metadata Bundle and checks whether the
 * required ones are present. parseMetaData reads each setting under a fixed key with a default and
 * takes the AppsFlyer key from SPGameSdk.GAME_SDK instead of the Bundle. It also fixes the channel
 * and ad ids. isSdkParamComplete then rejects a null result or one with any of eight required
 * values empty. Every field has a getter. Only the channel id, ad id, log switch, sender id, API
 * server and channel name have setters, though all fields are public.
 */
package com.zaldenia.sdk.bean;

import android.os.Bundle;
import android.text.TextUtils;

import com.zaldenia.sdk.SPGameSdk;

/**
 * APP参数模型类
 */

public final class SdkParam {
    public String mGameId;//游戏ID
    public String mAppID;//游戏参数
    public String AppKey;//CP_KEY
    public boolean mOnLine;//线上或者线下
    public boolean mLogOpen;//日志是否开启
    public String mVersionName;//版本名称
    public String mCountry;//语言
    public String mCountryId;//国家ID
    public String mSenderID;//发送者ID
    public String mFacebookAppID;//FB应用ID
    public String apiServer;//接口域名
    public String mUmengKey;
    public String mUmengPushSecret;
    public String mFeatureUrl;
    public String mPayUrl;
    public String mVestUrl;
    public String mChannelId;//渠道ID
    public String mAdCId;//广告ID
    public String mChanneName;//渠道名称
    /**
     * Fixed at "2" on every instance and returned unchanged by getCpId. Being final, it cannot be
     * reassigned.
     */
    public final String CP_ID = "2";//常量2

    /**
     * Filled during parseMetaData from SPGameSdk.GAME_SDK rather than from the Bundle, so it holds
     * whatever that object returns at parse time.
     */
    public String AppsFlyerKey;

    public String getAppsFlyerKey() {
        return AppsFlyerKey;
    }

    public String getUmengKey() {
        return mUmengKey;
    }

    public String getUmengPushSecret() {
        return mUmengPushSecret;
    }

    public String getFeatureUrl() {
        return mFeatureUrl;
    }

    public String getPayUrl() {
        return mPayUrl;
    }

    public String getVestUrl() {
        return mVestUrl;
    }

    public String getChannelId() {
        return mChannelId;
    }

    public String getAdCId() {
        return mAdCId;
    }

    public String getGameId() {
        return mGameId;
    }

    public String getmAppID() {
        return mAppID;
    }

    public boolean isOnLine() {
        return mOnLine;
    }

    public boolean isLogOpen() {
        return mLogOpen;
    }

    public String getVersionName() {
        return mVersionName;
    }

    public String getCountry() {
        return mCountry;
    }

    public String getCountryId() {
        return mCountryId;
    }

    public String getSenderID() {
        return mSenderID;
    }

    public String getFacebookAppID() {
        return mFacebookAppID;
    }

    public String getCpId() {
        return CP_ID;
    }

    public static SdkParam parseMetaData(Bundle bundle) {
        try {
            if (bundle != null) {
                SdkParam sdkParam = new SdkParam();
                // GameID is read as an int and turned into text, so a missing key yields "0", not
                // an empty string. Bundle also returns the default when the value is stored under
                // another type, so a GameID kept as a string also comes out as "0".
                sdkParam.mGameId = String.valueOf(bundle.getInt("GameID", 0));
                sdkParam.mAppID = bundle.getString("AppID", "");
                // getBoolean falls back to false when the key is absent or not a boolean, so a
                // missing OnLine value leaves mOnLine false.
                sdkParam.mOnLine = bundle.getBoolean("OnLine", false);
                sdkParam.mLogOpen = bundle.getBoolean("logOpen", false);
                sdkParam.mVersionName = bundle.getString("versionName", "");
                sdkParam.AppKey = bundle.getString("AppKey", "");
                // The "Language" key fills mCountry, while the "Country" key below fills
                // mCountryId. Keep this pairing when adding or renaming keys.
                sdkParam.mCountry = bundle.getString("Language", "");
                sdkParam.mSenderID = bundle.getString("SenderID", "");
                sdkParam.mFacebookAppID = bundle.getString("com.facebook.sdk.ApplicationId", "");
                sdkParam.mCountryId = bundle.getString("Country", "");
                sdkParam.mUmengKey = bundle.getString("UmengKey", "");
                sdkParam.mUmengPushSecret = bundle.getString("UmengPushSecret", "");
                sdkParam.mFeatureUrl = bundle.getString("FeatureUrl", "");
                sdkParam.mPayUrl = bundle.getString("PayUrl", "");
                sdkParam.mVestUrl = bundle.getString("VestUrl", "");
                // If the SPGameSdk.GAME_SDK reference is null, the NullPointerException is caught
                // below and the whole parse returns null.
                sdkParam.AppsFlyerKey = SPGameSdk.GAME_SDK.getAppsFlyerKey();
                sdkParam.mChanneName = bundle.getString("ChanneName", "");
                sdkParam.apiServer = bundle.getString("ApiServer", "");
                // The channel id and ad id are fixed to "1" and "-1" on every parse and are not
                // read from the Bundle. They can be changed afterwards through setChannelId and
                // setAdCId.
                sdkParam.setChannelId("1");
                sdkParam.setAdCId("-1");
                return sdkParam;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached for a null Bundle or after any exception while reading, so callers get null
        // rather than a partly filled object. isSdkParamComplete treats that null as incomplete.
        return null;
    }

    public String getApiServer() {
        return apiServer;
    }

    public String getAppKey() {
        return AppKey;
    }

    public void setChannelId(String mChannelId) {
        this.mChannelId = mChannelId;
    }

    public void setAdCId(String mAdCId) {
        this.mAdCId = mAdCId;
    }

    public void setLogOpen(boolean mLogOpen) {
        this.mLogOpen = mLogOpen;
    }

    public void setSenderID(String mSenderID) {
        this.mSenderID = mSenderID;
    }

    public void setApiServer(String apiServer) {
        this.apiServer = apiServer;
    }

    public String getmChanneName() {
        return mChanneName;
    }

    public void setmChanneName(String mChanneName) {
        this.mChanneName = mChanneName;
    }

    @Override
    public String toString() {
        // Leaves out AppKey, apiServer, AppsFlyerKey, mChanneName and CP_ID, and prints the two
        // booleans without quotes. No method here parses this text back.
        return "SdkParam{" +
                "mGameId='" + mGameId + '\'' +
                ", mAppID='" + mAppID + '\'' +
                ", mOnLine=" + mOnLine +
                ", mLogOpen=" + mLogOpen +
                ", mVersionName='" + mVersionName + '\'' +
                ", mCountry='" + mCountry + '\'' +
                ", mCountryId='" + mCountryId + '\'' +
                ", mSenderID='" + mSenderID + '\'' +
                ", mFacebookAppID='" + mFacebookAppID + '\'' +
                ", mChannelId='" + mChannelId + '\'' +
                ", mAdCId='" + mAdCId + '\'' +
                ", mUmengKey='" + mUmengKey + '\'' +
                ", mUmengPushSecret='" + mUmengPushSecret + '\'' +
                ", mFeatureUrl='" + mFeatureUrl + '\'' +
                ", mPayUrl='" + mPayUrl + '\'' +
                ", mVestUrl='" + mVestUrl + '\'' +
                '}';
    }

    /**
     * Passes only when the object exists and eight values are non-empty; TextUtils.isEmpty counts
     * both null and "" as empty. Because parseMetaData defaults missing strings to "", a Bundle
     * without FeatureUrl fails here, while mGameId is at least "0" after parsing and so never
     * fails. AppKey, SenderID, the Umeng values, VestUrl and ApiServer are not checked.
     */
    public static boolean isSdkParamComplete(SdkParam sdkParam) {
        return sdkParam != null
                && !TextUtils.isEmpty(sdkParam.mGameId)
                && !TextUtils.isEmpty(sdkParam.mAppID)
                && !TextUtils.isEmpty(sdkParam.mVersionName)
                && !TextUtils.isEmpty(sdkParam.mCountry)
                && !TextUtils.isEmpty(sdkParam.mFacebookAppID)
                && !TextUtils.isEmpty(sdkParam.mCountryId)
                && !TextUtils.isEmpty(sdkParam.mFeatureUrl)
                && !TextUtils.isEmpty(sdkParam.mPayUrl);
    }
}

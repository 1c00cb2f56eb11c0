/*
 * Holds the SDK's shared configuration in one enum instance: the game's metadata parameters, an
 * ApkInfo view of the host app, environment and signing checks, and the server config bean.
 * readConfig fills the local values in a fixed order and must run before anything reads mSdkParam
 * or mApkInfo. Network outcomes are kept in a map from ConfigRequestType to Boolean, where null
 * counts as not finished and false as failed. The check methods read that map to decide whether
 * every request is done and whether all succeeded. canStartInitServer combines this with the
 * isRequesting flag, and a shared thread pool is exposed for background work.
 */
package com.zaldenia.sdk.common.manager;

import android.content.Context;

import androidx.annotation.NonNull;

import app.sdk.core.account.dialog.NetworkDialog;
import app.sdk.device.EnvironmentCheck;
import app.sdk.util.SignatureUtils;
import app.sdk.util.ToastUtils;

import com.zaldenia.sdk.R;
import com.zaldenia.sdk.bean.AppConfigBean;
import com.zaldenia.sdk.bean.SdkParam;
import com.zaldenia.sdk.common.util.SystemUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public enum ConfigManager {
    /**
     * The single instance; the JVM creates it once when the enum class is first used.
     */
    CONFIG_MANAGER;
    /**
     * Set through setRequesting while a round of config requests is running; canStartInitServer
     * returns false while it is true.
     */
    public boolean isRequesting = false;

    /**
     * Keys of mRequestConfigResultMap, one per kind of network request whose outcome is recorded.
     */
    public enum ConfigRequestType {
        CHECK_GAME_PARAMS,    //游戏信息获取
        GET_APP_CONFIG,       //后台配置获取
        CHECK_UI,            //启动界面信息获取
    }

    public SdkParam mSdkParam;         //游戏传过来的参数
    public ApkInfo mApkInfo;           //apk信息
    public AppConfigBean mAppConfigBean; //后台配置
    /**
     * Three core threads, up to five, and extra threads stop after 30 seconds idle. Extra threads
     * start only once the queue of 10 is full. With 3 tasks running, tasks 4 to 13 wait in the
     * queue, task 14 starts a fourth thread, and once 5 threads are busy with a full queue the
     * next submit is rejected with RejectedExecutionException.
     */
    public final ExecutorService mExecutorService = new ThreadPoolExecutor(3, 5, 30, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(10), new ThreadFactory() {
        @Override
        public Thread newThread(@NonNull Runnable r) {
            Thread t = new Thread(r);
            // Without this, a new thread would take the priority of the thread that created it.
            t.setPriority(Thread.NORM_PRIORITY);
            return t;
        }
    });
    //记录网络获取结果
    public final HashMap<ConfigRequestType, Boolean> mRequestConfigResultMap = new HashMap<>(3);


    /**初始sdk参数，获取所有配置前提条件。*/
    public boolean canStartInitServer() {
        // True only when the result map is not fully recorded and no round is running. An empty
        // map gives true, so a first start is allowed. Once all present keys have a value, even
        // false, this returns false until the map changes.
        return !isRequestAllConfigFromNet() && !isRequesting;
    }


    /**
     * 获取APK相关信息，在前提获取SDK传过来的参数下获。
     * 包括MAC地址、设备号等。
     * 如需要其它参数，可以APK类实现抽象方法获得想要信息。
     */
    public abstract class ApkInfo {

        public abstract int getVersionCode();

        public abstract String getVersionName();

        public abstract String getAppName();

        public abstract String getAndroidId();

        public abstract String getImei();

        public abstract String getMacAddress();

        public abstract String getApplicationName();

        public abstract String getPackageName();

        @Override
        public String toString() {
            // Calls every getter except getImei, so logging this object queries the system again
            // each time.
            return "APK信息 ApkInfo{" +
                    "packageName=" + getPackageName() +
                    ",appName=" + getAppName() +
                    ",versionCode=" + getVersionCode() +
                    ",versionName=" + getVersionName() +
                    ",applicationName=" + getApplicationName() +
                    ",androidID=" + getAndroidId() +
                    ",mac=" + getMacAddress() +
                    "}";
        }
    }

    /**
     * 读游戏相关的参数：根据游戏传过来的metadata获取到应用层和联运平台相关的参数。
     */
    private void readMetaData(Context context) {
        // With a null context, mSdkParam keeps its earlier value, which may be null.
        if (context != null) {
            mSdkParam = SdkParam.parseMetaData(SystemUtil.getMetaData(context));
        }
    }

    /**
     * 1.1 获取APK相关信息，在前提获取SDK传过来的参数下获。
     * 包括MAC地址、设备号等。
     * 如需要其它参数，可以APK类实现抽象方法获得想要信息。
     */
    public void readApkInfo(Context context) {
        // Replaces any earlier ApkInfo. Its getters read from the context on every call and cache
        // nothing.
        mApkInfo = new ContextApkInfo(this, context);
    }

    //风险信息
    public String signatures;
    //是否是开发者模式
    public boolean isDebug;
    //是否root模式
    public boolean isRoot;
    //是否存在xposed
    public boolean isXposedExists;
    //是否读取手机状态权限
    public boolean readPhoneType;
    //应用签名MD5
    public String appSignatureMD5;
    //应用签名SHA1
    public String appSignatureSHA1;
    //应用签名SHA256
    public String appSignatureSHA256;

    /**
     * Requires a non-null context, because steps 8 to 10 call context.getPackageName() directly.
     * Each call overwrites every field below with fresh results.
     */
    public void readConfig(Context context) {
        //1.读Sdkparam参数。
        readMetaData(context);
        //2.读APK上线信息。
        readApkInfo(context);
        //3.读取风险信息
        signatures = EnvironmentCheck.getEnvironmentReport(context);
        //4.是否是调试模式
        isDebug = EnvironmentCheck.isRiskyEnvironment(context);
        //5.是否root
        isRoot = EnvironmentCheck.isRooted();
        //6.是否检测手机状态
        readPhoneType = EnvironmentCheck.checkEnvironment(context, null);
        //7.是否Xposed
        isXposedExists = EnvironmentCheck.isRooted();
        //8.应用signature MD5
        appSignatureMD5 = SignatureUtils.getMd5Signature(context, context.getPackageName());
        //9.应用signature SHA1
        appSignatureSHA1 = SignatureUtils.getSha1Signature(context, context.getPackageName());
        //10.应用signature SHA256
        appSignatureSHA256 = SignatureUtils.getSha256Signature(context, context.getPackageName());
    }

    /**
     * True only when the map has at least one entry and every value is TRUE. An empty map, a null
     * value or a false value gives false. For example, {CHECK_GAME_PARAMS=true,
     * GET_APP_CONFIG=false} returns false at the second key.
     */
    public boolean isConfigFromNetValid() {
        boolean result = false;
        if (mRequestConfigResultMap != null && mRequestConfigResultMap.size() > 0) {
            Set<ConfigRequestType> keys = mRequestConfigResultMap.keySet();
            for (ConfigRequestType key : keys) {
                Boolean value = mRequestConfigResultMap.get(key);
                // Comparing with false autoboxes to Boolean.FALSE, so a stored FALSE matches here.
                if (value == null || value.equals(false)) {
                    return result;
                }
            }
            result = true;
        }
        return result;
    }

    /**
     * 是否所有网络配置都已请求完成
     *
     * @return 全部结果都不为空返回true, 只要有一个为空或没有记录, 都返回false
     */
    public boolean isRequestAllConfigFromNet() {
        // Unlike isConfigFromNetValid, false values count as finished, so {GET_APP_CONFIG=false}
        // gives true here. Only a null value or an empty map gives false.
        if (mRequestConfigResultMap != null && mRequestConfigResultMap.size() > 0) {
            Set<ConfigRequestType> keys = mRequestConfigResultMap.keySet();
            for (ConfigRequestType key : keys) {
                Boolean value = mRequestConfigResultMap.get(key);
                if (value == null) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    //判断sdkparam、网络获取的配置是否全部正常。
    public boolean isAllConfigOK() {
        // Both the metadata parameters and every recorded network result must pass. A failed
        // request makes this false even when the parameters are complete.
        return SdkParam.isSdkParamComplete(getSdkParam()) && isConfigFromNetValid();
    }

    /**
     * Clears only the parameter and APK objects. Environment flags, signatures, the config bean
     * and the result map keep their values until readConfig runs again.
     */
    public void realToExit() {
        if (mApkInfo != null) {
            mApkInfo = null;
        }
        if (mSdkParam != null) {
            mSdkParam = null;
        }
    }

    /**
     * 获取检查更新UI 参数
     *
     * @return 检查UI参数
     */
    @NonNull
    private Map<String, String> getCheckUIMap() {
        // Reads mSdkParam and mApkInfo directly, so readConfig must have run first; if either is
        // null, this throws NullPointerException.
        Map<String, String> map = new HashMap<>();
        map.put("platform", "2");/**（固定2）*/
        map.put("sdkVersion", getSdkParam().getVersionName());/**SDK接口版本号（值是SDK版本号）*/
        map.put("gameId", getSdkParam().getGameId());/**游戏Id*/
        map.put("cpId", getSdkParam().getCpId());/**渠道Id(具体渠道id）*/
        map.put("channelId", getSdkParam().getChannelId());/**联运平台ID(联运平台区分不同渠道的id)**/
        map.put("AppVersionCode", String.valueOf(getApkInfo().getVersionCode()));/**游戏APK版本号*/
        map.put("AppVersionName", getApkInfo().getVersionName());/**游戏APK版本名称*/
        map.put("country", getSdkParam().getCountry());/**所属区域*/
        return map;
    }

    public SdkParam getSdkParam() {
        return mSdkParam;
    }

    public ApkInfo getApkInfo() {
        return mApkInfo;
    }

    public String getSignatures() {
        return signatures;
    }

    public boolean isDebug() {
        return isDebug;
    }

    public boolean isRoot() {
        return isRoot;
    }

    public boolean isReadPhoneType() {
        return readPhoneType;
    }

    public boolean isXposedExists() {
        return isXposedExists;
    }

    public String getAppSignatureMD5() {
        return appSignatureMD5;
    }

    public String getAppSignatureSHA1() {
        return appSignatureSHA1;
    }

    public String getAppSignatureSHA256() {
        return appSignatureSHA256;
    }

    public AppConfigBean getAppConfigBean() {
        return mAppConfigBean;
    }

    public void setAppConfigBean(AppConfigBean appConfigBean) {
        mAppConfigBean = appConfigBean;
    }

    public ExecutorService getExecutorService() {
        return mExecutorService;
    }


    /**
     * Callers set this to true before a request round and back to false afterwards, or
     * canStartInitServer will keep returning false.
     */
    public void setRequesting(boolean requesting) {
        isRequesting = requesting;
    }
    public NetworkDialog networkDialog;
    //检测网络是否可用
    public boolean isNetWorkDialog(Context context) {
        // When offline, shows a short toast, not a dialog, and returns false so the caller can
        // stop.
        if (SystemUtil.isNetworkAvailable()) {
            return true;
        } else {
            ToastUtils.showShortRes(context, R.string.sp_network_dialog_message);
        }
        return false;
    }
}

/*
 * Supplies the ApkInfo values by querying the stored Context and SystemUtil on every call, so
 * results follow the current device state and nothing is cached.
 */
package com.zaldenia.sdk.common.manager;

import android.content.Context;
import android.provider.Settings;

import com.zaldenia.sdk.common.util.SystemUtil;

public class ContextApkInfo extends ConfigManager.ApkInfo {

    public final Context context;
    public final ConfigManager configManager;

    public ContextApkInfo(ConfigManager configManager, Context context) {
        // ApkInfo is a non-static inner class of ConfigManager, so a subclass must name its
        // enclosing instance through this qualified super call.
        configManager.super();
        this.configManager = configManager;
        this.context = context;
    }

    @Override
    public String getAndroidId() {
        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    @Override
    public String getAppName() {
        return SystemUtil.getAppName(context);
    }

    @Override
    public int getVersionCode() {
        // Looks up the version code and name by this app's own package name, so both describe the
        // host APK.
        return SystemUtil.getAppVersionCode(context, getPackageName());
    }

    @Override
    public String getVersionName() {
        return SystemUtil.getAppVersionName(context, getPackageName());
    }

    @Override
    public String getApplicationName() {
        return SystemUtil.getApplicationClassName(context);
    }


    @Override
    public String getImei() {
        return SystemUtil.getIMEI();
    }

    @Override
    public String getMacAddress() {
        return SystemUtil.getAdresseMAC();
    }


    @Override
    public String getPackageName() {
        return context.getPackageName();
    }
}

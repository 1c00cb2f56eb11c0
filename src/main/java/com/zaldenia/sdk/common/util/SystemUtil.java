/*
 * Static helpers that each ask one Android service or system property and turn a failure into a
 * fallback value (null, "", 0 or false) rather than an exception. The calls without a context go
 * through appContext, which stays null until SPGameSdk holds the application. Until then
 * isNetworkAvailable answers true and getIMEI answers "". getAppVersionCode and getAppVersionName
 * share getPackageInfo, which returns null for a package that isn't installed.
 */
package com.zaldenia.sdk.common.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.zaldenia.sdk.SPGameSdk;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;

/**
 * Facts about the device and the host app. The calls without a context use the application
 * that SPGameSdk keeps.
 */
public class SystemUtil {

    private static Context appContext() {
        // Returns the application's own context, so answers don't depend on an activity that may
        // be gone.
        return SPGameSdk.GAME_SDK.getApplication() == null ? null : SPGameSdk.GAME_SDK.getApplication().getApplicationContext();
    }

    /**
     * The host's manifest meta-data; null when it can't be read.
     */
    public static Bundle getMetaData(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is itself null when the manifest declares no meta-data, so callers must
            // check for null in either case.
            return info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Before the SDK holds the application there is nothing to ask, and the request is let
     * through to fail on its own.
     */
    public static boolean isNetworkAvailable() {
        Context context = appContext();
        if (context == null) {
            return true;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            // A missing connectivity service is taken as offline.
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo is null when there is no default network, for example in airplane
        // mode, which gives false.
        return info != null && info.isConnected();
    }

    /**
     * True when an HTTP proxy is set for the current network.
     */
    public static boolean isWifiProxy(Context context) {
        // The context is not used here, only the JVM proxy properties. A port of "-1" counts as no
        // proxy, while a host set with port "8888" gives true.
        String host = System.getProperty("http.proxyHost");
        String port = System.getProperty("http.proxyPort");
        return !TextUtils.isEmpty(host) && !TextUtils.isEmpty(port) && !"-1".equals(port);
    }

    /**
     * The Wi-Fi MAC address as "aa:bb:...", or "" when the device doesn't expose it.
     */
    public static String getAdresseMAC() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Only the interface named wlan0 counts, and if there is none the loop ends and ""
                // is returned.
                if (!"wlan0".equalsIgnoreCase(nif.getName())) {
                    continue;
                }
                byte[] mac = nif.getHardwareAddress();
                if (mac == null) {
                    // An interface without a readable hardware address gives "" rather than null.
                    return "";
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    // Masking with 0xff turns a signed byte such as -86 into 170, which prints as
                    // "aa".
                    sb.append(String.format("%02x", b & 0xff));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The language of the device, e.g. "en" or "zh".
     */
    public static String getLocaleLanguage(Context context) {
        // Reads the configuration's primary locale, whose language code is lower case.
        Locale locale = context.getResources().getConfiguration().locale;
        return locale.getLanguage();
    }

    /**
     * The upper-case country code of the SIM, or of the device locale when there is no SIM.
     */
    public static String getCountryZipCode(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing telephony service is treated like an absent SIM.
        String country = manager == null ? null : manager.getSimCountryIso();
        if (TextUtils.isEmpty(country)) {
            country = context.getResources().getConfiguration().locale.getCountry();
        }
        // Locale.US fixes the case mapping, so "in" stays "IN" even when the device language is
        // Turkish. The result is "" when neither the SIM nor the locale gives a country.
        return country.toUpperCase(Locale.US);
    }

    public static String getAppName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        // Resolves the manifest label, which may be a resource or a literal string, to text.
        return String.valueOf(context.getPackageManager().getApplicationLabel(info));
    }

    public static int getAppVersionCode(Context context, String packageName) {
        PackageInfo info = getPackageInfo(context, packageName);
        // Here and in getAppVersionName, 0 and "" stand for a package that is not installed.
        return info == null ? 0 : info.versionCode;
    }

    public static String getAppVersionName(Context context, String packageName) {
        PackageInfo info = getPackageInfo(context, packageName);
        return info == null ? "" : info.versionName;
    }

    private static PackageInfo getPackageInfo(Context context, String packageName) {
        try {
            // Flags 0 ask only for the basic package record, which already holds the version
            // fields.
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The class name of the host's Application.
     */
    public static String getApplicationClassName(Context context) {
        // Gives the host's Application subclass name, or android.app.Application when the host
        // declares none.
        return context.getApplicationContext().getClass().getName();
    }

    /**
     * The IMEI where the system still gives it (before Android 10, with READ_PHONE_STATE), else "".
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMEI() {
        Context context = appContext();
        // Checking these conditions before the call lets the common refusals return "" without
        // raising, and the catch handles the rest.
        if (context == null || Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                || context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = manager == null ? null : manager.getDeviceId();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            return "";
        }
    }

    /**
     * True when the navigation bar takes room on screen: the full display is larger than the
     * area left to apps.
     */
    public static boolean isNavigationBarShow(Context context) {
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        DisplayMetrics real = new DisplayMetrics();
        DisplayMetrics usable = new DisplayMetrics();
        display.getRealMetrics(real);
        display.getMetrics(usable);
        // getRealMetrics covers the whole display while getMetrics leaves out system decorations,
        // so 2340 real against 2214 usable height gives true. Width is compared too because the
        // bar can sit at the side in landscape.
        return real.heightPixels > usable.heightPixels || real.widthPixels > usable.widthPixels;
    }
}

/*
 * Builds one newline-separated string of five labelled lines: uuid, account, sdk version, app
 * package with its version, and device model with its Android release. All values are read fresh
 * on each call.
 */
package app.sdk.util;

import android.content.Context;
import android.os.Build;

import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.common.manager.ConfigManager;

/**
 * The account and device facts a player copies from the user centre to send to support.
 */
public class CopyInfoUtils {

    public static String getCopyInfo(Context context) {
        return "uuid: " + SPGameSdk.GAME_SDK.getTokenLogic().getUserUuid(context)
                + "\naccount: " + SPGameSdk.GAME_SDK.getTokenLogic().getUsername(context)
                + "\nsdk: " + ConfigManager.CONFIG_MANAGER.getSdkParam().getVersionName()
                + "\napp: " + context.getPackageName() + " " + ConfigManager.CONFIG_MANAGER.getApkInfo().getVersionName()
                + "\ndevice: " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
    }
}

/*
 * Asks a new ContextApkInfo for the Android ID on each call and maps null to "", so callers never
 * get null.
 */
package app.sdk.util;

import android.content.Context;

import com.zaldenia.sdk.common.manager.ConfigManager;
import com.zaldenia.sdk.common.manager.ContextApkInfo;

/**
 * The device's Android ID, or "" when there is none.
 */
public class DeviceIdUtil {

    public static String getDeviceId(Context context) {
        String androidId = new ContextApkInfo(ConfigManager.CONFIG_MANAGER, context).getAndroidId();
        return androidId == null ? "" : androidId;
    }
}

package app.sdk.util;

import android.content.Context;
import android.provider.Settings;

/**
 * The device's Android ID, or "" when there is none.
 */
public class DeviceIdUtil {

    public static String getDeviceId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId == null ? "" : androidId;
    }
}

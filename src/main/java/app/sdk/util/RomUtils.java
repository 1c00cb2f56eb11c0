/*
 * Compares Build.MANUFACTURER with two brand names, ignoring case, and answers false for any other
 * maker.
 */
package app.sdk.util;

import android.os.Build;

/**
 * Tells the phone maker's system apart where it needs its own handling.
 */
public class RomUtils {

    public static boolean isHuaweiRom() {
        return "huawei".equalsIgnoreCase(Build.MANUFACTURER) || "honor".equalsIgnoreCase(Build.MANUFACTURER);
    }
}

/*
 * Reads the current display metrics, so the numbers follow rotation: 1080*2340 in portrait is
 * reported as 2340*1080 in landscape.
 */
package app.sdk.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The screen size reported with the device, as "width*height" in pixels.
 */
public class ScreenUtil {

    public static String getScreenInfo(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels + "*" + metrics.heightPixels;
    }
}

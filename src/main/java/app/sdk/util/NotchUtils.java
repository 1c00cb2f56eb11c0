/*
 * Detects a display cutout and lets the activity's window draw beside it. Both methods use the
 * platform API from Android 9 on. On older systems they fall back to a vendor class loaded by name
 * through reflection, where any failure simply means "no notch" or "no change". applyNotchScreen
 * acts only on an Activity, and its window must already have a decor view for the older path.
 */
package app.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * Screens with a notch (Huawei's own API before Android 9): whether there is one, and letting
 * the game draw beside it.
 */
public class NotchUtils {

    private static final int FLAG_NOTCH_SUPPORT = 0x00010000;

    public static boolean hasNotch(Context context) {
        // Root insets exist only once the decor view is attached, and before that the check falls
        // through to the reflective one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && context instanceof Activity) {
            android.view.WindowInsets insets = ((Activity) context).getWindow().getDecorView().getRootWindowInsets();
            if (insets != null) {
                return insets.getDisplayCutout() != null;
            }
        }
        try {
            Class<?> util = context.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method method = util.getMethod("hasNotchInScreen");
            // The static method is invoked with the class as its receiver, which reflection
            // ignores for static methods.
            return (Boolean) method.invoke(util);
        } catch (Exception e) {
            return false;
        }
    }

    public static void applyNotchScreen(Context context) {
        if (!(context instanceof Activity)) {
            return;
        }
        Window window = ((Activity) context).getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(params);
            return;
        }
        try {
            Class<?> paramsEx = context.getClassLoader().loadClass("com.huawei.android.view.LayoutParamsEx");
            Constructor<?> constructor = paramsEx.getConstructor(WindowManager.LayoutParams.class);
            Object layoutParamsEx = constructor.newInstance(params);
            paramsEx.getMethod("addHwFlags", int.class).invoke(layoutParamsEx, FLAG_NOTCH_SUPPORT);
            // The attached decor view is laid out again with params after the flag is added
            // through the wrapper.
            window.getWindowManager().updateViewLayout(window.getDecorView(), params);
        } catch (Exception e) {
            SpLog.logArgs("applyNotchScreen", e.toString());
        }
    }
}

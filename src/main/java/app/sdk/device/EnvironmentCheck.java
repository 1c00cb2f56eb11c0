/*
 * Static entry points that forward each call to the shared EnvironmentDetector or
 * EnvironmentVerifier instance, so callers need no object of their own. The risky check combines a
 * context-based test and a device-based test. checkEnvironment hands the verifier the callback and
 * returns whatever the verifier returns.
 */
package app.sdk.device;

import android.content.Context;

/**
 * 运行环境检测工具类
 */

public class EnvironmentCheck {
    /**
     * 判断是否处于不安全的运行环境
     * @return
     * true：不安全环境
     */
    public static boolean isRiskyEnvironment(Context context){
        // Short-circuits: the device test runs only when the context test reports no risk.
        return EnvironmentDetector.getInstance().hasContextRisk(context) || EnvironmentDetector.getInstance().hasDeviceRisk();
    }

    /**
     * @return 不安全环境的判定条件
     */
    public static String getEnvironmentReport(Context context){
        return EnvironmentDetector.getInstance().getReport(context);
    }

    /**
     * 是否root
     * @return
     * true：不安全环境
     */
    public static boolean isRooted(){
        return EnvironmentDetector.getInstance().isRooted();
    }

    /**
     * 模拟器检测
     * @return
     * true：是模拟器
     */
    public static boolean isEmulator(){
        return EnvironmentDetector.getInstance().isEmulator();
    }

    /**
     * 检测运行环境，结果交给stringCallback
     */
    public static boolean checkEnvironment(Context context, StringCallback stringCallback){
        return EnvironmentVerifier.getInstance().check(context,stringCallback);
    }
}

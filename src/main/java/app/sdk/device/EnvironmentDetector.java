/*
 * Runs independent boolean checks on the app flags, the debugger, system properties, build tags,
 * su file paths and Build fields. getReport runs them all in a fixed order and joins the names of
 * those that hit into one comma-separated string. The shared instance holds no state, so every
 * call checks afresh.
 */
package app.sdk.device;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Debug;
import android.text.TextUtils;

import java.io.File;

/**
 * Looks for signs of an unsafe device: a debuggable app or attached debugger, a debuggable or
 * insecure system build, root (su binaries, test keys) and emulators.
 */
public class EnvironmentDetector {

    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su",
            "/system/sd/xbin/su", "/data/local/xbin/su", "/data/local/bin/su", "/system/app/Superuser.apk"};

    private static final EnvironmentDetector INSTANCE = new EnvironmentDetector();

    public static EnvironmentDetector getInstance() {
        return INSTANCE;
    }

    private boolean isAppDebuggable(Context context) {
        // FLAG_DEBUGGABLE follows the manifest's android:debuggable, so a debuggable build of the
        // app counts as a risk.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public boolean hasContextRisk(Context context) {
        return isAppDebuggable(context) || Debug.isDebuggerConnected();
    }

    public boolean hasDeviceRisk() {
        SystemInfo info = SystemInfo.getInstance();
        // The constant is on the left of equals, so a null property value counts as no risk
        // instead of throwing. Either property alone is enough.
        return "1".equals(info.getSystemProperty("ro.debuggable")) || "0".equals(info.getSystemProperty("ro.secure"));
    }

    public boolean isRooted() {
        // A build signed with test keys is reported as rooted before any file is checked.
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return true;
        }
        // Returns on the first path that exists; for example, a device with only /sbin/su hits on
        // the third entry.
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    public boolean isEmulator() {
        String qemu = SystemInfo.getInstance().getSystemProperty("ro.kernel.qemu");
        // Any one hint is enough; for example, a Build.HARDWARE containing "ranchu" alone makes
        // this true.
        return "1".equals(qemu)
                || Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")
                || Build.HARDWARE.contains("goldfish") || Build.HARDWARE.contains("ranchu")
                || Build.PRODUCT.contains("sdk");
    }

    /**
     * The conditions found, comma separated; "" when there are none.
     */
    public String getReport(Context context) {
        // Each check adds its own name, so one device can list several, for example
        // "app_debuggable,emulator".
        StringBuilder report = new StringBuilder();
        if (isAppDebuggable(context)) {
            append(report, "app_debuggable");
        }
        if (Debug.isDebuggerConnected()) {
            append(report, "debugger");
        }
        if (hasDeviceRisk()) {
            append(report, "system_debuggable");
        }
        if (isRooted()) {
            append(report, "root");
        }
        if (isEmulator()) {
            append(report, "emulator");
        }
        return report.toString();
    }

    private void append(StringBuilder report, String item) {
        // The comma goes in only before the second and later items, so the string never starts
        // with one.
        if (!TextUtils.isEmpty(report)) {
            report.append(",");
        }
        report.append(item);
    }
}

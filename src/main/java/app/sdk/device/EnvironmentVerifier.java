/*
 * Runs EnvironmentDetector's full report once and hands it to the callback even when it is empty.
 * Returns true only for an empty report.
 */
package app.sdk.device;

import android.content.Context;
import android.text.TextUtils;

/**
 * Checks the running environment: true when no risk is found. The report of what was found
 * goes to the callback, when there is one.
 */
public class EnvironmentVerifier {

    private static final EnvironmentVerifier INSTANCE = new EnvironmentVerifier();

    public static EnvironmentVerifier getInstance() {
        return INSTANCE;
    }

    public boolean check(Context context, StringCallback callback) {
        String report = EnvironmentDetector.getInstance().getReport(context);
        if (callback != null) {
            // Called synchronously, before check returns its result.
            callback.onResult(report);
        }
        return TextUtils.isEmpty(report);
    }
}

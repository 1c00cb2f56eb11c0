/*
 * Stand-in for IronSource's integration check (com.ironsource.mediationsdk.integration), which no
 * registry here serves. It logs that no ad network adapter is integrated.
 */
package com.ironsource.mediationsdk.integration;

import android.app.Activity;
import android.util.Log;

public class IntegrationHelper {
    public static void validateIntegration(Activity activity) {
        Log.w("IntegrationHelper", activity.getPackageName() + ": no ad network adapter (IronSource stand-in)");
    }
}

/*
 * Stand-in for the host platform layer's configuration (com.galrodex.platform.PlatformConfig),
 * which is part of the game, not of this SDK: the meta-data of the running application's manifest.
 */
package com.galrodex.platform;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class PlatformConfig {

    /** The application's manifest meta-data, or null when there is none or no application runs. */
    public static Bundle GetMetaData() {
        try {
            Application app = (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            if (app == null) {
                return null;
            }
            ApplicationInfo info = app.getPackageManager()
                    .getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData;
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}

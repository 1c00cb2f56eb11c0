/*
 * The constructor must run before getDeviceUuid is used, because it fills the static deviceUuid
 * that all instances share. saveDeviceUuid both persists a value and replaces that static, so
 * later readers see the new value at once.
 */
package app.sdk.logic.common.util.init;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import app.sdk.util.SpPrefs;

import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.common.manager.ConfigManager;

import java.util.UUID;

/**
 * Prepares the SDK from the game's context on init: keeps the application, reads the settings
 * (manifest meta-data, APK info, environment) and loads the device UUID, which is made anew on a
 * device that has none until saveDeviceUuid stores it.
 */
public class ContextInitializer {

    private static final String DEVICE_FILE = "device_file";
    private static final String DEVICE_UUID_KEY = "device_uuid";

    private static UUID deviceUuid;

    public ContextInitializer(Context context) {
        Context appContext = context.getApplicationContext();
        // Only the first init sets the application; later inits leave it in place.
        if (SPGameSdk.GAME_SDK.getApplication() == null) {
            SPGameSdk.GAME_SDK.setApplication((Application) appContext);
        }
        ConfigManager.CONFIG_MANAGER.readConfig(context);
        String stored = SpPrefs.getInstance().getString(DEVICE_FILE, DEVICE_UUID_KEY, appContext);
        // Stored text must be in UUID form, or UUID.fromString throws IllegalArgumentException and
        // the constructor fails.
        deviceUuid = TextUtils.isEmpty(stored) ? UUID.randomUUID() : UUID.fromString(stored);
    }

    public static UUID getDeviceUuid() {
        return deviceUuid;
    }

    public static void saveDeviceUuid(Context context, String uuid) {
        SpPrefs.getInstance().putValue(DEVICE_FILE, DEVICE_UUID_KEY, uuid, context);
        // uuid must also be in UUID form for fromString to parse it.
        deviceUuid = UUID.fromString(uuid);
    }
}

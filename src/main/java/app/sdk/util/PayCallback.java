/*
 * Keeps one shared instance whose init does no work of its own and hands the activity unchanged to
 * SPGameSdk.GAME_SDK.onRestart.
 */
package app.sdk.util;

import android.app.Activity;

import com.zaldenia.sdk.SPGameSdk;

/**
 * Starts, for an account that just signed in on the given screen, the delivery of its paid but
 * unconfirmed purchases (the same restore the SDK runs when the game comes back).
 */
public class PayCallback {

    private static final PayCallback INSTANCE = new PayCallback();

    public static PayCallback getInstance() {
        return INSTANCE;
    }

    public void init(Activity activity) {
        SPGameSdk.GAME_SDK.onRestart(activity);
    }
}

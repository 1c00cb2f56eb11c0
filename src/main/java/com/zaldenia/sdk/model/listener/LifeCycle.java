/*
 * The host calls these from its own activity callbacks. Only some of them carry a Context or
 * Activity, so the SDK gets the current screen on resume and restart. onActivityResult passes the
 * request result through unchanged.
 */
package com.zaldenia.sdk.model.listener;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * The game activity's lifecycle, forwarded to the SDK by the host.
 */
public interface LifeCycle {

    void onStart();

    void onResume(Context context);

    void onPause();

    void onStop();

    void onDestroy();

    void onRestart(Context context);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onConfigurationChanged(Activity activity);
}

/*
 * Six callbacks that mirror the Activity lifecycle steps, each given the SDK screen it concerns.
 * The activity is passed in so one listener can serve every screen. There is no onCreate, so hosts
 * only hear from start onward.
 */
package com.zaldenia.sdk.model.listener;

import android.app.Activity;

/**
 * Lifecycle of the SDK's own screens, forwarded to the host when it sets one.
 */
public interface ISPLife {

    void onStart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onRestart(Activity activity);

    void onDestroy(Activity activity);
}

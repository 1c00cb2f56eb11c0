/*
 * Each ad network implements Init, the two ad calls that take a string parameter, and three
 * activity lifecycle hooks.
 */
package com.galrodex.ad;

import android.app.Activity;

/**
 * One rewarded-video ad network behind DodADHelper. Results go to the game's Unity object named
 * at Init.
 */
public interface IDodAD {
    void Init(Activity activity, String callbackGameObject);

    void ShowVideoAD(String param);

    void LoadAdReadyEvent(String param);

    void onResume();

    void onPause();

    void onDestroy();
}

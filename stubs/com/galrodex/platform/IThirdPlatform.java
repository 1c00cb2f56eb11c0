/*
 * Stand-in for the host platform layer's channel interface (com.galrodex.platform.IThirdPlatform),
 * which is part of the game, not of this SDK: what the game's platform layer calls on a channel
 * such as com.galrodex.thirdPlatform.ThirdPlatform.
 */
package com.galrodex.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

public interface IThirdPlatform {
    void initWithInstance(Activity activity, Bundle bundle);

    void initThirdSdk();

    void attachBaseContext(Context base);

    int login();

    boolean quickLogin();

    boolean supportSwitchAccount();

    void GameToPlatformLogout();

    void doSdkPay(String productCode, String productName, String consumeStreamId, int quantity, float money, String extension);

    int exitGame();

    void onStart();

    void onStop();

    void onDestroy();

    void onResume();

    void onPause();

    void onRestart();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onSaveInstanceState(Bundle outState);

    void onConfigurationChanged(Configuration newConfig);

    void onNewIntent(Intent intent);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onBackPressed();

    void DealMessage(int messageType, String messageValue);

    String getSdkCountryInfo();

    void reqZaldeNiaFBAct(int actType, boolean bGetAward);

    void preventIndulge();

    String getChannelName();
}

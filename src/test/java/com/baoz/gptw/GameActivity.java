/*
 * Acts as the game's Activity for the tests. Every lifecycle callback and result goes first to the
 * one ThirdPlatform instance and then to the static ThirdPlatformAd, and call turns one
 * colon-separated text command into a platform, PlatformInterface or DodADHelper call. The base
 * context reaches the platform before onCreate, where initWithInstance and ThirdPlatformAd.init
 * receive the Activity, so every later callback finds both set up. On the way up (create, start,
 * resume) super runs first; on the way down (pause, stop, destroy, back) the platform and ads run
 * before super.
 */
package com.baoz.gptw;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.galrodex.ad.DodADHelper;
import com.galrodex.platform.IThirdPlatform;
import com.galrodex.platform.PlatformInterface;
import com.galrodex.thirdPlatform.ThirdPlatform;
import com.galrodex.thirdPlatform.ThirdPlatformAd;

/**
 * The game's Activity, as the game's platform layer runs the SDK's channel: it creates
 * ThirdPlatform, hands it the context and the Activity, forwards the Activity's lifecycle and
 * results (to ThirdPlatformAd too), and makes the host calls of {@link #call(String)}.
 */
public class GameActivity extends Activity {

    /** The game's Unity object that receives the ad results. */
    public static final String AD_OBJECT = "DodAD";

    /**
     * Created with the Activity, so attachBaseContext, which runs before onCreate, already has a
     * platform to hand the context to.
     */
    final IThirdPlatform platform = new ThirdPlatform();

    /**
     * One host call: {@code login}, {@code logout} (the game's logout button, which opens the user
     * centre), {@code exit}, {@code role:<role id>:<area id>} (the game hands its role to the
     * platform layer), {@code message:<type>:<value>} (DealMessage),
     * {@code pay:<productCode>:<productName>:<money in cents>:<extension JSON>} (doSdkPay),
     * {@code fb:<activity type>:<true to claim the award>} (reqZaldeNiaFBAct), {@code country}
     * (getSdkCountryInfo, printed), {@code review} (RequestStoreReview), and the game's own calls to DodADHelper: {@code ad:<JSON>} (ShowVideoAD), {@code adready:<param>}
     * (LoadAdReadyEvent).
     */
    public void call(String call) {
        // The split limit keeps colons inside the last field: message splits into at most 3 parts,
        // ad and adready into 2 so their JSON or param stays whole, and everything else into at
        // most 5. For example "pay:gem:Gems:499:{"a":1}" becomes [pay, gem, Gems, 499, {"a":1}],
        // with the extension JSON kept as one field.
        String[] p = call.split(":", call.startsWith("message:") ? 3 : call.startsWith("ad") ? 2 : 5);
        switch (p[0]) {
            case "login":
                platform.login();
                break;
            case "logout":
                platform.GameToPlatformLogout();
                break;
            case "exit":
                platform.exitGame();
                break;
            case "role":
                PlatformInterface.setGameData("roleID", p[1]);
                PlatformInterface.setGameData("areaID", p[2]);
                break;
            case "message":
                // A positive split limit keeps a trailing empty field, so "message:12:" gives an
                // empty value; "message:12" has only two parts and falls back to the same empty
                // string.
                platform.DealMessage(Integer.parseInt(p[1]), p.length > 2 ? p[2] : "");
                break;
            case "pay":
                // A pay call needs at least four fields, or p[3] throws. The third argument is the
                // current time in milliseconds, so it differs from call to call, and the fourth is
                // always 1.
                platform.doSdkPay(p[1], p[2], String.valueOf(System.currentTimeMillis()), 1,
                        Float.parseFloat(p[3]), p.length > 4 ? p[4] : "");
                break;
            case "fb":
                platform.reqZaldeNiaFBAct(Integer.parseInt(p[1]), Boolean.parseBoolean(p[2]));
                break;
            case "country":
                System.out.println("   country:  " + platform.getSdkCountryInfo());
                break;
            case "review":
                ThirdPlatform.RequestStoreReview();
                break;
            case "ad":
                DodADHelper.getInstance().ShowVideoAD(p[1]);
                break;
            case "adready":
                DodADHelper.getInstance().LoadAdReadyEvent(p.length > 1 ? p[1] : "");
                break;
            default:
                // An unknown first field throws, so a mistyped command from a test or from -Dcalls
                // is never silently skipped.
                throw new IllegalArgumentException("unknown host call: " + call);
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Called after super, so the platform gets the same base context the Activity now holds,
        // still before onCreate.
        platform.attachBaseContext(base);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The platform is initialised before the ad layer; AD_OBJECT names the Unity object the ad
        // layer reports its results to.
        platform.initWithInstance(this, savedInstanceState);
        ThirdPlatformAd.init(this, AD_OBJECT, savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        platform.onStart();
        ThirdPlatformAd.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        platform.onRestart();
        ThirdPlatformAd.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        platform.onResume();
        ThirdPlatformAd.onResume();
    }

    @Override
    protected void onPause() {
        // On the way down the platform and ads are told before super, the mirror image of the
        // start-up callbacks.
        platform.onPause();
        ThirdPlatformAd.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        platform.onStop();
        ThirdPlatformAd.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        platform.onDestroy();
        ThirdPlatformAd.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        platform.onActivityResult(requestCode, resultCode, data);
        ThirdPlatformAd.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        platform.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ThirdPlatformAd.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        platform.onNewIntent(intent);
        ThirdPlatformAd.onNewIntent(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        platform.onConfigurationChanged(newConfig);
        ThirdPlatformAd.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        platform.onSaveInstanceState(outState);
        ThirdPlatformAd.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        // The platform and ads see Back before super.onBackPressed, whose default behaviour
        // finishes the Activity.
        platform.onBackPressed();
        ThirdPlatformAd.onBackPressed();
        super.onBackPressed();
    }
}

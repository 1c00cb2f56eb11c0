/*
 * Builds the Robolectric world a game test needs and reads back what the game saw. The constructor
 * starts the in-process server, resets the SDK singletons an earlier test left behind, and writes
 * the manifest meta-data, certificate and permissions. start then launches GameActivity, answers
 * the permission prompt and wraps the game listener to record callbacks. call and waitFor drive
 * the main looper, and topScreen drains Robolectric's started-activity queue into topScreen,
 * topIntent and opened, which started and open read. The constructor's setup must come before
 * start, and stop shuts the server down.
 */
package com.baoz.gptw;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;

import com.galrodex.utilities.DodBaseContext;
import com.google.firebase.provider.FirebaseInitProvider;
import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.model.listener.ISPGameListener;
import com.zaldenia.sdk.standin.StandInGameServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.sdk.util.ToastUtils;

/**
 * The device and the system around the game, under Robolectric, for the example and the tests:
 * it starts the stand-in game server in-process, installs the game (its settings pointing the SDK
 * at that server, a signing certificate), starts Firebase's manifest provider, launches
 * {@link GameActivity}, answers the SDK's permission request as the user would, and reads what
 * came back: the Unity messages, the game listener's callbacks and the SDK screen on top.
 */
public final class GameHost {

    /** How long a test waits for the SDK at most (a passing wait returns as soon as it holds). */
    public static final long WAIT = 60_000;

    /**
     * Started in the constructor; its url() becomes the SDK's ApiServer, and tests read from it
     * what it received.
     */
    public final StandInGameServer server;
    /** The installed game's manifest meta-data; a test may change it before {@link #start}. */
    public final Bundle metaData;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Synchronized so the proxy's adds and the copy made by callbacks() don't race if the SDK
     * calls back off the main thread.
     */
    private final List<String> callbacks = Collections.synchronizedList(new ArrayList<>());
    private ActivityController<GameActivity> game;
    /**
     * The sent-message list is static, so messages() skips whatever was sent before this host
     * existed, such as by an earlier test in the same JVM.
     */
    private final int messagesBefore = DodBaseContext.getSentMessages().size();
    /**
     * topScreen is set from the newest component start; open clears topIntent, so started stays
     * false until the SDK starts another screen.
     */
    private String topScreen;
    private Intent topIntent;
    /** The last page the SDK opened outside the game (such as the store's), as its URI, or null. */
    public String opened;

    public GameHost() throws IOException {
        server = new StandInGameServer(0).start();
        ToastUtils.toast = null; // the SDK's toast of an earlier test is gone with its process
        // A new process: nothing of an earlier run in this JVM is left in the SDK.
        SPGameSdk sdk = SPGameSdk.GAME_SDK;
        sdk.application = null;
        sdk.spGameSdkLogic = null;
        sdk.ispGameListener = null;
        sdk.iLoginListener = null;
        sdk.isLogin = false;
        sdk.mapLoginData = null;
        sdk.floatBall = null;
        sdk.floatTabBall = null;
        // Presenters kept by singletons: their APIs were made for the earlier server.
        com.zaldenia.sdk.SPGameEvent.SPEVENT.spGameEventLogic = null;
        com.zaldenia.sdk.model.fb.FBTools.FB_TOOLS.fbPresertenr = null;
        // The installed game: its manifest settings (the SDK's server, the platform layer's
        // AppsFlyer key) and the certificate it was signed with.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // The package info may come without a meta-data bundle; one is created so the puts below
        // don't throw.
        if (info.applicationInfo.metaData == null) {
            info.applicationInfo.metaData = new Bundle();
        }
        info.applicationInfo.metaData.putString("ApiServer", server.url());
        info.applicationInfo.metaData.putString("afKey", "gameHostAfKey");
        // This is the same bundle object, so a test's writes through metaData before start reach
        // the installed game's meta-data.
        metaData = info.applicationInfo.metaData;
        // The game's ad settings, which DodADHelper and its networks read.
        for (String[] kv : new String[][]{{"DodAdType", "DodTTAdType"}, {"DodAdAppKey", "gameAdAppKey"},
                {"TTADID", "gameTTAppId"}, {"TTADAPPName", "gptw"}, {"TTADDebug", "0"},
                {"DodAdTradplusID", "gameTradplusPlacement"}, {"DodAdTradplusAppId", "gameTradplusAppId"}}) {
            metaData.putString(kv[0], kv[1]);
        }
        info.signatures = new Signature[]{new Signature("game signing certificate".getBytes())};
        // The install grants the manifest's normal permissions.
        shadowOf(app).grantPermissions(android.Manifest.permission.INTERNET, android.Manifest.permission.ACCESS_NETWORK_STATE);
        // Set up before the Activity launches, so Firebase is initialised before the SDK first
        // uses it; the authority is the package name plus .firebaseinitprovider.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, app.getPackageName() + ".firebaseinitprovider");
    }

    /** Launches the game; the SDK's permission request is granted or denied as a user would. */
    public GameHost start(boolean grant) {
        // setup runs create, start, post-create, resume and visible, so the SDK's init begins
        // here; idle then runs what it posted.
        game = Robolectric.buildActivity(GameActivity.class).setup();
        idle();
        // Only the last permission request is answered; if the SDK asked for nothing, no answer is
        // delivered.
        ShadowActivity.PermissionsRequest asked = shadowOf(game.get()).getLastRequestedPermission();
        if (asked != null) {
            int[] results = new int[asked.requestedPermissions.length];
            for (int i = 0; i < results.length; i++) {
                if (grant) {
                    // Granting on the shadow Application as well makes later permission checks
                    // agree with the result delivered below.
                    shadowOf(app).grantPermissions(asked.requestedPermissions[i]);
                }
                results[i] = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            }
            // Delivered straight to the Activity, which passes it on to the platform and ads as it
            // would the system's callback.
            game.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
        }
        // The game's listener is the platform layer's own; it is watched, not replaced.
        ISPGameListener listener = SPGameSdk.GAME_SDK.ispGameListener;
        if (listener != null) {
            // A dynamic proxy records each callback's name and then invokes the real listener, so
            // the game still reacts; Object methods such as toString pass through unrecorded. If
            // no listener was set by now, nothing is watched.
            SPGameSdk.GAME_SDK.ispGameListener = (ISPGameListener) Proxy.newProxyInstance(
                    getClass().getClassLoader(), new Class<?>[]{ISPGameListener.class}, (proxy, method, args) -> {
                        if (method.getDeclaringClass() != Object.class) {
                            callbacks.add(method.getName());
                        }
                        return method.invoke(listener, args);
                    });
        }
        return this;
    }

    /** The game's Activity. */
    public GameActivity game() {
        return game.get();
    }

    /** A host call, as {@link GameActivity#call(String)} takes it, a lifecycle step (pause, resume, stop, restart, destroy) or guest (login as a guest). */
    public void call(String call) {
        switch (call) {
            case "pause": game.pause(); break;
            case "resume": game.resume(); break;
            case "stop": game.stop(); break;
            case "restart": game.restart(); break;
            case "destroy": game.destroy(); break;
            case "guest": loginAsGuest(); break;
            default: game.get().call(call);
        }
        // Runs what the call posted, so the test's next check already sees its immediate effects.
        idle();
    }

    /** Runs the main thread until the condition holds (true) or the time is up (false). */
    public boolean waitFor(BooleanSupplier condition, long millis) {
        // Wall-clock time bounds the wait. Each round runs the looper, tests the condition and
        // sleeps 20 ms. A condition that already holds returns at once, and the round that crosses
        // the deadline still tests once before giving up.
        long end = System.currentTimeMillis() + millis;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** The game enters with the role on the server (area): it hands its data on, then the enter-game message. */
    public void enterGame(String role, String area) {
        // The role and area go into PlatformInterface before the message, so whatever handles type
        // 12 finds them; the trailing colon gives the message an empty value.
        call("role:" + role + ":" + area);
        call("message:12:");
    }

    /** Lets the given time pass on the main thread: the delayed messages and timers due run. */
    public void pass(long millis) {
        // Advances Robolectric's main-looper clock; idle alone only runs what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    /**
     * The game's login, then "play as guest" on the login screen, until the SDK holds a login
     * token. Nothing of an earlier session is kept for an auto-login, so it also logs in again.
     */
    public void loginAsGuest() {
        // Init must first have reported success through the watched listener, so login is never
        // started against an SDK that is still initialising.
        if (!waitFor(() -> callbacks.contains("successInit"), WAIT)) {
            throw new AssertionError("no init");
        }
        // Clearing the saved account and token keeps the SDK from starting its automatic login
        // instead of the login screen.
        SPGameSdk.GAME_SDK.getAutoLoginLogic().clearLoginInfo(app);
        SPGameSdk.GAME_SDK.getTokenLogic().clearLoginToken(app);
        call("login");
        if (!waitFor(() -> started(com.zaldenia.sdk.model.login.LoginActivity.class), WAIT)) {
            throw new AssertionError("no login screen");
        }
        open(com.zaldenia.sdk.model.login.LoginActivity.class).get().findViewById(com.zaldenia.sdk.R.id.tv_freePlay).performClick();
        // Success means a non-empty stored login token, not a callback.
        if (!waitFor(() -> {
            pass(200); // the screen's own delay
            return !SPGameSdk.GAME_SDK.getTokenLogic().getLoginToken(app).isEmpty();
        }, WAIT)) {
            throw new AssertionError("no login");
        }
    }

    /** The simple name of the last screen the SDK started, or null; {@link #opened} is updated too. */
    public String topScreen() {
        Intent started;
        boolean newest = true; // Robolectric hands the started screens back newest first
        boolean newestPage = true;
        // Drains the whole queue, so each call sees only the starts made since the last call. The
        // newest component start sets topScreen and topIntent, and the newest data-only start,
        // such as a store page, sets opened. With nothing new, the previous values stay.
        while ((started = shadowOf(app).getNextStartedActivity()) != null) {
            if (started.getComponent() != null && newest) { // not the system's, such as the permission request
                newest = false;
                // The regex strips everything up to the last dot, so ".model.login.LoginActivity"
                // becomes "LoginActivity".
                topScreen = started.getComponent().getShortClassName().replaceAll(".*\\.", "");
                topIntent = started;
            } else if (started.getComponent() == null && started.getData() != null && newestPage) {
                newestPage = false;
                opened = started.getDataString();
            }
        }
        return topScreen;
    }

    /** Whether the screen the SDK started last, not opened yet, is of the given type. */
    public boolean started(Class<? extends Activity> type) {
        topScreen();
        // Compares full class names on the pending intent; after open has used that intent, this
        // is false until a new start.
        return topIntent != null && type.getName().equals(topIntent.getComponent().getClassName());
    }

    /** Opens the SDK screen on top, which must be of the given type, as the system would start it. */
    public <T extends Activity> ActivityController<T> open(Class<T> type) {
        if (!started(type)) {
            throw new AssertionError("the screen on top is " + topScreen + ", not " + type.getSimpleName());
        }
        // The screen is launched with the SDK's own intent, so it gets its extras as it would on a
        // device; clearing topIntent stops the same start from being opened twice.
        ActivityController<T> screen = Robolectric.buildActivity(type, topIntent).setup();
        topIntent = null;
        idle();
        return screen;
    }

    /** The Unity messages sent so far, oldest first, each as "method(message)". */
    public List<String> messages() {
        List<String> out = new ArrayList<>();
        // Each entry's second and third items are the Unity method and message; only entries sent
        // after messagesBefore count.
        for (String[] m : DodBaseContext.getSentMessages().subList(messagesBefore, DodBaseContext.getSentMessages().size())) {
            out.add(m[1] + "(" + m[2] + ")");
        }
        return out;
    }

    /** The game listener's (ISPGameListener) callbacks so far, oldest first. */
    public List<String> callbacks() {
        // A copy, so the caller's list stays fixed while the SDK keeps calling back.
        return new ArrayList<>(callbacks);
    }

    public void stop() {
        server.stop();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}

/*
 * Static helpers with which the tests act as a player on the SDK's screens. until is the only
 * wait. It moves the main looper's simulated clock in 200 ms passes and stops after GameHost.WAIT
 * of real time, so background network replies get real time to arrive between passes. tap and type
 * act immediately and run only the work already posted. started must come first: it builds the
 * GameHost and waits for init, and the login, guest and code flows all build on that host and its
 * server. register writes an account straight to the server over HTTP, bypassing the screens.
 */
package com.baoz.gptw;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zaldenia.sdk.R;
import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.model.bind.UnbindEmailActivity;
import com.zaldenia.sdk.model.login.LoginActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.sdk.util.MD5Tool;
import app.sdk.util.ToastUtils;

/** The user's side of the SDK's screens: waiting with the clock running, typing, tapping, logging in. */
final class Screens {

    private Screens() {
    }

    /** Runs the main thread, the clock going on (the screens wait at least a second), until the condition holds. */
    static void until(GameHost host, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + GameHost.WAIT; // real time: the sandbox's own clock is the one moved on here
        while (System.currentTimeMillis() < end) {
            // Each pass runs 200 ms of simulated time, so a one-second delay in a screen is done
            // after five passes. The condition is checked after every pass.
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // A short real pause lets the server's replies arrive on their own threads before
                // the next pass.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Reached only after GameHost.WAIT of real time without the condition ever holding.
        throw new AssertionError("the screens did not get there in time");
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    static void tap(Activity screen, int id) {
        // performClick is false when the view has no click listener, so tapping a view that does
        // nothing fails here; a missing id fails on null.
        assertTrue(screen.findViewById(id).performClick());
        // Only tasks already due are run; anything delayed still needs until.
        ShadowLooper.idleMainLooper();
    }

    /** The back key on a screen of the flow, then a rotation; the screen then shown. */
    static Fragment backThenRotate(FragmentActivity flow) {
        // Both halves of a key press are sent, since the activity may act on either the down or
        // the up.
        flow.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        flow.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Calling onConfigurationChanged with the current configuration stands for a rotation, and
        // the activity is not recreated.
        flow.onConfigurationChanged(flow.getResources().getConfiguration());
        ShadowLooper.idleMainLooper();
        // The answer is whatever fragment now fills the flow's main container.
        return flow.getSupportFragmentManager().findFragmentById(R.id.sp_main_content);
    }

    /** The text of the toast the SDK shows for this input, or null when it shows none. */
    static String toastFor(Runnable input) {
        ToastUtils.toast = null; // else the SDK skips a text it showed within the same millisecond
        // With the record cleared, a null result means this input showed no toast.
        ShadowToast.reset();
        input.run();
        return ShadowToast.getTextOfLatestToast();
    }

    /** The game's login opens the login screen. */
    static LoginActivity loginScreen(GameHost host) {
        host.call("login");
        // The login command opens the login screen asynchronously, so the helper waits before
        // fetching it from the host.
        until(host, () -> "LoginActivity".equals(host.topScreen()));
        return host.open(LoginActivity.class).get();
    }

    /** The game is started and init done. */
    static GameHost started() throws Exception {
        return started("");
    }

    /** The game is started, its server announcing the notice (none if empty), and init done. */
    static GameHost started(String notice) throws Exception {
        GameHost host = new GameHost();
        // The notice is set before start, so it is already in place when init runs.
        host.server.setNotice(notice);
        host.start(true);
        // Init counts as done once the game has received the successInit callback.
        until(host, () -> host.callbacks().contains("successInit"));
        return host;
    }

    /** A guest logs in on the login screen and is left on the bind-email reminder. */
    static UnbindEmailActivity guestOnReminder(GameHost host) {
        // tv_freePlay is the guest login, which ends on the bind-email reminder.
        tap(loginScreen(host), R.id.tv_freePlay);
        until(host, () -> "UnbindEmailActivity".equals(host.topScreen()));
        return host.open(UnbindEmailActivity.class).get();
    }

    /** A guest logs in and goes on playing without binding an email. */
    static void guestPlaying(GameHost host) {
        Activity reminder = guestOnReminder(host);
        tap(reminder, R.id.tv_continue);
        assertTrue(reminder.isFinishing());
        until(host, () -> host.messages().stream().anyMatch(m -> m.startsWith("onLoginSuccess(")));
    }

    /** An account registered with the game server (its user/register) logs in on the login screen. */
    static void emailPlaying(GameHost host, String email, String password) throws Exception {
        register(host, email, password);
        logIn(host, loginScreen(host), email, password);
        until(host, () -> host.messages().stream().anyMatch(m -> m.startsWith("onLoginSuccess(")));
    }

    /** On a screen that mails a code: the email is sent, then its mailed code with the new password. */
    static void emailCodePassword(GameHost host, Activity screen, String email, String password) {
        type(screen, R.id.et_email, email);
        tap(screen, R.id.tv_submit);
        // The code page appears only after the server has accepted the email. The code is then
        // read from the server's record for that email.
        until(host, () -> screen.findViewById(R.id.et_code) != null);
        type(screen, R.id.et_code, host.server.codeFor(email));
        type(screen, R.id.et_password, password);
        // On the second page tv_submit sends the code and the new password.
        tap(screen, R.id.tv_submit);
    }

    static void logIn(GameHost host, Activity login, String email, String password) {
        type(login, R.id.et_email, email);
        type(login, R.id.et_password, password);
        tap(login, R.id.tv_login);
    }

    static void register(GameHost host, String email, String password) throws Exception {
        // The access token comes from the SDK, so init must already have run, as started ensures.
        String token = SPGameSdk.GAME_SDK.getTokenLogic().getAccessToken(RuntimeEnvironment.getApplication());
        HttpURLConnection c = (HttpURLConnection) new URL(host.server.url() + "user/register").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            // The JSON is built by concatenation, so email and password must not contain quotes or
            // backslashes. The password goes as its MD5, the same form the SDK sends.
            out.write(("{\"username\":\"" + email + "\",\"password\":\"" + MD5Tool.getMD5Str(password)
                    + "\",\"access_token\":\"" + token + "\"}").getBytes(StandardCharsets.UTF_8));
        }
        // Reading the reply completes the request; a success reply contains code 200.
        assertTrue(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("\"code\":200"));
    }
}

package com.baoz.gptw;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.zaldenia.sdk.R;
import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.model.bind.UnbindEmailActivity;
import com.zaldenia.sdk.model.login.LoginActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.sdk.util.MD5Tool;

/** The user's side of the SDK's screens: waiting with the clock running, typing, tapping, logging in. */
final class Screens {

    private Screens() {
    }

    /** Runs the main thread, the clock going on (the screens wait at least a second), until the condition holds. */
    static void until(GameHost host, BooleanSupplier condition) {
        // Counted in real pauses: the sandbox's own clock is the one moved on here.
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("the screens did not get there in time");
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    static void tap(Activity screen, int id) {
        assertTrue(screen.findViewById(id).performClick());
        ShadowLooper.idleMainLooper();
    }

    /** The game is started and init done. */
    static GameHost started() throws Exception {
        GameHost host = new GameHost().start(true);
        until(host, () -> host.callbacks().contains("successInit"));
        return host;
    }

    /** A guest logs in on the login screen and is left on the bind-email reminder. */
    static UnbindEmailActivity guestOnReminder(GameHost host) {
        host.call("login");
        until(host, () -> "LoginActivity".equals(host.topScreen()));
        Activity login = host.open(LoginActivity.class).get();
        tap(login, R.id.tv_freePlay);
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
        host.call("login");
        until(host, () -> "LoginActivity".equals(host.topScreen()));
        logIn(host, host.open(LoginActivity.class).get(), email, password);
        until(host, () -> host.messages().stream().anyMatch(m -> m.startsWith("onLoginSuccess(")));
    }

    static void logIn(GameHost host, Activity login, String email, String password) {
        type(login, R.id.et_email, email);
        type(login, R.id.et_password, password);
        tap(login, R.id.tv_login);
    }

    static void register(GameHost host, String email, String password) throws Exception {
        String token = SPGameSdk.GAME_SDK.getTokenLogic().getAccessToken(RuntimeEnvironment.getApplication());
        HttpURLConnection c = (HttpURLConnection) new URL(host.server.url() + "user/register").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("{\"username\":\"" + email + "\",\"password\":\"" + MD5Tool.getMD5Str(password)
                    + "\",\"access_token\":\"" + token + "\"}").getBytes(StandardCharsets.UTF_8));
        }
        assertTrue(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("\"code\":200"));
    }
}

/*
 * Drives each way of logging in through the SDK's real screens against the in-process server, then
 * the end of the session. Tests get their GameHost from Screens.started and check three views of
 * the result: the Unity messages the game received, what the server received, and the SDK's stored
 * token, account type and saved login. assertLoggedIn and assertLoggedOut hold the shared checks
 * for a stored session and a wiped one. The After method stops each test's server.
 */
package com.baoz.gptw;

import static com.baoz.gptw.Screens.logIn;
import static com.baoz.gptw.Screens.tap;
import static com.baoz.gptw.Screens.toastFor;
import static com.baoz.gptw.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.google.gson.JsonObject;
import com.zaldenia.sdk.CodeType;
import com.zaldenia.sdk.R;
import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.model.auto.AutoActivity;
import com.zaldenia.sdk.model.dialog.LoginTokenDialog;
import com.zaldenia.sdk.model.listener.ISPGameListener;
import com.zaldenia.sdk.model.login.LoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import app.sdk.core.account.login.LoginInfoStore;
import app.sdk.util.MD5Tool;
import app.sdk.util.SpPrefs;

/** Logging in from the game's login call: auto, email, guest, Facebook, saved accounts, close; then the session's end. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private GameHost host;

    @After
    public void stopServer() {
        host.stop();
    }

    /**
     * A prefix match, so a test can look for a message without knowing its whole JSON.
     */
    private boolean unity(String message) {
        return host.messages().stream().anyMatch(m -> m.startsWith(message));
    }

    private LoginActivity loginScreen() {
        return Screens.loginScreen(host);
    }

    /** The game got loginSuccess(uuid, login token) of the session now stored, and the float ball shows. */
    private void assertLoggedIn() {
        // Waiting for the float ball as well as the message keeps the checks below from seeing a
        // login that is only half done.
        until(host, () -> unity("onLoginSuccess(") && SPGameSdk.GAME_SDK.floatTabBall != null);
        String token = SPGameSdk.GAME_SDK.getTokenLogic().getLoginToken(app);
        assertFalse(token.isEmpty());
        // The message must carry exactly the uuid and token now stored, so a token from any other
        // session fails this check.
        assertTrue(host.messages().contains("onLoginSuccess({\"uid\":\""
                + SPGameSdk.GAME_SDK.getTokenLogic().getUserUuid(app) + "\",\"token\":\"" + token + "\"})"));
    }

    @Test
    public void aReturningUserIsLoggedInAutomatically() throws Exception {
        host = Screens.started("Season two");
        Screens.register(host, "back@x.com", "secret1");
        // Saving the account after registering makes the next login call an automatic one; the
        // stored password is its MD5.
        new LoginInfoStore().saveLoginInfo(app, "back@x.com", MD5Tool.getMD5Str("secret1"), "login", "back@x.com");
        host.call("login");
        until(host, () -> "AutoActivity".equals(host.topScreen()));
        ActivityController<AutoActivity> screen = host.open(AutoActivity.class);
        screen.pause().stop().restart().resume(); // away and back before the login request goes
        AutoActivity auto = screen.get();
        until(host, () -> auto.successFragment.isVisible());
        // The auto screen shows its success before the game is told, so the message arrives only
        // afterwards.
        assertFalse(unity("onLoginSuccess("));
        assertLoggedIn();
        // After login the SDK puts its notice screen on top.
        assertEquals("NoticeDialog", host.topScreen());
        JsonObject sent = host.server.received("user/login").get(0);
        assertEquals("login", sent.get("login_type").getAsString());
        assertEquals("back@x.com", sent.get("username").getAsString());
        assertTrue(auto.isFinishing());
        host.waitFor(() -> host.server.received("user/login").size() > 1, 1000); // the step is not sent twice
        assertEquals(1, host.server.received("user/login").size());
    }

    @Test
    public void emailLoginChecksTheFieldsAndKeepsTheGamesListener() throws Exception {
        host = Screens.started("Season two");
        // Kept so the test can check at the end that login left the game's own listener in place.
        ISPGameListener game = SPGameSdk.GAME_SDK.ispGameListener;
        Screens.register(host, "ann@x.com", "secret1");
        LoginActivity login = loginScreen();
        // Empty fields are refused with a toast before any request is made; toastFor returns that
        // toast's text.
        assertEquals(app.getString(R.string.sp_error_email_empty), toastFor(() -> logIn(host, login, "", "secret1")));
        assertEquals(app.getString(R.string.sp_error_password_empty), toastFor(() -> logIn(host, login, "ann@x.com", "")));
        // Cleared so the next toast read is the failed login's.
        ShadowToast.reset();
        logIn(host, login, "ann@x.com", "wrong12");
        until(host, () -> unity("onLoginCancel({\"desc\":\"LOGIN_FAIL\"})"));
        // The toast is the string CodeType maps to the code the server answered with, and the
        // screen stays open for another try.
        assertEquals(app.getString(CodeType.COMMON_TYPE.getStringId(30032)), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());

        logIn(host, login, "ann@x.com", "secret1");
        assertLoggedIn();
        assertTrue(login.isFinishing());
        // The saved login keeps the email and the MD5 of the password.
        assertEquals("ann@x.com", new LoginInfoStore().getLoginInfo(app).get("username"));
        assertEquals(MD5Tool.getMD5Str("secret1"), new LoginInfoStore().getLoginInfo(app).get("password"));
        assertEquals("NoticeDialog", host.topScreen());
        assertSame(game, SPGameSdk.GAME_SDK.ispGameListener);
    }

    @Test
    public void aGuestWhoIgnoresTheBindReminderPlaysOnAndIsNotRemindedAgain() throws Exception {
        host = Screens.started();
        Activity reminder = Screens.guestOnReminder(host);
        // The guest isn't reported to the game while the bind reminder is open.
        assertFalse(unity("onLoginSuccess("));
        // Ticking ignore before continuing is what stores unbindIgnore as Y.
        reminder.findViewById(R.id.cb_ignore).performClick();
        tap(reminder, R.id.tv_continue);
        assertLoggedIn();
        assertTrue(reminder.isFinishing());
        // A guest login stores account type 2; the Facebook test below expects 3.
        assertEquals(2, SPGameSdk.GAME_SDK.getTokenLogic().getAccountType(app));
        // A guest's saved password is the MD5 of a fixed word.
        assertEquals(MD5Tool.getMD5Str("tourist"), new LoginInfoStore().getLoginInfo(app).get("password"));
        assertEquals("Y", SpPrefs.getInstance().getString("setting_file", "unbindIgnore", app));

        // Next time on the login screen, the guest goes straight into the game.
        SPGameSdk.GAME_SDK.logOut(host.game());
        until(host, () -> unity("PlatformToGameLogout("));
        // With the reminder ignored, the guest button leads straight to a second success.
        tap(loginScreen(), R.id.tv_freePlay);
        until(host, () -> host.messages().stream().filter(m -> m.startsWith("onLoginSuccess(")).count() == 2);
        // No reminder or notice screen is started after this login, so the login screen is still
        // the last one started.
        assertEquals("LoginActivity", host.topScreen());
    }

    @Test
    public void facebookLoginRunsToTheFacebookScreenThroughCancelErrorAndSuccess() throws Exception {
        host = Screens.started();
        LoginActivity login = loginScreen();
        View button = login.findViewById(R.id.iv_fb_login_new);

        tap(login, R.id.iv_fb_login_new);
        // Robolectric only records Facebook's screen without running it, so the test plays its
        // answers back through onActivityResult.
        ShadowActivity.IntentForResult fb = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), fb.intent.getComponent().getClassName());
        // The button stays disabled while Facebook's screen is out, which blocks a second start;
        // every outcome enables it again.
        assertFalse(button.isEnabled());
        login.onActivityResult(fb.requestCode, Activity.RESULT_CANCELED, null);
        assertTrue(button.isEnabled());

        tap(login, R.id.iv_fb_login_new);
        fb = shadowOf(login).getNextStartedActivityForResult();
        ShadowToast.reset();
        // RESULT_OK with no data is an error to Facebook's login manager; it is shown as a toast
        // and never sent to the server.
        login.onActivityResult(fb.requestCode, Activity.RESULT_OK, null);
        assertTrue(button.isEnabled());
        assertEquals("Unexpected call to LoginManager.onActivityResult", ShadowToast.getTextOfLatestToast()); // Facebook's error, shown
        assertTrue(host.server.received("user/login").isEmpty());

        // Facebook hands its result back: a token of user fb42 with the asked permissions.
        tap(login, R.id.iv_fb_login_new);
        fb = shadowOf(login).getNextStartedActivityForResult();
        // Facebook's own request, taken from the started intent, is needed to build a result it
        // will accept.
        Parcelable request = fb.intent.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        List<String> granted = Arrays.asList("public_profile", "email");
        AccessToken token = new AccessToken("fbToken42", FacebookSdk.getApplicationId(), "fb42", granted, null, null,
                AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null);
        // createTokenResult isn't public, so it is reached by reflection to build the result
        // parcel Facebook's activity would return.
        Method result = Class.forName("com.facebook.login.LoginClient$Result").getDeclaredMethod("createTokenResult",
                Class.forName("com.facebook.login.LoginClient$Request"), AccessToken.class);
        result.setAccessible(true);
        login.onActivityResult(fb.requestCode, Activity.RESULT_OK,
                new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) result.invoke(null, request, token)));
        assertLoggedIn();
        JsonObject sent = host.server.received("user/login").get(0);
        assertEquals("facebook", sent.get("login_type").getAsString());
        assertEquals("fb42", sent.get("facebook_id").getAsString());
        assertEquals("fbToken42", sent.get("facebook_token").getAsString());
        // A Facebook login stores account type 3.
        assertEquals(3, SPGameSdk.GAME_SDK.getTokenLogic().getAccountType(app));
        assertTrue(login.isFinishing());
    }

    @Test
    public void aSavedAccountIsPickedAndDeletedFromTheList() throws Exception {
        host = Screens.started();
        LoginInfoStore store = new LoginInfoStore();
        store.saveLoginInfo(app, "a@x.com", "pa", "login", "a@x.com");
        store.saveLoginInfo(app, "b@x.com", "pb", "login", "b@x.com");
        store.clearLoginInfo(app); // remembered emails, no account to log in automatically
        LoginActivity login = loginScreen();
        EditText email = login.findViewById(R.id.et_email);
        LinearLayout list = login.findViewById(R.id.history_list);
        // The most recently saved email is filled in.
        assertEquals("b@x.com", email.getText().toString());

        tap(login, R.id.fl_email_more);
        assertEquals(2, list.getChildCount());
        assertTrue(list.getChildAt(1).findViewById(R.id.login_item).performClick());
        assertEquals("a@x.com", email.getText().toString());
        assertEquals(View.GONE, list.getVisibility());

        tap(login, R.id.fl_email_more);
        assertTrue(list.getChildAt(1).findViewById(R.id.sp_img_login_info_delete).performClick());
        assertEquals(1, list.getChildCount());
        assertEquals("", email.getText().toString());
        assertEquals(1, store.getLoginJson(app).getAsJsonArray("loginData").size());
        assertEquals("b@x.com", store.getLoginJson(app).getAsJsonArray("loginData").get(0).getAsJsonObject().get("email").getAsString());
    }

    @Test
    public void closingTheLoginScreenOrANetworkFailureReachesTheGame() throws Exception {
        host = Screens.started();
        LoginActivity login = loginScreen();
        // The close button and Back each finish the screen and send LOGIN_CANCEL once.
        tap(login, R.id.fl_exit);
        assertTrue(login.isFinishing());
        assertTrue(unity("onLoginCancel({\"desc\":\"LOGIN_CANCEL\"})"));
        login = loginScreen();
        login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(login.isFinishing());
        assertEquals(2, host.messages().stream().filter(m -> m.equals("onLoginCancel({\"desc\":\"LOGIN_CANCEL\"})")).count());

        login = loginScreen();
        // With the server down the login fails as LOGIN_FAIL, and the login button is enabled
        // again for another try.
        host.server.stop();
        logIn(host, login, "ann@x.com", "secret1");
        until(host, () -> unity("onLoginCancel({\"desc\":\"LOGIN_FAIL\"})"));
        assertTrue(login.findViewById(R.id.tv_login).isEnabled());
    }

    @Test
    public void anAutoLoginCutOffByTheNetworkTellsTheGame() throws Exception {
        host = Screens.started();
        new LoginInfoStore().saveLoginInfo(app, "back@x.com", MD5Tool.getMD5Str("secret1"), "login", "back@x.com");
        host.call("login");
        until(host, () -> "AutoActivity".equals(host.topScreen()));
        // Stopped after the auto screen is started but before it is opened, so its login request
        // is the one that fails.
        host.server.stop();
        Activity auto = host.open(AutoActivity.class).get();
        until(host, () -> unity("onLoginCancel({\"desc\":\"LOGIN_FAIL\"})"));
        assertTrue(auto.isFinishing());
    }

    @Test
    public void loginHistoryThenLogOut() throws Exception {
        host = Screens.started();
        Screens.emailPlaying(host, "c@x.com", "secret1");
        until(host, () -> SPGameSdk.GAME_SDK.floatTabBall != null);
        String token = SPGameSdk.GAME_SDK.getTokenLogic().getLoginToken(app);
        // A custom reconnect message makes the SDK check the session through user/double-login,
        // sending the stored login token.
        host.call("message:1000:{\"CustomDataType\":\"reconnect\"}");
        until(host, () -> host.server.received("user/double-login").size() == 1);
        assertEquals(token, host.server.received("user/double-login").get(0).get("login_token").getAsString());

        SPGameSdk.GAME_SDK.logOut(host.game());
        until(host, () -> unity("PlatformToGameLogout("));
        // Logout sends the session's login token to user/logout.
        assertEquals(token, host.server.received("user/logout").get(0).get("login_token").getAsString());
        assertLoggedOut();
    }

    @Test
    public void anExpiredTokenLogsTheUserOutAndBackToLogin() throws Exception {
        host = Screens.started();
        Screens.emailPlaying(host, "d@x.com", "secret1");
        until(host, () -> SPGameSdk.GAME_SDK.floatTabBall != null);
        SPGameSdk.GAME_SDK.getTokenLogic().saveLoginToken(app, "expired"); // the server no longer knows it
        host.call("message:1000:{\"CustomDataType\":\"reconnect\"}");
        // The rejected token opens LoginTokenDialog, whose logout button ends the session and
        // tells the game.
        until(host, () -> "LoginTokenDialog".equals(host.topScreen()));
        Activity dialog = host.open(LoginTokenDialog.class).get();
        tap(dialog, R.id.login_out);
        assertTrue(dialog.isFinishing());
        assertTrue(unity("PlatformToGameLogout("));
        assertLoggedOut();
        loginScreen(); // the game's login opens the login screen again
    }

    /**
     * Waits for the float ball to go before reading the rest; the login token and saved password
     * must then be empty strings.
     */
    private void assertLoggedOut() {
        until(host, () -> SPGameSdk.GAME_SDK.floatTabBall == null);
        assertFalse(SPGameSdk.GAME_SDK.isLogin);
        assertEquals("", SPGameSdk.GAME_SDK.getTokenLogic().getLoginToken(app));
        assertEquals("", new LoginInfoStore().getLoginInfo(app).get("password"));
    }
}

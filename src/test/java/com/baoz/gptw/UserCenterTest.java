package com.baoz.gptw;

import static com.baoz.gptw.Screens.guestOnReminder;
import static com.baoz.gptw.Screens.guestPlaying;
import static com.baoz.gptw.Screens.tap;
import static com.baoz.gptw.Screens.type;
import static com.baoz.gptw.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.facebook.AccessToken;
import com.galrodex.platform.PlatformInterface;
import com.zaldenia.sdk.R;
import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.model.auto.AutoActivity;
import com.zaldenia.sdk.model.bind.UserbindEmailActivity;
import com.zaldenia.sdk.model.login.LoginActivity;
import com.zaldenia.sdk.model.user.ChagePasswordActivity;
import com.zaldenia.sdk.model.user.UserActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.sdk.util.MD5Tool;

/** The user centre and what it opens: email binding, password change, logout. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {

    private GameHost host;

    @After
    public void stopServer() {
        host.stop();
        AccessToken.setCurrentAccessToken(null);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private boolean told(String unityMethod) {
        return times(unityMethod) > 0;
    }

    private long times(String unityMethod) {
        return host.messages().stream().filter(m -> m.startsWith(unityMethod + "(")).count();
    }

    private static void enterGame(GameHost host) {
        PlatformInterface.setGameData("roleID", "r-1");
        PlatformInterface.setGameData("roleName", "Hero");
        host.call("message:12:");
    }

    @Test
    public void theUserCentreAsksForLoginFirstThenShowsTheAccountAndOpensItsEntries() throws Exception {
        host = Screens.started();
        host.call("logout"); // the game's button for the user centre
        until(host, () -> "LoginActivity".equals(host.topScreen()));
        guestPlaying(host);
        host.call("message:13:");
        until(host, () -> "UserActivity".equals(host.topScreen()));
        Activity centre = host.open(UserActivity.class).get();
        Context app = RuntimeEnvironment.getApplication();
        assertEquals(SPGameSdk.GAME_SDK.getTokenLogic().getUsername(app), text(centre, R.id.tv_amountCenter));
        assertTrue(text(centre, R.id.tv_amountCenter).startsWith("Guest"));
        assertEquals(centre.getString(R.string.sp_accountCenter_status_freePlaying), text(centre, R.id.tv_bindStatus));
        tap(centre, R.id.fb_copy);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString()
                .contains(SPGameSdk.GAME_SDK.getTokenLogic().getUserUuid(app)));
        tap(centre, R.id.open_message);
        assertEquals("MessageHistory", host.topScreen());
        tap(centre, R.id.tv_email_bind);
        assertEquals("UserbindEmailActivity", host.topScreen());
        tap(centre, R.id.fl_back);
        assertTrue(centre.isFinishing());
    }

    @Test
    public void aGuestBindsAnEmailFromTheLoginReminderAndIsLoggedInBound() throws Exception {
        host = Screens.started();
        Activity reminder = guestOnReminder(host);
        tap(reminder, R.id.tv_register);
        type(reminder, R.id.et_email, "guest@example.com");
        tap(reminder, R.id.tv_submit);
        until(host, () -> reminder.findViewById(R.id.et_code) != null);
        assertEquals("2", host.server.received("user/find-password").get(0).get("type").getAsString());
        type(reminder, R.id.et_code, host.server.codeFor("guest@example.com"));
        type(reminder, R.id.et_password, "secret1");
        tap(reminder, R.id.tv_submit);
        until(host, reminder::isFinishing);
        assertTrue(told("onLoginSuccess"));
        assertEquals(MD5Tool.getMD5Str("secret1"), host.server.received("user/bind-email").get(0).get("password").getAsString());
        enterGame(host); // the game enters: it asks whether an email is bound
        assertTrue(told("OnBindAccountSuccess"));
    }

    @Test
    public void aFacebookPlayerBindsAnEmailInTheUserCentreAndTheGameIsTold() throws Exception {
        host = Screens.started();
        // A returning Facebook player: Facebook's session and the SDK's saved login of the last run.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token", "fb-app", "fb-user-7", null, null, null, null, null, null, null));
        SPGameSdk.GAME_SDK.getAutoLoginLogic().saveLoginInfo(RuntimeEnvironment.getApplication(), "fb_fb-user-7",
                MD5Tool.getMD5Str("tourist"), "facebook", "fb_fb-user-7");
        host.call("login");
        host.open(AutoActivity.class);
        until(host, () -> told("onLoginSuccess"));
        enterGame(host);
        assertFalse(told("OnBindAccountSuccess"));
        host.call("logout");
        Activity centre = host.open(UserActivity.class).get();
        tap(centre, R.id.tv_email_bind);
        Activity bind = host.open(UserbindEmailActivity.class).get();
        type(bind, R.id.et_email, "player@example.com");
        tap(bind, R.id.tv_submit);
        until(host, () -> bind.findViewById(R.id.et_code) != null);
        type(bind, R.id.et_code, host.server.codeFor("player@example.com"));
        type(bind, R.id.et_password, "secret1");
        tap(bind, R.id.tv_submit);
        until(host, bind::isFinishing);
        assertTrue(told("OnBindAccountSuccess"));
        assertTrue(SPGameSdk.GAME_SDK.isEmailBind());
        host.call("logout");
        Activity again = host.open(UserActivity.class).get();
        assertEquals("player@example.com", text(again, R.id.tv_amountCenter));
        assertEquals(again.getString(R.string.sp_changePassword_title), text(again, R.id.tv_email_bind));
    }

    @Test
    public void aChangedPasswordIsTheOneThatLogsIn() throws Exception {
        host = Screens.started();
        Screens.emailPlaying(host, "pw@example.com", "first1");
        host.call("logout");
        Activity centre = host.open(UserActivity.class).get();
        tap(centre, R.id.tv_email_bind);
        Activity change = host.open(ChagePasswordActivity.class).get();
        type(change, R.id.et_old_pw, "first1");
        type(change, R.id.et_new_pw, "second2");
        tap(change, R.id.bt_submit);
        until(host, change::isFinishing);
        tap(centre, R.id.tv_logoutAccount);
        until(host, () -> told("PlatformToGameLogout"));
        host.call("login");
        until(host, () -> "LoginActivity".equals(host.topScreen()));
        Activity login = host.open(LoginActivity.class).get();
        Screens.logIn(host, login, "pw@example.com", "first1");
        until(host, () -> host.server.received("user/login").size() == 2 && login.findViewById(R.id.tv_login).isEnabled());
        assertEquals(1, times("onLoginSuccess"));
        Screens.logIn(host, login, "pw@example.com", "second2");
        until(host, () -> times("onLoginSuccess") == 2);
    }

    @Test
    public void loggingOutAGuestWarnsFirstThenTellsTheGame() throws Exception {
        host = Screens.started();
        guestPlaying(host);
        host.call("logout");
        FragmentActivity centre = host.open(UserActivity.class).get();
        tap(centre, R.id.tv_logoutAccount);
        until(host, () -> centre.getSupportFragmentManager().findFragmentByTag("logoutTips") != null);
        assertEquals(0, host.server.received("user/logout").size());
        centre.getSupportFragmentManager().findFragmentByTag("logoutTips").requireView()
                .findViewById(R.id.sp_btn_network_later).performClick();
        until(host, () -> told("PlatformToGameLogout"));
        assertTrue(centre.isFinishing());
        assertFalse(SPGameSdk.GAME_SDK.isLogin);
        assertEquals(1, host.server.received("user/logout").size());
        host.call("logout");
        assertEquals("LoginActivity", host.topScreen());
    }

    @Test
    public void passwordsAreCheckedBeforeTheChangeIsSentAndAWrongOldOneIsRefused() throws Exception {
        host = Screens.started();
        Screens.emailPlaying(host, "rules@example.com", "first1");
        host.call("logout");
        Activity centre = host.open(UserActivity.class).get();
        tap(centre, R.id.tv_email_bind);
        Activity change = host.open(ChagePasswordActivity.class).get();
        type(change, R.id.et_old_pw, "first1");
        type(change, R.id.et_new_pw, "short");
        tap(change, R.id.bt_submit);
        assertEquals(change.getString(R.string.sp_error_password_invalid), ShadowToast.getTextOfLatestToast());
        type(change, R.id.et_old_pw, "wrong1");
        type(change, R.id.et_new_pw, "second2");
        tap(change, R.id.bt_submit);
        until(host, () -> change.findViewById(R.id.bt_submit).isEnabled());
        assertEquals(change.getString(R.string.old_password_error), ShadowToast.getTextOfLatestToast());
        assertFalse(change.isFinishing());
        assertEquals(1, host.server.received("user/change-password").size());
    }

    @Test
    public void emailsAreCheckedBeforeACodeIsSentAndCodesAndPasswordsBeforeBinding() throws Exception {
        host = Screens.started();
        guestPlaying(host);
        host.call("logout");
        tap(host.open(UserActivity.class).get(), R.id.tv_email_bind);
        Activity bind = host.open(UserbindEmailActivity.class).get();
        for (String bad : new String[]{"", "a b@example.com", "nobody@", "ü@example.com"}) {
            type(bind, R.id.et_email, bad);
            tap(bind, R.id.tv_submit);
            assertEquals(bind.getString(bad.isEmpty() ? R.string.sp_error_email_empty : R.string.sp_error_email_invalid),
                    ShadowToast.getTextOfLatestToast());
        }
        type(bind, R.id.et_email, "taken@example.com");
        Screens.register(host, "taken@example.com", "secret1");
        tap(bind, R.id.tv_submit);
        until(host, () -> bind.findViewById(R.id.tv_submit).isEnabled());
        assertTrue(bind.findViewById(R.id.et_code) == null);
        type(bind, R.id.et_email, "fresh@example.com");
        tap(bind, R.id.tv_submit);
        until(host, () -> bind.findViewById(R.id.et_code) != null);
        tap(bind, R.id.tv_submit);
        assertEquals(bind.getString(R.string.sp_error_code_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(bind.findViewById(R.id.tv_code_resend).isEnabled());
        until(host, () -> bind.findViewById(R.id.tv_code_resend).isEnabled()); // a minute later
        tap(bind, R.id.tv_code_resend);
        until(host, () -> host.server.received("user/find-password").size() == 3);
        type(bind, R.id.et_code, host.server.codeFor("fresh@example.com"));
        type(bind, R.id.et_password, "12345");
        tap(bind, R.id.tv_submit);
        assertEquals(bind.getString(R.string.sp_error_password_invalid), ShadowToast.getTextOfLatestToast());
        assertEquals(0, host.server.received("user/bind-email").size());
    }
}

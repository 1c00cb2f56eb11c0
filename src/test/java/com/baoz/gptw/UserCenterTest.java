/*
 * Tests the user centre the game opens after login, and the screens it leads to: email binding,
 * password change, logout. Each test starts its own GameHost with Screens.started and logs in as a
 * guest, an email account or a returning Facebook player. It then acts on the screens and checks
 * three things: the calls the game received, read through told and times from host.messages(); the
 * requests the server recorded; and SDK state on SPGameSdk.GAME_SDK. The logout command opens the
 * user centre when someone is logged in. When nobody is, it opens the login screen. Facebook's
 * current access token is static, which is why tearDown clears it.
 */
package com.baoz.gptw;

import static com.baoz.gptw.Screens.guestOnReminder;
import static com.baoz.gptw.Screens.guestPlaying;
import static com.baoz.gptw.Screens.tap;
import static com.baoz.gptw.Screens.toastFor;
import static com.baoz.gptw.Screens.type;
import static com.baoz.gptw.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.facebook.AccessToken;
import com.zaldenia.sdk.R;
import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.model.auto.AutoActivity;
import com.zaldenia.sdk.model.bind.UserbindEmailActivity;
import com.zaldenia.sdk.model.user.ChagePasswordActivity;
import com.zaldenia.sdk.model.user.UserActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.account.email.BindEmailSendCodeFragment;
import app.bind.email.BindEmailActivity;
import app.floatwindow.FloatTabView;
import app.sdk.util.MD5Tool;

/** The user centre and what it opens: email binding, password change, logout. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {

    /**
     * Each test assigns it through Screens.started before doing anything else.
     */
    private GameHost host;

    @After
    public void stopServer() {
        host.stop();
        // Facebook's current token outlives a test, so it is cleared here; otherwise one test's
        // Facebook session would reach the next.
        AccessToken.setCurrentAccessToken(null);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private boolean told(String unityMethod) {
        return times(unityMethod) > 0;
    }

    private long times(String unityMethod) {
        // Messages have the form name(arguments). The "(" keeps one method name from matching a
        // longer name that starts with it.
        return host.messages().stream().filter(m -> m.startsWith(unityMethod + "(")).count();
    }

    @Test
    public void theUserCentreAsksForLoginFirstThenShowsTheAccountAndOpensItsEntries() throws Exception {
        host = Screens.started();
        host.call("logout"); // the game's button for the user centre
        until(host, () -> "LoginActivity".equals(host.topScreen()));
        guestPlaying(host);
        // Sent once the guest is playing; the test expects it to bring up UserActivity.
        host.call("message:13:");
        until(host, () -> "UserActivity".equals(host.topScreen()));
        Activity centre = host.open(UserActivity.class).get();
        Context app = RuntimeEnvironment.getApplication();
        assertEquals(SPGameSdk.GAME_SDK.getTokenLogic().getUsername(app), text(centre, R.id.tv_amountCenter));
        // The account shown is the SDK's username, and for a guest that name starts with "Guest".
        assertTrue(text(centre, R.id.tv_amountCenter).startsWith("Guest"));
        assertEquals(centre.getString(R.string.sp_accountCenter_status_freePlaying), text(centre, R.id.tv_bindStatus));
        tap(centre, R.id.fb_copy);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy button puts text on the clipboard that contains the user's UUID.
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString()
                .contains(SPGameSdk.GAME_SDK.getTokenLogic().getUserUuid(app)));
        tap(centre, R.id.open_message);
        // The message history and binding screens are checked with no until, so they open within
        // the tap's looper idle.
        assertEquals("MessageHistory", host.topScreen());
        tap(centre, R.id.tv_email_bind);
        assertEquals("UserbindEmailActivity", host.topScreen());
        tap(centre, R.id.fl_back);
        assertTrue(centre.isFinishing());
    }

    @Test
    public void aGuestBindsAnEmailFromTheLoginReminderAndIsLoggedInBound() throws Exception {
        host = Screens.started();
        FragmentActivity reminder = guestOnReminder(host);
        // On the reminder, tv_register starts email binding: an email page first, then a code
        // page.
        tap(reminder, R.id.tv_register);
        type(reminder, R.id.et_email, "guest@example.com");
        tap(reminder, R.id.tv_submit);
        until(host, () -> reminder.findViewById(R.id.et_code) != null);
        // Back from the code page returns to the email page, and the rotation keeps it there. The
        // flow is then run again from that page.
        assertTrue(Screens.backThenRotate(reminder) instanceof BindEmailSendCodeFragment); // back to the email, which stays
        Screens.emailCodePassword(host, reminder, "guest@example.com", "secret1");
        until(host, reminder::isFinishing);
        // Binding asks find-password with type "2", unlike reset's "1".
        assertEquals("2", host.server.received("user/find-password").get(0).get("type").getAsString());
        assertTrue(told("onLoginSuccess"));
        // bind-email carries the MD5 of the new password.
        assertEquals(MD5Tool.getMD5Str("secret1"), host.server.received("user/bind-email").get(0).get("password").getAsString());
        host.enterGame("r-1", "1"); // the game enters: it asks whether an email is bound
        assertTrue(told("OnBindAccountSuccess"));
    }

    @Test
    public void aFacebookPlayerBindsAnEmailInTheUserCentreAndTheGameIsTold() throws Exception {
        host = Screens.started();
        // A returning Facebook player: Facebook's session and the SDK's saved login of the last run.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token", "fb-app", "fb-user-7", null, null, null, null, null, null, null));
        // A saved login of type facebook, together with the token set above, makes the login
        // command go to AutoActivity rather than the login screen.
        SPGameSdk.GAME_SDK.getAutoLoginLogic().saveLoginInfo(RuntimeEnvironment.getApplication(), "fb_fb-user-7",
                MD5Tool.getMD5Str("tourist"), "facebook", "fb_fb-user-7");
        host.call("login");
        host.open(AutoActivity.class);
        until(host, () -> told("onLoginSuccess"));
        host.enterGame("r-1", "1");
        // The Facebook account has no email, so entering the game reports no binding.
        assertFalse(told("OnBindAccountSuccess"));
        host.call("logout");
        Activity centre = host.open(UserActivity.class).get();
        tap(centre, R.id.tv_email_bind);
        Activity bind = host.open(UserbindEmailActivity.class).get();
        Screens.emailCodePassword(host, bind, "player@example.com", "secret1");
        until(host, bind::isFinishing);
        assertTrue(told("OnBindAccountSuccess"));
        // The SDK now counts the account as bound, and the game was told as soon as binding
        // finished.
        assertTrue(SPGameSdk.GAME_SDK.isEmailBind());
        host.call("logout");
        Activity again = host.open(UserActivity.class).get();
        assertEquals("player@example.com", text(again, R.id.tv_amountCenter));
        // Once an email is bound, the centre names the account by that email, and the bind entry
        // becomes the password change entry.
        assertEquals(again.getString(R.string.sp_changePassword_title), text(again, R.id.tv_email_bind));
    }

    @Test
    public void passwordsAreCheckedAWrongOldOneIsRefusedAndTheChangedOneLogsIn() throws Exception {
        host = Screens.started();
        // An email account is used so that tv_email_bind opens the password change screen, not
        // binding.
        Screens.emailPlaying(host, "pw@example.com", "first1");
        host.call("logout");
        Activity centre = host.open(UserActivity.class).get();
        tap(centre, R.id.tv_email_bind);
        Activity change = host.open(ChagePasswordActivity.class).get();
        type(change, R.id.et_old_pw, "first1");
        // Five characters is refused on the device, so this submit sends no request, as the count
        // of one below shows.
        type(change, R.id.et_new_pw, "short");
        assertEquals(change.getString(R.string.sp_error_password_invalid), toastFor(() -> tap(change, R.id.bt_submit)));
        type(change, R.id.et_old_pw, "wrong1");
        type(change, R.id.et_new_pw, "second2");
        // The wrong-old-password toast comes only with the server's answer, after the tap has
        // returned, so toastFor cannot catch it.
        ShadowToast.reset();
        tap(change, R.id.bt_submit);
        // Submit is disabled while the request runs and enabled again once the answer arrives.
        until(host, () -> change.findViewById(R.id.bt_submit).isEnabled());
        assertEquals(change.getString(R.string.old_password_error), ShadowToast.getTextOfLatestToast());
        assertFalse(change.isFinishing());
        // The one request is the wrong-old-password attempt, so the short password never left the
        // device.
        assertEquals(1, host.server.received("user/change-password").size());

        type(change, R.id.et_old_pw, "first1");
        tap(change, R.id.bt_submit);
        // The screen closes only on a successful change.
        until(host, change::isFinishing);
        tap(centre, R.id.tv_logoutAccount);
        until(host, () -> told("PlatformToGameLogout"));
        Activity login = Screens.loginScreen(host);
        Screens.logIn(host, login, "pw@example.com", "first1");
        // The first user/login came from emailPlaying. The second is the old password, which
        // fails, leaving the button enabled again and the success count at one.
        until(host, () -> host.server.received("user/login").size() == 2 && login.findViewById(R.id.tv_login).isEnabled());
        assertEquals(1, times("onLoginSuccess"));
        Screens.logIn(host, login, "pw@example.com", "second2");
        until(host, () -> times("onLoginSuccess") == 2);
    }

    @Test
    public void loggingOutAGuestWarnsFirstThenTellsTheGameAndTheFloatBallLeaves() throws Exception {
        host = Screens.started();
        guestPlaying(host);
        // The float ball appears a while after login, so the test waits for it.
        until(host, () -> SPGameSdk.GAME_SDK.floatTabBall != null);
        FloatTabView ball = SPGameSdk.GAME_SDK.floatTabBall;
        // The ball's container sits directly in the game activity's content view.
        assertSame(host.game().findViewById(android.R.id.content), ball.tabContainer.getParent());
        host.call("logout");
        FragmentActivity centre = host.open(UserActivity.class).get();
        tap(centre, R.id.tv_logoutAccount);
        // Logging out a guest shows a warning dialog first, and no logout request is sent yet.
        until(host, () -> centre.getSupportFragmentManager().findFragmentByTag("logoutTips") != null);
        assertEquals(0, host.server.received("user/logout").size());
        // Tapping this button of the warning goes ahead with the logout.
        centre.getSupportFragmentManager().findFragmentByTag("logoutTips").requireView()
                .findViewById(R.id.sp_btn_network_later).performClick();
        until(host, () -> told("PlatformToGameLogout"));
        assertTrue(centre.isFinishing());
        assertFalse(SPGameSdk.GAME_SDK.isLogin);
        assertNull(SPGameSdk.GAME_SDK.floatTabBall);
        // The ball is removed from the game's view as well as cleared on the SDK, and exactly one
        // logout reaches the server.
        assertNull(ball.tabContainer.getParent());
        assertEquals(1, host.server.received("user/logout").size());
        host.call("logout");
        // The SDK is logged out, so the same command now opens the login screen.
        assertEquals("LoginActivity", host.topScreen());
    }

    @Test
    public void emailsAreCheckedBeforeACodeIsSentAndCodesAndPasswordsBeforeBinding() throws Exception {
        host = Screens.started();
        guestPlaying(host);
        host.call("logout");
        tap(host.open(UserActivity.class).get(), R.id.tv_email_bind);
        Activity bind = host.open(UserbindEmailActivity.class).get();
        for (String bad : new String[]{"", "a b@example.com", "nobody@"}) {
            type(bind, R.id.et_email, bad);
            // The empty email has its own message; the other two get the invalid-email message.
            assertEquals(bind.getString(bad.isEmpty() ? R.string.sp_error_email_empty : R.string.sp_error_email_invalid),
                    toastFor(() -> tap(bind, R.id.tv_submit)));
        }
        type(bind, R.id.et_email, "taken@example.com");
        // The email is registered only after it is typed, so the server knows it as taken when
        // submit is tapped.
        Screens.register(host, "taken@example.com", "secret1");
        tap(bind, R.id.tv_submit);
        until(host, () -> bind.findViewById(R.id.tv_submit).isEnabled());
        // The code page never appears for a taken email; submit just becomes tappable again.
        assertTrue(bind.findViewById(R.id.et_code) == null);
        type(bind, R.id.et_email, "fresh@example.com");
        tap(bind, R.id.tv_submit);
        until(host, () -> bind.findViewById(R.id.et_code) != null);
        assertEquals(bind.getString(R.string.sp_error_code_empty), toastFor(() -> tap(bind, R.id.tv_submit)));
        // Resend stays disabled for a minute after a code is sent.
        assertFalse(bind.findViewById(R.id.tv_code_resend).isEnabled());
        host.pass(60_000); // a minute later
        assertTrue(bind.findViewById(R.id.tv_code_resend).isEnabled());
        tap(bind, R.id.tv_code_resend);
        // There are three find-password requests: the taken email, the fresh one, and this resend.
        until(host, () -> host.server.received("user/find-password").size() == 3);
        type(bind, R.id.et_code, host.server.codeFor("fresh@example.com"));
        type(bind, R.id.et_password, "12345");
        assertEquals(bind.getString(R.string.sp_error_password_invalid), toastFor(() -> tap(bind, R.id.tv_submit)));
        // Both refusals stayed on the device, so no bind-email request was ever sent.
        assertEquals(0, host.server.received("user/bind-email").size());
        assertTrue(Screens.backThenRotate((FragmentActivity) bind) instanceof BindEmailSendCodeFragment);
    }

    @Test
    public void theBindEmailScreenShowsAndHidesThePasswordAndTakesACodeMailedBefore() throws Exception {
        host = Screens.started();
        // Built directly with no login, which shows that the screen works without the user centre
        // behind it.
        Activity bind = Robolectric.buildActivity(BindEmailActivity.class).setup().get();
        EditText password = bind.findViewById(R.id.et_password);
        type(bind, R.id.et_password, "secret1");
        tap(bind, R.id.iv_password_eye);
        // The first tap on the eye shows the password as plain, visible text.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType());
        tap(bind, R.id.iv_password_eye);
        // A second tap masks it again.
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        type(bind, R.id.et_email, "early@example.com");
        // A code typed without asking for one here is still sent: submit posts bind-email with the
        // typed email.
        type(bind, R.id.et_code, "123456");
        tap(bind, R.id.tv_submit);
        until(host, () -> host.server.received("user/bind-email").size() == 1);
        assertEquals("early@example.com", host.server.received("user/bind-email").get(0).get("email").getAsString());
    }
}

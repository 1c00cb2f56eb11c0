/*
 * Drives the SDK's login screen under Robolectric as a player would, through a GameHost that
 * loginScreen starts and stores in the host field. Each test types and taps with the Screens
 * helpers, then checks two things: what the host's server received and what the game was told.
 * Registration is first refused on the device for bad input, and nothing is sent to the server
 * until the form passes. Password reset goes email, then mailed code plus new password. Both flows
 * end in assertLoggedInAs, which waits for the game's login callback before it reads the server's
 * records.
 */
package com.baoz.gptw;

import static com.baoz.gptw.Screens.tap;
import static com.baoz.gptw.Screens.type;
import static com.baoz.gptw.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.zaldenia.sdk.R;
import com.zaldenia.sdk.model.login.AgreementActivity;
import com.zaldenia.sdk.model.login.LoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.sdk.core.account.login.LoginInfoStore;
import app.sdk.util.MD5Tool;
import app.ui.register.LoginFragment;

/** New accounts and lost passwords, from the login screen: register with the agreement, reset in two steps. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Assigned only in loginScreen, which every test calls first so that stopServer has a host to
     * stop.
     */
    private GameHost host;

    @After
    public void stopServer() {
        host.stop();
    }

    private LoginActivity loginScreen() throws Exception {
        host = Screens.started();
        return Screens.loginScreen(host);
    }

    /** Signing up with what is typed is refused with the toast. */
    private void assertRefused(LoginActivity login, int toast) {
        // toastFor clears the previous toast first, so a refusal left over from an earlier case
        // can never satisfy this comparison.
        assertEquals(app.getString(toast), Screens.toastFor(() -> tap(login, R.id.tv_signUp)));
    }

    private void assertLoggedInAs(LoginActivity login, String email, String password) {
        // The login callback comes first because the user/login record and the saved username
        // exist only once the login has gone through.
        until(host, () -> host.messages().stream().anyMatch(m -> m.startsWith("onLoginSuccess(")));
        List<JsonObject> logins = host.server.received("user/login");
        // Only the latest user/login is checked, and it must carry the MD5 of the plain password,
        // never the plain text.
        assertEquals(MD5Tool.getMD5Str(password), logins.get(logins.size() - 1).get("password").getAsString());
        assertEquals(email, new LoginInfoStore().getLoginInfo(app).get("username"));
        assertTrue(login.isFinishing());
    }

    @Test
    public void registerReadsTheAgreementChecksTheFormAndLogsIn() throws Exception {
        LoginActivity login = loginScreen();
        tap(login, R.id.tv_register);
        tap(login, R.id.tv_user_agreement);
        // The agreement opens as its own activity, and it is only fetched once it has become the
        // top screen.
        until(host, () -> "AgreementActivity".equals(host.topScreen()));
        Activity agreement = host.open(AgreementActivity.class).get();
        WebView page = agreement.findViewById(R.id.tv_content);
        // The WebView loads asynchronously, so a URL must be recorded before its prefix can be
        // checked; startsWith leaves room for a query after the path.
        until(host, () -> shadowOf(page).getLastLoadedUrl() != null);
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(host.server.url() + "page/agreement"));
        tap(agreement, R.id.fl_back);
        assertTrue(agreement.isFinishing());

        // The password is valid here, so the next two refusals can only come from the email check:
        // a space in the name, then a domain with no dot.
        type(login, R.id.et_email, "new user@x.com");
        type(login, R.id.et_password, "secret1");
        assertRefused(login, R.string.sp_error_email_invalid);
        type(login, R.id.et_email, "new@x");
        assertRefused(login, R.string.sp_error_email_invalid);
        type(login, R.id.et_email, "new@x.com");
        // Five characters is refused, while the seven-character password typed next is accepted.
        type(login, R.id.et_password, "12345");
        assertRefused(login, R.string.sp_error_password_invalid);
        type(login, R.id.et_password, "secret1");
        tap(login, R.id.cb_agree); // unticks the agreement
        assertRefused(login, R.string.sp_register_agree_error);
        // All four refusals stayed on the device: the server has not received a single register
        // request.
        assertTrue(host.server.received("user/register").isEmpty());

        // Ticking the agreement again is the only change, and now the same form registers and logs
        // in.
        tap(login, R.id.cb_agree);
        tap(login, R.id.tv_signUp);
        assertLoggedInAs(login, "new@x.com", "secret1");
        assertEquals("new@x.com", host.server.received("user/register").get(0).get("username").getAsString());
    }

    /** Back from register or forget, then a rotation: login shows. A resend that fails can be tapped again. */
    @Test
    public void theScreensLeftByBackStayLeftAndAFailedResendCanBeRetried() throws Exception {
        LoginActivity login = loginScreen();
        // Each of the two pages is opened, then left with back plus a rotation; the login page
        // must be what remains, not the page that was left.
        for (int screen : new int[]{R.id.tv_register, R.id.tv_forgot}) {
            tap(login, screen);
            assertTrue(Screens.backThenRotate(login) instanceof LoginFragment);
        }
        // The account is created straight on the server, so the forgot flow has an existing email
        // to mail a code to.
        Screens.register(host, "lost@x.com", "oldpass1");
        tap(login, R.id.tv_forgot);
        type(login, R.id.et_email, "lost@x.com");
        tap(login, R.id.tv_submit);
        until(host, () -> login.findViewById(R.id.et_code) != null);
        // A minute passes so the resend countdown is over; the server is then stopped, so the
        // resend request fails.
        host.pass(60_000);
        host.server.stop();
        tap(login, R.id.tv_code_resend);
        // The button becoming enabled again after the failure shows the resend can be tapped once
        // more.
        until(host, () -> login.findViewById(R.id.tv_code_resend).isEnabled());
    }

    @Test
    public void resetPasswordWithTheMailedCodeThenLogIn() throws Exception {
        LoginActivity login = loginScreen();
        Screens.register(host, "lost@x.com", "oldpass1");
        tap(login, R.id.tv_forgot);
        Screens.emailCodePassword(host, login, "lost@x.com", "newpass1");
        assertLoggedInAs(login, "lost@x.com", "newpass1");
        // Reset asks find-password with type "1"; binding an email in UserCenterTest asks with
        // "2".
        assertEquals("1", host.server.received("user/find-password").get(0).get("type").getAsString());
        assertEquals(1, host.server.received("user/reset-password").size());
    }
}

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
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import app.sdk.core.account.login.LoginInfoStore;
import app.sdk.util.MD5Tool;
import app.sdk.util.ToastUtils;

/** New accounts and lost passwords, from the login screen: register with the agreement, reset in two steps. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private GameHost host;

    @Before
    public void freshToast() {
        ToastUtils.toast = null;
    }

    @After
    public void stopServer() {
        host.stop();
    }

    private LoginActivity loginScreen() throws Exception {
        host = Screens.started();
        host.call("login");
        until(host, () -> "LoginActivity".equals(host.topScreen()));
        return host.open(LoginActivity.class).get();
    }

    private void assertToast(int string) {
        assertEquals(app.getString(string), ShadowToast.getTextOfLatestToast());
    }

    private void assertLoggedInAs(LoginActivity login, String email, String password) {
        until(host, () -> host.messages().stream().anyMatch(m -> m.startsWith("onLoginSuccess(")));
        List<JsonObject> logins = host.server.received("user/login");
        assertEquals(MD5Tool.getMD5Str(password), logins.get(logins.size() - 1).get("password").getAsString());
        assertEquals(email, new LoginInfoStore().getLoginInfo(app).get("username"));
        assertTrue(login.isFinishing());
    }

    @Test
    public void registerReadsTheAgreementChecksTheFormAndLogsIn() throws Exception {
        LoginActivity login = loginScreen();
        tap(login, R.id.tv_register);
        tap(login, R.id.tv_user_agreement);
        until(host, () -> "AgreementActivity".equals(host.topScreen()));
        Activity agreement = host.open(AgreementActivity.class).get();
        WebView page = agreement.findViewById(R.id.tv_content);
        until(host, () -> shadowOf(page).getLastLoadedUrl() != null);
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(host.server.url() + "page/agreement"));
        tap(agreement, R.id.fl_back);
        assertTrue(agreement.isFinishing());

        type(login, R.id.et_email, "new user@x.com");
        type(login, R.id.et_password, "secret1");
        tap(login, R.id.tv_signUp);
        assertToast(R.string.sp_error_email_invalid);
        type(login, R.id.et_email, "new@x");
        tap(login, R.id.tv_signUp);
        assertToast(R.string.sp_error_email_invalid);
        type(login, R.id.et_email, "new@x.com");
        type(login, R.id.et_password, "12345");
        tap(login, R.id.tv_signUp);
        assertToast(R.string.sp_error_password_invalid);
        type(login, R.id.et_password, "secret1");
        tap(login, R.id.cb_agree); // unticks the agreement
        tap(login, R.id.tv_signUp);
        assertToast(R.string.sp_register_agree_error);
        assertTrue(host.server.received("user/register").isEmpty());

        tap(login, R.id.cb_agree);
        tap(login, R.id.tv_signUp);
        assertLoggedInAs(login, "new@x.com", "secret1");
        assertEquals("new@x.com", host.server.received("user/register").get(0).get("username").getAsString());
    }

    @Test
    public void resetPasswordWithTheMailedCodeThenLogIn() throws Exception {
        LoginActivity login = loginScreen();
        Screens.register(host, "lost@x.com", "oldpass1");
        tap(login, R.id.tv_forgot);
        type(login, R.id.et_email, "lost@x.com");
        tap(login, R.id.tv_submit);
        until(host, () -> login.findViewById(R.id.et_code) != null);
        assertEquals("1", host.server.received("user/find-password").get(0).get("type").getAsString());

        type(login, R.id.et_code, host.server.codeFor("lost@x.com"));
        type(login, R.id.et_password, "newpass1");
        tap(login, R.id.tv_submit);
        assertLoggedInAs(login, "lost@x.com", "newpass1");
        assertEquals(1, host.server.received("user/reset-password").size());
    }
}

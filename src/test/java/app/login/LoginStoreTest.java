package app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.bean.LoginBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The session store: the logged-in account, replaced by the next login, ended by clearing its token. */
@RunWith(RobolectricTestRunner.class)
public class LoginStoreTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final LoginStore store = new LoginStore();

    private static LoginBean login(int type, String uuid, String username, String email, String token) {
        LoginBean bean = new LoginBean();
        bean.setAccount_type(type);
        bean.setUuid(uuid);
        bean.setUsername(username);
        bean.setEmail(email);
        bean.setLogin_token(token);
        return bean;
    }

    @Test
    public void theNextLoginReplacesTheSessionAndClearingTheTokenEndsIt() {
        SPGameSdk.GAME_SDK.setApplication(RuntimeEnvironment.getApplication());
        store.saveLogin(context, "t1", login(1, "100001", "ann@x.com", "ann@x.com", "t1"));
        assertTrue(SPGameSdk.GAME_SDK.isLogin);
        assertEquals("t1", store.getLoginToken(context));
        assertEquals("100001", store.getUserUuid(context));
        assertEquals(1, store.getAccountType(context));
        assertEquals("ann@x.com", store.getEmail(context));

        store.saveLogin(context, "t2", login(2, "100002", "Guest1", "", "t2"));
        assertEquals("t2", store.getLoginToken(context));
        assertEquals("100002", store.getUserUuid(context));
        assertEquals(2, store.getAccountType(context));
        assertEquals("Guest1", store.getUsername(context));
        assertEquals("", store.getEmail(context));

        store.clearLoginToken(context);
        assertEquals("", store.getLoginToken(context));
    }
}

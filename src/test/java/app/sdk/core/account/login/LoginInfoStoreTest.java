/*
 * Robolectric tests for LoginInfoStore. They cover the saved last login with username, password
 * and type, and an email list capped at three, newest first. Guest logins leave that list alone.
 * The copy on shared storage carries no password, and removing or clearing resets fields to empty
 * strings. Store instances are reused and also recreated, which shows the data persists rather
 * than living in memory.
 */
package app.sdk.core.account.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.sdk.util.FileUtil;

import com.google.gson.JsonArray;
import com.zaldenia.sdk.SPGameSdk;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginInfoStoreTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final LoginInfoStore store = new LoginInfoStore();

    /**
     * Runs before every test so that any code reaching the application through SPGameSdk.GAME_SDK
     * finds Robolectric's app.
     */
    @Before
    public void sdkHasItsApplication() {
        SPGameSdk.GAME_SDK.setApplication(RuntimeEnvironment.getApplication());
    }

    private String emails() {
        JsonArray array = store.getLoginJson(context).getAsJsonArray("loginData");
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < array.size(); i++) {
            names.append(i == 0 ? "" : ",").append(array.get(i).getAsJsonObject().get("email").getAsString());
        }
        return names.toString();
    }

    @Test
    public void remembersTheLastAccountAndUpToThreeEmailsNewestFirst() {
        // Before anything is saved, the stored login is null, not a map of empty strings.
        assertNull(store.getLoginInfo(context));
        store.saveLoginInfo(context, "a@x.com", "pa", "login", "a@x.com");
        store.saveLoginInfo(context, "b@x.com", "pb", "login", "b@x.com");
        store.saveLoginInfo(context, "c@x.com", "pc", "login", "c@x.com");
        // The list goes a; b,a; c,b,a; then a,c,b, because a re-saved email moves to the front
        // with no duplicate. d then pushes b out, leaving d,a,c.
        store.saveLoginInfo(context, "a@x.com", "pa2", "login", "a@x.com");
        store.saveLoginInfo(context, "d@x.com", "pd", "login", "d@x.com");
        assertEquals("d@x.com,a@x.com,c@x.com", emails());

        // A new store instance reads back the last login, so the values were persisted rather than
        // held in memory.
        Map<String, Object> info = new LoginInfoStore().getLoginInfo(context);
        assertEquals("d@x.com", info.get("username"));
        assertEquals("pd", info.get("password"));
        assertEquals("login", info.get(LoginInfoStore.LOGIN_TYPE_KEY));
    }

    @Test
    public void aGuestLoginKeepsTheEmailListAndThePassword() {
        // A "tourist" save replaces username and type, keeps the last non-guest password, and adds
        // nothing to the email list.
        store.saveLoginInfo(context, "guest", "", "tourist", "g1"); // the first login, with no password
        assertEquals("", store.getLoginInfo(context).get("password"));
        store.saveLoginInfo(context, "a@x.com", "pa", "login", "a@x.com");
        store.saveLoginInfo(context, "guest", "", "tourist", "g1");
        assertEquals("a@x.com", emails());
        Map<String, Object> info = store.getLoginInfo(context);
        assertEquals("guest", info.get("username"));
        assertEquals("pa", info.get("password"));
        assertEquals("tourist", info.get(LoginInfoStore.LOGIN_TYPE_KEY));
    }

    @Test
    public void theCopyOnSharedStorageHoldsNoPassword() {
        store.saveLoginInfo(context, "a@x.com", "secretHash", "login", "a@x.com");
        // The shared copy under the root path at zaldenia/data/<package>/info holds the email but
        // not the password. The private copy still has it.
        String shared = new String(FileUtil.readFile(context,
                FileUtil.getRootPath() + "/zaldenia/data/" + context.getPackageName() + "/info"));
        assertTrue(shared, shared.contains("a@x.com"));
        assertFalse(shared, shared.contains("secretHash"));
        assertEquals("secretHash", store.getLoginInfo(context).get("password"));
    }

    @Test
    public void deletingTheRememberedAccountsEmailForgetsItsLogin() {
        store.saveLoginInfo(context, "a@x.com", "pa", "login", "a@x.com");
        store.saveLoginInfo(context, "b@x.com", "pb", "login", "b@x.com");
        // Removing an account that is not the current login leaves that login intact. Removing the
        // current one blanks username and password to "".
        store.removeAccount("a@x.com");
        assertEquals("pb", store.getLoginInfo(context).get("password"));
        store.removeAccount("b@x.com");
        assertEquals("", store.getLoginInfo(context).get("username"));
        assertEquals("", store.getLoginInfo(context).get("password"));
    }

    @Test
    public void removingEmailsAndClearingTheAccount() {
        store.saveLoginInfo(context, "a@x.com", "pa", "login", "a@x.com");
        store.saveLoginInfo(context, "b@x.com", "pb", "login", "b@x.com");
        // Returns false while emails remain and true once the list becomes empty.
        assertFalse(store.removeLoginEmail(context, "a@x.com"));
        assertEquals("b@x.com", emails());
        assertTrue(store.removeLoginEmail(context, "b@x.com"));

        // After clearing, the login reads back as a map of empty strings, not the null seen before
        // any save.
        store.clearLoginInfo(context);
        Map<String, Object> info = store.getLoginInfo(context);
        assertEquals("", info.get("username"));
        assertEquals("", info.get("password"));
    }
}

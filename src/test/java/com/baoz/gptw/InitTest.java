package com.baoz.gptw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.bean.InitBean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** Init from the game's start, against the stand-in game server, and its other outcomes. */
@RunWith(RobolectricTestRunner.class)
public class InitTest {

    private static final long WAIT = 10_000;
    private GameHost host;

    @After
    public void stopServer() {
        host.stop();
    }

    @Test
    public void theGameStartInitsTheSdk() throws Exception {
        host = new GameHost().start(true);
        assertTrue(host.waitFor(() -> !host.callbacks().isEmpty(), WAIT));
        assertEquals(Collections.singletonList("successInit"), host.callbacks());
        Context app = RuntimeEnvironment.getApplication();
        assertEquals(app.getPackageName(), host.server.received("init/init").get(0).get("package_name").getAsString());
        InitBean saved = SPGameSdk.GAME_SDK.getInitBean();
        assertFalse(saved.getAccess_token().isEmpty());
        assertEquals(saved.getAccess_token(), SPGameSdk.GAME_SDK.getTokenLogic().getAccessToken(app));
        assertEquals(saved.getUid(), SPGameSdk.GAME_SDK.getSpGameSdkLogic().getUid(app));
        assertEquals(null, host.topScreen());
    }

    @Test
    public void aFailingInitIsRetriedThenFailsAndLoginRetriesItsOwn() throws Exception {
        host = new GameHost();
        host.server.setInitFailures(5);
        host.start(true);
        assertTrue(host.waitFor(() -> !host.callbacks().isEmpty(), WAIT));
        assertEquals(Collections.singletonList("failInit"), host.callbacks());
        assertEquals(4, host.server.received("init/init").size());
        // Login inits first when init failed; its retry goes on to the login screen.
        host.call("login");
        assertTrue(host.waitFor(() -> "LoginActivity".equals(host.topScreen()), WAIT));
        assertEquals(6, host.server.received("init/init").size());
        assertEquals(Collections.singletonList("failInit"), host.callbacks());
    }

    @Test
    public void aForbiddenOrOutdatedGameGetsItsScreenInsteadOfSuccess() throws Exception {
        host = new GameHost();
        host.server.setForbidden(true);
        host.start(true);
        assertTrue(host.waitFor(() -> host.topScreen() != null, WAIT));
        assertEquals("ForbidDialog", host.topScreen());
        host.stop();

        host = new GameHost();
        host.server.setForceUpdate(true);
        host.start(true);
        assertTrue(host.waitFor(() -> "UpdateActivity".equals(host.topScreen()), WAIT));
        assertFalse(host.callbacks().contains("successInit"));
    }

    @Test
    public void aRefusedTokenOpensLoginTokenDialog() throws Exception {
        host = new GameHost().start(true);
        assertTrue(host.waitFor(() -> !host.callbacks().isEmpty(), WAIT));
        // The game reconnects without a valid login: the server answers 10008.
        host.call("message:1000:{\"CustomDataType\":\"reconnect\"}");
        assertTrue(host.waitFor(() -> "LoginTokenDialog".equals(host.topScreen()), WAIT));
        assertEquals(1, host.server.received("user/double-login").size());
    }
}

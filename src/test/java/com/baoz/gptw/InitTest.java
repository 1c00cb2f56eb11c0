/*
 * Starts the game against the in-process server and checks init: what the init request carries,
 * where its token and uid are stored, how the server's log switch gates SpLog, and how failed
 * inits are retried at start and again by login. Each test builds its own GameHost, and the After
 * method stops its server.
 */
package com.baoz.gptw;

import static com.baoz.gptw.GameHost.WAIT;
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
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import app.sdk.util.SpLog;

/** Init from the game's start, against the stand-in game server, and its retries (a blocked or outdated game: NoticeWebUpdateTest). */
@RunWith(RobolectricTestRunner.class)
public class InitTest {

    private GameHost host;

    @After
    public void stopServer() {
        host.stop();
    }

    @Test
    public void theGameStartInitsTheSdk() throws Exception {
        ShadowBuild.setTags("test-keys"); // a rooted device, not an emulator
        host = new GameHost().start(true);
        assertTrue(host.waitFor(() -> !host.callbacks().isEmpty(), WAIT));
        assertEquals(Collections.singletonList("successInit"), host.callbacks());
        Context app = RuntimeEnvironment.getApplication();
        assertEquals(app.getPackageName(), host.server.received("init/init").get(0).get("package_name").getAsString());
        // The test-keys build tag set above is what the request reports as jailbreak_root 1.
        assertEquals(1, host.server.received("init/init").get(0).get("jailbreak_root").getAsInt());
        InitBean saved = SPGameSdk.GAME_SDK.getInitBean();
        assertFalse(saved.getAccess_token().isEmpty());
        assertEquals(saved.getAccess_token(), SPGameSdk.GAME_SDK.getTokenLogic().getAccessToken(app));
        assertEquals(saved.getUid(), SPGameSdk.GAME_SDK.getSpGameSdkLogic().getUid(app));
        // Init opens no SDK screen on its own.
        assertEquals(null, host.topScreen());

        // The server's log switch: off ("0") keeps results, web page calls and errors out of the log.
        assertEquals(Collections.emptyList(), logProbes());
        // Saving the changed InitBean through the token logic is enough to switch SpLog on; the
        // next probe run logs all three kinds.
        saved.setLog_on("1");
        SPGameSdk.GAME_SDK.getTokenLogic().saveInitBean(saved, app);
        assertEquals(Arrays.asList("===>请求结果（probe）:  result", "===>H5调用Android（probe） 参数:  params",
                "===>probe:  failed?k=v"), logProbes());
    }

    private static List<String> logProbes() {
        // Writes one line of each gated kind and keeps only the probe lines under SpLog's tag, so
        // other SDK logging can't change the comparison.
        SpLog.logResponse("probe", "result");
        SpLog.logH5Call("probe", "params");
        SpLog.logError("probe", "failed", Collections.singletonMap("k", "v"));
        return ShadowLog.getLogsForTag(SpLog.TAG).stream().map(l -> l.msg).filter(m -> m.contains("probe")).collect(Collectors.toList());
    }

    @Test
    public void aFailingInitIsRetriedThenFailsAndLoginRetriesItsOwnUntilItWorksOrTellsTheGame() throws Exception {
        host = new GameHost();
        // Eight failures: the start's attempts use four, and login's own attempts use the other
        // four.
        host.server.setInitFailures(8);
        host.start(true);
        assertTrue(host.waitFor(() -> !host.callbacks().isEmpty(), WAIT));
        assertEquals(Collections.singletonList("failInit"), host.callbacks());
        // Init gives up after four attempts, so one start sends four requests.
        assertEquals(4, host.server.received("init/init").size());
        // Login inits first when init failed: four more failures end the login...
        host.call("login");
        Screens.until(host, () -> host.messages().contains("onLoginCancel({\"desc\":\"LOGIN_FAIL\"})"));
        assertEquals(8, host.server.received("init/init").size());
        // ...and a retry that works goes on to the login screen.
        host.server.setInitFailures(1);
        host.call("login");
        Screens.until(host, () -> "LoginActivity".equals(host.topScreen()));
        assertEquals(10, host.server.received("init/init").size());
        // The init that works inside login adds no successInit callback.
        assertEquals(Arrays.asList("failInit", "failInit"), host.callbacks()); // the start's and the failed login's
    }
}

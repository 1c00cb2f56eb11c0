/*
 * Tests that the game's rewarded-video requests, sent as "ad:" commands through GameHost, get the
 * right answers on the game's ad object. The ad network is chosen by the DodAdType metadata, which
 * must be set before start; with none set, the test names the tt path. Answers are read from
 * DodBaseContext's list of sent messages, which outlives a test. So setUp records the list's size,
 * and results reads only what came after that point and was addressed to AD_OBJECT.
 */
package com.galrodex.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;

import com.baoz.gptw.GameActivity;
import com.baoz.gptw.GameHost;
import com.galrodex.thirdPlatform.ThirdPlatformAd;
import com.galrodex.utilities.DodBaseContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Rewarded videos the game asks DodADHelper for, once the platform layer has run ThirdPlatformAd.init. */
@RunWith(RobolectricTestRunner.class)
public class AdTest {

    private GameHost host;
    /**
     * Size of the shared sent-message list before this test, so earlier tests' messages are
     * skipped.
     */
    private int sentBefore;

    @Before
    public void setUp() throws Exception {
        host = new GameHost();
        sentBefore = DodBaseContext.getSentMessages().size();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** The results the game's ad object got, each as "method message". */
    private List<String> results() {
        List<String> out = new ArrayList<>();
        List<String[]> sent = DodBaseContext.getSentMessages();
        for (String[] m : sent.subList(sentBefore, sent.size())) {
            if (GameActivity.AD_OBJECT.equals(m[0])) {
                // m[0] is the target object, m[1] the method and m[2] the message, joined here as
                // method and message.
                out.add(m[1] + " " + m[2]);
            }
        }
        return out;
    }

    @Test
    public void ironSourcePlaysOnlyAnAvailableVideoAndRewardsIt() {
        List<Runnable> held = new ArrayList<>(); // the advertiser-id lookup before IronSource's init
        // The held tasks are not run, so this network's init cannot finish until the test runs
        // them.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        host.metaData.putString("DodAdType", "DodIronSourceType");
        host.start(true);
        // Sent before init finishes, this request is answered with the -3 PlayVideoError.
        host.call("ad:{\"CodeId\":\"chest\"}");
        held.forEach(Runnable::run);
        // Running the held tasks and idling the main looper completes init.
        shadowOf(Looper.getMainLooper()).idle();
        // A plain name with no JSON CodeId fails with -2; only the JSON request that follows plays
        // and is rewarded with 0.
        host.call("ad:chest");
        host.call("ad:{\"CodeId\":\"chest\"}");
        assertEquals(Arrays.asList("OnMessage {\"ret\":\"-3\",\"msg\":\"PlayVideoError\"}",
                "OnMessage {\"ret\":\"-2\",\"msg\":\"build adslot info failed\"}",
                "OnMessage {\"ret\":\"0\",\"msg\":\"\"}"), results());
    }

    @Test
    public void ttLoadsTheVideoTheGameAsksForAndRewardsItWhenItCompletes() {
        host.start(true);
        // Without Extra the request fails with -2; the same CodeId with Extra is rewarded.
        host.call("ad:{\"CodeId\":\"945\"}"); // no Extra
        host.call("ad:{\"CodeId\":\"945\",\"Extra\":\"chest\"}");
        assertEquals(Arrays.asList("OnMessage {\"ret\":\"-2\",\"msg\":\"build adslot info failed\"}",
                "OnMessage {\"ret\":\"0\",\"msg\":\"\"}"), results());
    }

    @Test
    public void tradplusShowsTheReadyVideoAndEchoesTheGamesParamOnReward() {
        host.metaData.putString("DodAdType", "DodTradplusAdType");
        host.start(true);
        host.call("ad:chest");
        // This network echoes the game's plain parameter as the message of the reward.
        assertEquals(Arrays.asList("OnMessage {\"ret\":\"0\",\"msg\":\"chest\"}"), results());
    }

    @Test
    public void everyLifecycleCallOfThirdPlatformAdFindsItsMethodOnDodADHelper() {
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // A lifecycle method missing on DodADHelper shows up only as an exception printed to
        // stderr, so stderr is captured.
        System.setErr(new PrintStream(printed, true));
        try {
            host.start(true);
            host.game().onConfigurationChanged(new Configuration());
            ThirdPlatformAd.onActivityResult(1, 0, null);
            ThirdPlatformAd.onNewIntent(new Intent());
            ThirdPlatformAd.onSaveInstanceState(new Bundle());
            host.game().onBackPressed();
            for (String step : new String[]{"pause", "stop", "restart", "destroy"}) {
                host.call(step);
            }
        } finally {
            // Restored in finally so a failing step cannot leave stderr captured for later tests.
            System.setErr(err);
        }
        // (?s) lets the match run across the printed stack trace's lines; on failure, the
        // assertion message is the captured output.
        assertFalse(printed.toString(), printed.toString().matches("(?s).*(NoSuchMethod|ClassNotFound)Exception.*"));
    }
}

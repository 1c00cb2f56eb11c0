/*
 * Drives the channel's platform layer the way the game does: command strings go in through
 * host.call, and three things come out. These are requests the host server records, messages sent
 * back to the game as "Name(args)" strings, and started activities. enterGame sets role name,
 * level and area before entering, because the role report reads them; most tests log in first so
 * that reports carry a user. Event checks read the server's event-report posts through events(),
 * which drops login, registration and error events and the per-user keys, so expected lines stay
 * short and fixed.
 */
package com.baoz.gptw;

import static com.baoz.gptw.GameHost.WAIT;
import static com.baoz.gptw.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AppsFlyerProperties;
import com.facebook.internal.NativeProtocol;
import com.galrodex.platform.PlatformInterface;
import com.galrodex.thirdPlatform.ThirdPlatform;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.model.fb.ActivityBean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.sdk.util.ClipboardUtils;

/** The platform layer's calls on the channel: the game's messages, the role report, events, Facebook activities, queries. */
@RunWith(RobolectricTestRunner.class)
public class PlatformBridgeTest {

    /**
     * Assigned by every test first so the teardown can stop its server.
     */
    private GameHost host;

    @After
    public void stop() {
        host.stop();
    }

    /**
     * setGameData must run before enterGame, which adds role id "hero-1" and server id "3"; the
     * role report checked later carries all five values.
     */
    private void enterGame() {
        PlatformInterface.setGameData("roleName", "Hero");
        PlatformInterface.setGameData("level", "2");
        PlatformInterface.setGameData("areaName", "Area 3");
        host.enterGame("hero-1", "3");
    }

    /**
     * Messages look like Name(args). Adding "(" to the prefix keeps one name from matching a
     * longer one. For OnPlatformExit({"exit":true}) the name, the "(" and the final ")" are cut
     * off, leaving {"exit":true}. Results keep the order in which they were sent.
     */
    private List<String> told(String method) {
        List<String> out = new ArrayList<>();
        for (String m : host.messages()) {
            if (m.startsWith(method + "(")) {
                out.add(m.substring(method.length() + 1, m.length() - 1));
            }
        }
        return out;
    }

    /**
     * Entering the game sends a type-1 role report and then tells the game the Facebook
     * activities. A share, completed through Facebook's activity, is reported to user/share;
     * fb:<type>:true then claims the award. A later list without the thumb-up entry still yields
     * its default, and a role-created message sends a type-2 report.
     */
    @Test
    public void enteringTheGameReportsTheRoleAndTellsTheGameItsFacebookActivities() throws Exception {
        host = new GameHost().start(true);
        host.loginAsGuest();
        host.call("fb:1:false"); // before the activities are known: nothing happens
        enterGame();
        // Polls both results together, since they arrive separately after entry.
        assertTrue(host.waitFor(() -> host.server.received("user/report-role-info").size() == 1 && told("OnFBShareAndThumbUp").size() == 1, WAIT));
        JsonObject role = host.server.received("user/report-role-info").get(0);
        assertEquals("hero-1", role.get("role_id").getAsString());
        assertEquals("3", role.get("server_id").getAsString());
        assertEquals("Area 3", role.get("server_name").getAsString());
        assertEquals("2", role.get("role_level").getAsString());
        assertEquals(1, role.get("type").getAsInt());
        // The server's answer to the role report shows up only as the SDK's log line.
        assertTrue(host.waitFor(() -> ShadowLog.getLogs().stream().anyMatch(l -> l.msg.equals("roleInfoSuccessResult")), WAIT));
        // Types "1", "2" and "3" are share, thumb-up and invite, each with status 0 before
        // anything is done.
        assertEquals("{\"ShareType\":\"1\",\"ShareStatus\":0,\"ThumbUpType\":\"2\",\"ThumbUpStatus\":0,\"InvitedType\":\"3\",\"InvitedStatus\":0}",
                told("OnFBShareAndThumbUp").get(0));

        // The game asks for the share activity, the user shares, then the game claims the award.
        host.call("fb:1:false");
        // The share request starts Facebook's activity for a result on the game activity.
        ShadowActivity.IntentForResult asked = shadowOf(host.game()).getNextStartedActivityForResult();
        assertEquals("com.facebook.FacebookActivity", asked.intent.getComponent().getClassName());
        Bundle posted = new Bundle();
        posted.putString("postId", "post-1");
        // A post id wrapped in Facebook's protocol result format makes the share count as done;
        // the SDK then reports it and sends the game a new list.
        shadowOf(host.game()).receiveResult(asked.intent, Activity.RESULT_OK, NativeProtocol.createProtocolResultIntent(asked.intent, posted, null));
        assertTrue(host.waitFor(() -> told("OnFBShareAndThumbUp").size() == 2, WAIT));
        assertEquals("1", host.server.received("user/share").get(0).get("activity_id").getAsString());
        host.call("fb:1:true");
        assertTrue(host.waitFor(() -> told("OnFBShareAndThumbUp").size() == 3, WAIT));
        assertEquals("1", host.server.received("user/get-award").get(0).get("activity_id").getAsString());
        // After the award is claimed the share entry's status is 2.
        assertTrue(told("OnFBShareAndThumbUp").get(2).contains("\"ShareStatus\":2"));

        // A list without the thumb-up entry: the game gets its default, and asking for it acts on no other entry.
        ActivityBean invite = new ActivityBean();
        invite.setType("3");
        invite.setStatus(1);
        ((ThirdPlatform) host.game().platform).reslutActivityList(Collections.singletonList(invite));
        List<String> lists = told("OnFBShareAndThumbUp");
        // The last message is the assertion text, so a failure shows what the game received.
        assertTrue(lists.get(lists.size() - 1), lists.get(lists.size() - 1).contains("\"ThumbUpType\":\"2\",\"ThumbUpStatus\":0"));
        host.topScreen();
        // Asking for thumb-up, which is absent from the list, must start no activity; in
        // particular the invite entry is not used in its place.
        host.call("fb:2:false");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        host.call("message:11:"); // the game created a role
        assertTrue(host.waitFor(() -> host.server.received("user/report-role-info").size() == 2, WAIT));
        // Message 11 sends a second role report, with type 2 instead of the entry's 1.
        assertEquals(2, host.server.received("user/report-role-info").get(1).get("type").getAsInt());
    }

    /** The game's events the server got, each as its name and its values sorted by key. */
    private List<String> events() {
        List<String> names = new ArrayList<>();
        for (JsonObject e : host.server.received("user/event-report")) {
            String name = e.get("event_name").getAsString();
            // Each kept event becomes its name plus " key=value" pairs sorted by key. For example
            // af_level_achieved with values af_level 5 and af_uuid becomes "af_level_achieved
            // af_level=5".
            if (!Arrays.asList("af_login", "af_complete_registration", "sdk_error_log").contains(name)) {
                names.add(name + JsonParser.parseString(e.get("event_value").getAsString()).getAsJsonObject()
                        .entrySet().stream().filter(v -> !v.getKey().matches("af_role_id|af_uuid|af_userName"))
                        .map(v -> " " + v.getKey() + "=" + v.getValue().getAsString()).sorted().reduce("", String::concat));
            }
        }
        return names;
    }

    /**
     * Each message code must add exactly the listed events, in order, and nothing else. The
     * purchase must carry the role and server from entry, and the final event, sent after message
     * 20 with new-account data, has role_id "empty".
     */
    @Test
    public void theGamesMessagesAreReportedAsEventsByCode() throws Exception {
        host = new GameHost().start(true);
        host.loginAsGuest();
        enterGame();
        // Each step is a call followed by the events it must add; a step with one element expects
        // none. Order matters: after 5:5 the level is 5, so the second 24 does not qualify. Money
        // "499" is reported as af_revenue=4.99 in USD.
        String[][] steps = {
                {"message:5:3"}, // level 3: no event
                {"message:24:", "af_tutorial_completion af_content_id=SUCCESS"}, // tutorial done at level 3
                {"message:20:not json", "af_tutorial_completion af_content_id=SUCCESS"}, // unreadable user info goes on to the tutorial check
                {"message:5:5", "af_level_achieved af_level=5"},
                {"message:24:"}, // not at level 3
                {"message:999:"}, // a code the channel does not handle
                {"message:25:", "af_achievement_unlocked af_description=SUCCESS"},
                {"message:26:", "af_subscribe af_level=5"},
                {"message:27:", "af_first af_level=5"},
                {"message:28:", "af_dailycheck af_content_id=SUCCESS"},
                {"message:18:{\"GoodID\":\"g1\",\"Money\":\"499\",\"OrderID\":\"O1\",\"GoodName\":\"Gems\"}",
                        "af_purchase af_content_id=g1 af_content_type=Gems af_currency=USD af_order_id=O1 af_revenue=4.99"},
                {"message:11:", "af_createrole af_content_id=SUCCESS"},
                {"message:20:{\"accountname\":\"acc\",\"authtime\":5,\"createtime\":\"5\"}"}, // a new account: no role yet
                {"message:28:", "af_dailycheck af_content_id=SUCCESS"},
        };
        List<String> expected = new ArrayList<>();
        for (String[] step : steps) {
            host.call(step[0]);
            expected.addAll(Arrays.asList(step).subList(1, step.length));
            // The expected list grows with each step, and each wait ends once the count reaches
            // it; content and order are compared at the end.
            assertTrue(step[0], host.waitFor(() -> events().size() >= expected.size(), WAIT));
        }
        // Waits a full second to show no extra event comes after the last step.
        assertFalse(host.waitFor(() -> events().size() > expected.size(), 1000)); // nothing more comes
        assertEquals(expected, events());
        JsonObject purchase = host.server.received("user/event-report").stream()
                .filter(e -> e.get("event_name").getAsString().equals("af_purchase")).findFirst().get();
        assertEquals("hero-1", purchase.get("role_id").getAsString());
        assertEquals("3", purchase.get("server_id").getAsString());
        List<JsonObject> reported = host.server.received("user/event-report");
        // After message 20 with an account that has no role, later events carry role_id "empty"
        // instead of "hero-1".
        assertEquals("empty", reported.get(reported.size() - 1).get("role_id").getAsString());
    }

    /**
     * With event logging off on the server, an achievement event still reaches AppsFlyer, which
     * sets the user id, but nothing is posted to event-report.
     */
    @Test
    public void withEventLoggingOffEventsGoToAppsFlyerOnly() throws Exception {
        host = new GameHost();
        host.server.setEventLogging(false);
        host.start(true);
        host.loginAsGuest();
        enterGame();
        assertTrue(host.waitFor(() -> host.server.received("user/report-role-info").size() == 1, WAIT));
        // Clearing the customer id first means the value checked next must have been set by this
        // event, as the device uid and the user uuid joined by an underscore.
        AppsFlyerLib.getInstance().setCustomerUserId(null);
        host.call("message:25:");
        Context app = RuntimeEnvironment.getApplication();
        assertEquals(SPGameSdk.GAME_SDK.getTokenLogic().getDeviceUid(app) + "_" + SPGameSdk.GAME_SDK.getTokenLogic().getUserUuid(app),
                AppsFlyerProperties.getInstance().getString(AppsFlyerProperties.APP_USER_ID));
        // Two seconds with no event-report post.
        assertFalse(host.waitFor(() -> !events().isEmpty(), 2000));
    }

    /**
     * Clipboard text in the share format, three parts joined by "&", is present before an email
     * login. After login the middle part is bound through commission/bind-code and the clipboard
     * is emptied.
     */
    @Test
    public void anInviteCodeSharedInTheGamesFormatIsBoundAfterLogin() throws Exception {
        host = Screens.started();
        Context app = RuntimeEnvironment.getApplication();
        ClipboardUtils.copyText("Play SP Game with me&AB12CD&https://game.example/invite", app);
        Screens.emailPlaying(host, "inviting@example.com", "secret1");
        until(host, () -> host.server.received("commission/bind-code").size() == 1);
        assertEquals("AB12CD", host.server.received("commission/bind-code").get(0).get("code").getAsString());
        until(host, () -> ClipboardUtils.getClipboardText(app).isEmpty()); // cleared, whatever the server said
    }

    @Test
    public void onlyATextInTheShareFormatIsBound() throws Exception {
        host = new GameHost().start(true);
        host.loginAsGuest();
        Context app = RuntimeEnvironment.getApplication();
        // Only the third text is bound: the first has a different opening part and the second has
        // only two parts. Each bindCode call reads whatever is on the clipboard at that moment.
        for (String text : new String[]{"Play Game with me&AB12CD&link", "Play SP Game with me&AB12CD", "SP Game&EF34GH&link"}) {
            ClipboardUtils.copyText(text, app);
            SPGameSdk.GAME_SDK.bindCode();
        }
        until(host, () -> ClipboardUtils.getClipboardText(app).isEmpty());
        // A single request, carrying the third text's code, shows the first two texts were not
        // sent.
        assertEquals(1, host.server.received("commission/bind-code").size());
        assertEquals("EF34GH", host.server.received("commission/bind-code").get(0).get("code").getAsString());
    }

    /**
     * The SIM country "tw" is reported upper-cased. review opens the store page for this package
     * with no package set on the intent, so any app handling market links may take it. exit
     * answers with OnPlatformExit.
     */
    @Test
    public void theCountryTheStorePageAndExit() throws Exception {
        host = new GameHost().start(true);
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("tw");
        assertEquals("TW", host.game().platform.getSdkCountryInfo());
        host.call("review");
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + RuntimeEnvironment.getApplication().getPackageName(), store.getDataString());
        assertNull(store.getPackage());
        host.call("exit");
        assertEquals(Arrays.asList("{\"exit\":true}"), told("OnPlatformExit"));
    }
}

/*
 * Tests the Facebook reward screens the SDK opens for the game. In portrait it opens
 * FBPortActivity, in landscape FBMainAcitivty; the list of tasks is requested for the role the
 * game reported. Each test logs in a guest and usually enters the game with a role. It waits for a
 * task button, identified by its ActivityBean tag type, to appear in a laid-out view tree. It then
 * answers the Facebook dialog the SDK started with a protocol result intent and checks the
 * server's reports. Each task moves through two stages: doing it changes the button to the receive
 * label, and tapping receive claims the award and shows done.
 */
package com.zaldenia.sdk.model.fb;

import static com.baoz.gptw.GameHost.WAIT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baoz.gptw.GameHost;
import com.facebook.internal.NativeProtocol;
import com.zaldenia.sdk.R;
import com.zaldenia.sdk.SPGameSdk;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The Facebook reward activities: the list for the role, share, like and invite, then the award. */
@RunWith(RobolectricTestRunner.class)
public class FacebookActivityTest {

    private GameHost host;

    @After
    public void stop() {
        host.stop();
    }

    private void loginAndEnterGame(boolean role) throws Exception {
        host = new GameHost().start(true);
        host.loginAsGuest();
        // The role is cleared so that only enterGame sets one; the no-role test relies on this.
        SPGameSdk.GAME_SDK.setRoleBean(null);
        if (role) {
            host.enterGame("hero-1", "3");
        }
    }

    /** The activity's button of the given type ("1" share, "2" like, "3" invite), as on screen. */
    private static TextView button(View root, String type) {
        // The view is measured and laid out at a fixed size, so the lists create their rows before
        // they are searched.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 2000);
        return find(root, type);
    }

    private static TextView find(View v, String type) {
        // A button matches by its activity_btn id and an ActivityBean tag of the given type. The
        // search is depth-first and returns the first match, or null.
        if (v.getId() == R.id.activity_btn && v.getTag() instanceof ActivityBean && type.equals(((ActivityBean) v.getTag()).getType())) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The Facebook dialog the SDK opened comes back done, with what it returns. */
    private static void facebookAnswers(Activity screen, Bundle results) {
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        // The next activity the screen started for a result must be Facebook's dialog activity.
        assertEquals("com.facebook.FacebookActivity", asked.intent.getComponent().getClassName());
        // The answer is built with Facebook's own protocol helper, so the SDK reads the bundle as
        // the dialog's result.
        Intent answer = NativeProtocol.createProtocolResultIntent(asked.intent, results, null);
        shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, answer);
    }

    private String label(int res) {
        return RuntimeEnvironment.getApplication().getString(res);
    }

    @Test
    public void openingThemBeforeARoleIsReportedDoesNotCrash() throws Exception {
        loginAndEnterGame(false);
        SPGameSdk.GAME_SDK.openFacebookActivity(host.game());
        host.open(FBPortActivity.class);
        RuntimeEnvironment.setQualifiers("+land");
        SPGameSdk.GAME_SDK.openFacebookActivity(host.game());
        host.open(FBMainAcitivty.class);
        // Without a role, neither the portrait nor the landscape screen requests the task list.
        assertTrue(host.server.received("user/activity-list").isEmpty());
    }

    @Test
    public void aShareEarnsItsAward() throws Exception {
        loginAndEnterGame(true);
        SPGameSdk.GAME_SDK.openFacebookActivity(host.game());
        FBPortActivity screen = host.open(FBPortActivity.class).get();
        View list = screen.facebook_fragment_list;
        assertTrue(host.waitFor(() -> button(list, "1") != null, WAIT));
        // The list request carries the role id given to enterGame.
        assertEquals("hero-1", host.server.received("user/activity-list").get(0).get("role_id").getAsString());

        button(list, "1").performClick();
        Bundle posted = new Bundle();
        // A postId in the result marks the share as done.
        posted.putString("postId", "post-1");
        facebookAnswers(screen, posted);
        assertTrue(host.waitFor(() -> label(R.string.fb_receive).equals(button(list, "1").getText().toString()), WAIT));
        // The share is reported with the task's activity id, "1".
        assertEquals("1", host.server.received("user/share").get(0).get("activity_id").getAsString());

        button(list, "1").performClick();
        assertTrue(host.waitFor(() -> label(R.string.fb_done).equals(button(list, "1").getText().toString()), WAIT));
        assertEquals(1, host.server.received("user/get-award").size());
    }

    /** Invites one friend, then none, then two more: the count sent is 1, 1, 3. */
    @Test
    public void invitingThreeFriendsEarnsTheInviteAward() throws Exception {
        loginAndEnterGame(true);
        SPGameSdk.GAME_SDK.openFacebookActivity(host.game());
        FBPortActivity screen = host.open(FBPortActivity.class).get();
        View list = screen.facebook_fragment_list;
        assertTrue(host.waitFor(() -> button(list, "3") != null, WAIT));
        String[][] rounds = {{"f1"}, {}, {"f2", "f3"}};
        for (int round = 0; round < rounds.length; round++) {
            button(list, "3").performClick();
            Bundle sent = new Bundle();
            sent.putString("request", "req-" + round);
            for (int i = 0; i < rounds[round].length; i++) {
                // Recipients are returned as to[0], to[1] and so on; the second round returns
                // none.
                sent.putString("to[" + i + "]", rounds[round][i]);
            }
            facebookAnswers(screen, sent);
            int reports = round + 1;
            // Every round is reported once, the empty one included, so the count rises by one each
            // time.
            assertTrue(host.waitFor(() -> host.server.received("user/invite").size() == reports, WAIT));
            // A short step of the clock before the next round.
            host.pass(100);
        }
        assertEquals(1, host.server.received("user/invite").get(1).get("invite_num").getAsInt());
        // invite_num is the total invited so far: after 1, 0 and 2 friends it reads 1, 1, 3.
        assertEquals(3, host.server.received("user/invite").get(2).get("invite_num").getAsInt());
        assertTrue(host.waitFor(() -> label(R.string.fb_receive).equals(button(list, "3").getText().toString()), WAIT));
        button(list, "3").performClick();
        assertTrue(host.waitFor(() -> label(R.string.fb_done).equals(button(list, "3").getText().toString()), WAIT));

        // A refused invite report is an invite failure, on the screen's and on the game's side.
        List<String> told = new ArrayList<>();
        IFBReslut listener = (IFBReslut) Proxy.newProxyInstance(IFBReslut.class.getClassLoader(),
                new Class<?>[]{IFBReslut.class}, (proxy, method, args) -> {
                    told.add(method.getName());
                    return null;
                });
        screen.fbUrl.setIfbReslut(listener);
        screen.fbUrl.onSuccueesData(500, "refused", null, "INVITE");
        FBTools.FB_TOOLS.setIfbReslut(listener);
        // The same refused INVITE answer with code 500 is given to the screen's handler and to
        // FB_TOOLS; each must report an invite failure.
        FBTools.FB_TOOLS.onSuccueesData(500, "refused", null, "INVITE");
        assertEquals(Arrays.asList("reslutFacebookInviteFail", "reslutFacebookInviteFail"), told);
    }

    @Test
    public void theLandscapeDialogFitsAWideScreenAndKeepsItsPagesForATabWithoutTasks() throws Exception {
        // A wide, short landscape screen, so the dialog's height is tested against a small
        // display.
        RuntimeEnvironment.setQualifiers("w800dp-h360dp-land");
        loginAndEnterGame(true);
        SPGameSdk.GAME_SDK.openFacebookActivity(host.game());
        FBMainAcitivty screen = host.open(FBMainAcitivty.class).get();
        assertTrue(host.waitFor(() -> screen.listShareBean != null, WAIT));
        FBLPDialog dialog = new FBLPDialog();
        // Only share tasks, twice: the like and invite lists are never made.
        dialog.updateList(new ArrayList<>(screen.listShareBean));
        dialog.updateList(new ArrayList<>(screen.listShareBean));
        dialog.show(screen.getSupportFragmentManager(), "lp");
        host.pass(100);
        // Opening the invite tab, which has no tasks, must leave the share pages in the pager.
        dialog.open_fbinvite.performClick();
        assertEquals(screen.listShareBean.size(), dialog.viewPager.getAdapter().getCount());
        // The dialog's window height fits within the display height.
        assertTrue(dialog.getDialog().getWindow().getAttributes().height <= screen.getResources().getDisplayMetrics().heightPixels);
    }

    @Test
    public void aLikeWithoutTheFacebookAppGoesThroughTheWebPage() throws Exception {
        RuntimeEnvironment.setQualifiers("+land");
        loginAndEnterGame(true);
        // With checkActivities on, starting an intent that no activity handles throws, as it would
        // with no Facebook app; the like then falls back to the web page.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        SPGameSdk.GAME_SDK.openFacebookActivity(host.game());
        FBMainAcitivty screen = host.open(FBMainAcitivty.class).get();
        assertTrue(host.waitFor(() -> screen.listLikeBean != null, WAIT));
        // open_fblike shows the like tab in the pager.
        screen.open_fblike.performClick();
        View pager = screen.viewPager;
        // The button shows once the activity's picture has loaded.
        assertTrue(host.waitFor(() -> button(pager, "2").getVisibility() == View.VISIBLE, WAIT));
        button(pager, "2").performClick();
        FBToolsWebActivity web = host.open(FBToolsWebActivity.class).get();
        // Closing the web page reports the like, after which the button offers the award.
        web.findViewById(R.id.fl_back).performClick();
        assertTrue(host.waitFor(() -> host.server.received("user/likes").size() == 1, WAIT));
        assertTrue(host.waitFor(() -> label(R.string.fb_receive).equals(button(pager, "2").getText().toString()), WAIT));
        button(pager, "2").performClick();
        assertTrue(host.waitFor(() -> host.server.received("user/get-award").size() == 1, WAIT));
    }
}

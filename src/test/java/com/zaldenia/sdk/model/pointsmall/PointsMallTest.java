/*
 * Drives the points mall screens through a GameHost that logs in as a guest, enters the game and
 * opens the mall from the float ball's score tab. Helpers lay out a RecyclerView to find rows by
 * their text and send a pull-to-refresh gesture. The Friend helper opens a second session over
 * HTTP against the host's server, to bind a code or hand one out, which changes the points the
 * mall shows after a reload. Each test builds its own host in mall(), and stop() tears that host
 * down after each test.
 */
package com.zaldenia.sdk.model.pointsmall;

import static com.baoz.gptw.GameHost.WAIT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.baoz.gptw.GameHost;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zaldenia.sdk.R;
import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.bean.PointsDetailBean;
import com.zaldenia.sdk.bean.PointsInviterDetailBean;
import com.zaldenia.sdk.common.view.showtips.ShowTipsView;
import com.zaldenia.sdk.model.dialog.InviteDialogActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The points mall in both orientations, its detail screens, the invite code and the tips guide. */
@RunWith(RobolectricTestRunner.class)
public class PointsMallTest {

    /**
     * Set by mall() at the start of each test and stopped in stop(); the waits, the Friend helper
     * and the server's recorded requests all go through it.
     */
    private GameHost host;

    @After
    public void stop() {
        host.stop();
    }

    /** Logs in, enters the game with a role and opens the mall from the float ball's score tab. */
    private <T extends Activity> T mall(Class<T> type) throws Exception {
        host = new GameHost().start(true);
        host.loginAsGuest();
        // The role "r-7" and server "s-2" given here are the ones the exchange test later finds in
        // the server's request.
        host.enterGame("r-7", "s-2");
        host.pass(500);
        // The click goes through the SDK singleton's float ball, so the mall opens the way a user
        // reaches it; host.open then hands back the started activity of the type asked for.
        SPGameSdk.GAME_SDK.floatTabBall.leftTab.findViewById(R.id.open_left_score).performClick();
        T mall = host.open(type).get();
        // The mall counts as ready only once its goods list has rows and a share link exists, so
        // later clicks on rows or on the invite share don't race the first loads.
        assertTrue(host.waitFor(() -> rows(mall, R.id.pointsmall_list) > 0
                && !SPGameSdk.GAME_SDK.getTokenLogic().getShareLink(mall).isEmpty(), WAIT));
        return mall;
    }

    private static int rows(Activity a, int list) {
        // The adapter's count is read rather than the laid-out children, so rows that are off
        // screen still count.
        return ((RecyclerView) a.findViewById(list)).getAdapter().getItemCount();
    }

    /** The row of a list that shows the text, as it is on screen. */
    static View row(RecyclerView list, String text) {
        // Without a measure and layout pass the list has no bound child views to search, so it is
        // laid out at 1080 by 4000 pixels; a row below that height stays unbound and is not found.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Returns the first child whose tree contains the text, so "Gold x100" matches any row
            // whose text includes it; null means no bound row shows it.
            if (shows(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static boolean shows(View v, String text) {
        // Depth-first over the view tree: a TextView matches on a substring of its text, and a
        // ViewGroup matches if any descendant does.
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The user pulls the list down to refresh it. */
    static void pull(View list) {
        // All three events share the down time t, so the list sees one gesture: a press at y=100,
        // a drag of 300 pixels down to y=400 at 50 ms, and a release at 100 ms.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 400, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 400, 0));
    }

    /** A friend on another phone: a guest there, who can bind a code or hand theirs out. */
    static final class Friend {
        final GameHost host;
        /**
         * Token from init/init, added to every request after it.
         */
        final String access;
        final String login;

        /**
         * Makes a second device's session: an init with its own package name, then a tourist
         * login, both against the same host server the game uses.
         */
        Friend(GameHost host) throws Exception {
            this.host = host;
            JsonObject d = new JsonObject();
            d.addProperty("package_name", "friend.phone");
            access = post("init/init", d).get("access_token").getAsString();
            d = new JsonObject();
            d.addProperty("login_type", "tourist");
            login = post("user/login", d).get("login_token").getAsString();
        }

        /**
         * Asks the server for this friend's own invite code, which the game user can then bind.
         */
        String code() throws Exception {
            return post("commission/get-info", new JsonObject()).get("self_code").getAsString();
        }

        /**
         * Binds this friend to someone's code; in these tests each bind adds 10 points to the code
         * owner's score, as the score checks show.
         */
        void bind(String code) throws Exception {
            JsonObject d = new JsonObject();
            d.addProperty("code", code);
            post("commission/bind-code", d);
        }

        private JsonObject post(String path, JsonObject body) throws Exception {
            // access is still null during the constructor's first call, so init/init goes out
            // without tokens; later calls add both token fields.
            if (access != null) {
                body.addProperty("access_token", access);
                body.addProperty("login_token", login);
            }
            // The path is appended to the host server's base URL; setDoOutput makes the connection
            // send the JSON body as a POST.
            HttpURLConnection c = (HttpURLConnection) new URL(host.server.url() + path).openConnection();
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            JsonObject reply = JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            // Any reply code other than 200 fails the test right here, with the whole reply as the
            // message; callers get only the data object.
            assertEquals(reply.toString(), 200, reply.get("code").getAsInt());
            return reply.getAsJsonObject("data");
        }
    }

    @Test
    public void thePortraitMallExchangesAGoodForItsPointsAndPromptsInvitesWhenTooFew() throws Exception {
        PointsMallProtActivity mall = mall(PointsMallProtActivity.class);
        assertEquals("0", mall.scoreText.getText().toString());
        // A friend joins with the user's code (10 points); a pull on the list shows them.
        new Friend(host).bind(mall.selfCode);
        int[] goodsShown = {0}; // the pull's goods list must be in before the buy, or it may come after it
        mall.adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                goodsShown[0]++;
            }
        });
        pull(mall.recyclerList);
        // Both must hold: the score reads 10, and the goods adapter has announced a change since
        // the pull.
        assertTrue(host.waitFor(() -> "10".equals(mall.scoreText.getText().toString()) && goodsShown[0] > 0, WAIT));

        // Gold x100 costs 10 points here, which takes the score from 10 to 0.
        row(mall.recyclerList, "Gold x100").findViewById(R.id.shop_buy).performClick();
        assertTrue(host.waitFor(() -> "0".equals(mall.scoreText.getText().toString()), WAIT));
        // The first exchange request must name the good and the role and server that mall()
        // entered the game with.
        JsonObject asked = host.server.received("commission/exchange-goods").get(0);
        assertEquals("1", asked.get("gift_id").getAsString());
        assertEquals("r-7", asked.get("role_id").getAsString());
        assertEquals("s-2", asked.get("server_id").getAsString());
        // The row's stock text is rebuilt after the exchange: remain_str, the number 49, then
        // number_str, joined by single spaces.
        assertEquals(mall.getString(R.string.remain_str) + " 49 " + mall.getString(R.string.number_str),
                ((TextView) row(mall.recyclerList, "Gold x100").findViewById(R.id.point_num)).getText().toString());

        // 30 points for the gem pack: the invite prompt instead, whose button shares the invite.
        row(mall.recyclerList, "Gem pack").findViewById(R.id.shop_buy).performClick();
        // The wait lets the prompt fragment attach before it is looked up by its tag.
        host.pass(100);
        DialogFragment prompt = (DialogFragment) mall.getSupportFragmentManager().findFragmentByTag("pointsInvite");
        prompt.requireView().findViewById(R.id.invite_share).performClick();
        host.pass(100);
        // Still one exchange request: the gem pack was never ordered, and only the share screen
        // opened.
        assertEquals(1, host.server.received("commission/exchange-goods").size());
        assertEquals("FacebookActivity", host.topScreen());
    }

    @Test
    public void theLandscapeMallTakesItsPointsFromTheServerAndPagesDetailAndFriends() throws Exception {
        // The landscape qualifier is set before mall() starts anything, so the activities pick the
        // landscape resources.
        RuntimeEnvironment.setQualifiers("+land");
        PointsMallActivity mall = mall(PointsMallActivity.class);
        // Twenty friends at 10 points each make the 200 that the score must show after the pull.
        for (int i = 0; i < 20; i++) {
            new Friend(host).bind(mall.inviteCode);
        }
        pull(mall.recyclerView);
        assertTrue(host.waitFor(() -> "200".equals(mall.scoreView.getText().toString()), WAIT));
        row(mall.recyclerView, "Gold x100").findViewById(R.id.shop_buy).performClick();
        // 200 minus 10 for the gold leaves 190, and with enough points no invite prompt appears.
        assertTrue(host.waitFor(() -> "190".equals(mall.scoreView.getText().toString()), WAIT));
        assertNull(mall.getSupportFragmentManager().findFragmentByTag("pointsInvite"));

        // 21 entries: a page of 20, then the last one when the user reaches the end of the list.
        mall.findViewById(R.id.pontsmall_detail).performClick();
        PointsDetailActivity detail = host.open(PointsDetailActivity.class).get();
        // The first score-list page holds 20 entries, and the exchange just made is among them.
        assertTrue(host.waitFor(() -> rows(detail, R.id.points_detail_list) == 20, WAIT));
        assertNotNull(row(detail.recyclerView, "Exchanged 1 x Gold x100"));
        // Calling the idle scroll state directly acts as the user stopping at the end of the list,
        // which asks for page 2.
        detail.recyclerView.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        assertTrue(host.waitFor(() -> rows(detail, R.id.points_detail_list) == 21, WAIT));
        // Request index 1 is the second score-list call, the one for page 2.
        assertEquals(2, host.server.received("commission/score-list").get(1).get("page").getAsInt());
        // After a refresh, scrolling to the end of the list loads page 2 again.
        pull(detail.recyclerView);
        // The pull reloads page 1, so the count falls back to 20.
        assertTrue(host.waitFor(() -> rows(detail, R.id.points_detail_list) == 20, WAIT));
        // Scrolling to row 19, the last one loaded, is what lets the next idle state load more.
        detail.recyclerView.scrollToPosition(19);
        host.pass(100);
        detail.recyclerView.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        assertTrue(host.waitFor(() -> rows(detail, R.id.points_detail_list) == 21, WAIT));
        // Index 3 is the fourth score-list request: page 1, page 2, the refreshed page 1, then
        // page 2 again.
        assertEquals(2, host.server.received("commission/score-list").get(3).get("page").getAsInt());
        // A result before any share was started is no share's.
        detail.onActivityResult(1, Activity.RESULT_CANCELED, null);

        mall.findViewById(R.id.points).performClick();
        PointsInviterDetailActivity friends = host.open(PointsInviterDetailActivity.class).get();
        assertTrue(host.waitFor(() -> rows(friends, R.id.points_detail_list) == 20, WAIT));
        friends.onActivityResult(1, Activity.RESULT_CANCELED, null);
        // The user's info without its rules page keeps the one shown before.
        String rules = mall.noticeUrl;
        // An empty JsonObject tagged getInfo plays a successful reply that lacks the rules link.
        mall.onSuccueesData(200, "", new JsonObject(), "getInfo");
        assertEquals(rules, mall.noticeUrl);
    }

    @Test
    public void thePortraitDetailTabsPageScoresAndFriends() throws Exception {
        PointsMallProtActivity mall = mall(PointsMallProtActivity.class);
        new Friend(host).bind(mall.selfCode);
        pull(mall.recyclerList);
        // friendCount reaching 1 shows that the pull has taken in the friend's bind.
        assertTrue(host.waitFor(() -> mall.friendCount == 1, WAIT));
        mall.findViewById(R.id.pontsmall_detail).performClick();
        PointsPortDetailActivity detail = host.open(PointsPortDetailActivity.class).get();
        host.pass(100);
        // Opening the detail screen makes exactly one score-list request by itself.
        assertTrue(host.waitFor(() -> host.server.received("commission/score-list").size() == 1, WAIT));
        detail.findViewById(R.id.point_friend).performClick();
        host.pass(100);
        assertTrue(host.waitFor(() -> host.server.received("commission/friend-list").size() == 1, WAIT));
        // The friend tab's list lives in its fragment's view, so it is read from there once the
        // tab is shown.
        RecyclerView list = detail.friendFragment.requireView().findViewById(R.id.points_detail_list);
        assertTrue(host.waitFor(() -> list.getAdapter().getItemCount() == 1, WAIT));
        // A page that comes without its list leaves an empty list.
        assertTrue(host.waitFor(() -> detail.friendFragment.adapter.getFriends().size() == 1
                && detail.detailFragment.adapter.getItems().size() == 1, WAIT));
        // New beans, whose lists were never set, are passed as successful replies; both adapters
        // must end up empty rather than keep the earlier row.
        detail.friendFragment.onSuccueesData(200, "", new PointsInviterDetailBean(), "friendList");
        detail.detailFragment.onSuccueesData(200, "", new PointsDetailBean(), "scoreList");
        assertTrue(detail.friendFragment.adapter.getFriends().isEmpty());
        assertTrue(detail.detailFragment.adapter.getItems().isEmpty());
        pull(list);
        // The pull on the friend list sends a second friend-list request.
        assertTrue(host.waitFor(() -> host.server.received("commission/friend-list").size() == 2, WAIT));

        // The user's info without its rules page keeps the one shown before.
        String rules = mall.noticeUrl;
        mall.onSuccueesData(200, "", new JsonObject(), "getInfo");
        assertEquals(rules, mall.noticeUrl);
    }

    @Test
    public void anInviteCodeIsBoundOnceGivenAndAnEmptyOneIsRefused() throws Exception {
        PointsMallProtActivity mall = mall(PointsMallProtActivity.class);
        // The bind-code entry shows while the user has not bound a code.
        assertEquals(View.VISIBLE, mall.bindCodeText.getVisibility());
        mall.bindCodeText.performClick();
        InviteDialogActivity dialog = host.open(InviteDialogActivity.class).get();
        dialog.findViewById(R.id.tv_submit).performClick();
        host.pass(100);
        // Submitting with the code field empty sends nothing to the server.
        assertTrue(host.server.received("commission/bind-code").isEmpty());

        String code = new Friend(host).code();
        ((EditText) dialog.findViewById(R.id.dialog_invitecode)).setText(code);
        dialog.findViewById(R.id.tv_submit).performClick();
        // With a real code in the field, the dialog posts it and then finishes itself.
        assertTrue(host.waitFor(dialog::isFinishing, WAIT));
        assertEquals(code, host.server.received("commission/bind-code").get(0).get("code").getAsString());
        assertEquals(5000, shadowOf(dialog).getResultCode());
        // The mall is handed request 5001 with the dialog's result 5000 by hand; after that the
        // bind entry is gone.
        mall.onActivityResult(5001, 5000, null);
        assertEquals(View.GONE, mall.bindCodeText.getVisibility());
    }

    @Test
    public void theTipsGuideShowsOnTheFirstVisitOnly() throws Exception {
        tipsShowOnce(PointsMallProtActivity.class);
    }

    @Test
    public void theLandscapeTipsGuideShowsOnTheFirstVisitOnly() throws Exception {
        RuntimeEnvironment.setQualifiers("+land");
        tipsShowOnce(PointsMallActivity.class);
    }

    /** The guide's first tip, then its last one, each tapped away; the next visit has none. */
    private <T extends Activity> void tipsShowOnce(Class<T> type) throws Exception {
        T mall = mall(type);
        // The wait gives the guide time to add its first tip view to the decor view.
        host.pass(600);
        ViewGroup decor = (ViewGroup) mall.getWindow().getDecorView();
        // The guide points first at open_show_btm, moves to open_close_tip after one tap, and a
        // second tap removes it.
        assertEquals(R.id.open_show_btm, tip(decor).getId());
        tip(decor).performClick();
        host.pass(600);
        assertEquals(R.id.open_close_tip, tip(decor).getId());
        tip(decor).performClick();
        assertNull(tip(decor));

        mall.finish();
        // The second visit opens the same activity type again from the float ball; once the guide
        // has been seen, no tip view appears even after the same wait.
        SPGameSdk.GAME_SDK.floatTabBall.leftTab.findViewById(R.id.open_left_score).performClick();
        T again = host.open(type).get();
        host.pass(600);
        assertNull(tip((ViewGroup) again.getWindow().getDecorView()));
    }

    private static View tip(ViewGroup decor) {
        // Only direct children of the decor view are checked; the first ShowTipsView found is
        // returned, or null if there is none.
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof ShowTipsView) {
                return decor.getChildAt(i);
            }
        }
        return null;
    }
}

/*
 * Robolectric tests that start a GameHost and log in as a guest. They advance the host's clock
 * with pass, then drive the float ball with synthetic touch events. They check its margins, which
 * panels are visible and which screen is on top. The server's float entries decide whether the SDK
 * builds a tabbed FloatTabView or a plain FloatWindow. Each test builds its own host, and the
 * shared @After stops it.
 */
package app.floatwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.baoz.gptw.GameHost;
import com.zaldenia.sdk.R;
import com.zaldenia.sdk.SPGameSdk;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The float ball that login puts over the game: drag, tuck, tabs, rotation (its leaving on logout: UserCenterTest). */
@RunWith(RobolectricTestRunner.class)
public class FloatBallTest {

    /**
     * Every test must assign this, because stop calls it without a check.
     */
    private GameHost host;

    @After
    public void stop() {
        host.stop();
    }

    /**
     * Down time and event time are both now, and the meta state is 0. The event is sent straight
     * to the view rather than through the window, then recycled. Tests rely only on the difference
     * between successive positions.
     */
    static void touch(View v, int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /**
     * The ball's position is kept in its left and top margins, so reading them gives where it
     * sits.
     */
    static ViewGroup.MarginLayoutParams at(View v) {
        return (ViewGroup.MarginLayoutParams) v.getLayoutParams();
    }

    @Test
    public void theBallDragsTucksOpensItsTabsAndTurnsWithTheScreen() throws Exception {
        // pass(500) advances the host's clock so that the ball shown after login is built before
        // it is inspected.
        host = new GameHost().start(true);
        host.loginAsGuest();
        host.pass(500);
        FloatTabView ball = SPGameSdk.GAME_SDK.floatTabBall;
        ViewGroup content = host.game().findViewById(android.R.id.content);
        // The tab ball hangs its container on the game activity's content view, not in a separate
        // window.
        assertSame(content, ball.tabContainer.getParent());
        View icon = ball.floatIcon;

        // Left alone it tucks half off its edge, then a drag moves it with the finger.
        host.pass(2100);
        // After 2100 ms idle the ball has tucked, and a negative left margin shows part of it is
        // past the left edge.
        int left = at(icon).leftMargin;
        int top = at(icon).topMargin;
        assertTrue(left < 0);
        touch(icon, MotionEvent.ACTION_DOWN, left + 10, top + 10);
        touch(icon, MotionEvent.ACTION_MOVE, left + 110, top - 90);
        // A move 100 to the right and 100 up from the down point changes the margins by exactly
        // that finger delta.
        assertEquals(left + 100, at(icon).leftMargin);
        assertEquals(top - 100, at(icon).topMargin);
        touch(icon, MotionEvent.ACTION_UP, left + 110, top - 90);

        // A tap opens the tabs, which close again two seconds later.
        host.pass(600);
        touch(icon, MotionEvent.ACTION_DOWN, 30, top);
        touch(icon, MotionEvent.ACTION_UP, 30, top);
        // Which tab opens depends on the edge the ball rests on, so the test takes whichever one
        // is visible.
        View tab = ball.leftTab.getVisibility() == View.VISIBLE ? ball.leftTab : ball.rightTab;
        assertEquals(View.VISIBLE, tab.getVisibility());
        assertEquals(View.GONE, icon.getVisibility());
        boolean onLeft = tab == ball.leftTab;
        // In portrait the score entry opens PointsMallProtActivity. After the turn to landscape
        // the same entry opens PointsMallActivity.
        tab.findViewById(onLeft ? R.id.open_left_score : R.id.open_right_score).performClick();
        assertEquals("PointsMallProtActivity", host.topScreen());
        tab.findViewById(onLeft ? R.id.open_left_user : R.id.open_right_user).performClick();
        assertEquals("UserActivity", host.topScreen());
        // With the server's default entries the notice entry stays hidden. The second test turns
        // it on.
        assertEquals(View.GONE, tab.findViewById(onLeft ? R.id.open_left_notice : R.id.open_right_notice).getVisibility());
        // 1500 ms after the tap the tabs are still open. Another 600 ms, 2100 in all, passes the
        // two-second close.
        host.pass(1500); // past the tuck that the drag's release set off
        assertEquals(View.VISIBLE, tab.getVisibility());
        host.pass(600);
        assertEquals(View.GONE, tab.getVisibility());
        assertEquals(View.VISIBLE, icon.getVisibility());

        // A drag straight down moves the ball and opens no tab.
        int y = at(icon).topMargin;
        touch(icon, MotionEvent.ACTION_DOWN, 30, y);
        touch(icon, MotionEvent.ACTION_MOVE, 30, y + 50);
        touch(icon, MotionEvent.ACTION_UP, 30, y + 50);
        // A purely vertical 50 px move shifts only the top margin, and its release is not taken as
        // a tap.
        assertEquals(y + 50, at(icon).topMargin);
        assertEquals(View.VISIBLE, icon.getVisibility());
        assertEquals(View.GONE, ball.leftTab.getVisibility());
        assertEquals(View.GONE, ball.rightTab.getVisibility());

        // Turned to landscape, the ball is built anew and its score tab opens the landscape mall.
        RuntimeEnvironment.setQualifiers("+land");
        // The new configuration is handed to the game activity, and the SDK then replaces
        // floatTabBall with a newly built ball.
        host.game().onConfigurationChanged(host.game().getResources().getConfiguration());
        FloatTabView turned = SPGameSdk.GAME_SDK.floatTabBall;
        assertNotSame(ball, turned);
        // The old container is removed from the content view, so two balls never stack.
        assertNull(ball.tabContainer.getParent());
        assertSame(content, turned.tabContainer.getParent());
        // The new ball's score entry is clicked without opening its tab first, because
        // performClick works on a hidden view.
        turned.leftTab.findViewById(R.id.open_left_score).performClick();
        assertEquals("PointsMallActivity", host.topScreen());
    }

    @Test
    public void theNoticeTabOpensTheActivityNoticePage() throws Exception {
        host = new GameHost();
        // Both float entries are switched on before start, so the login that follows builds a ball
        // with the notice dot showing.
        host.server.setFloatEntries(true, true);
        host.start(true).loginAsGuest();
        host.pass(500);
        FloatTabView ball = SPGameSdk.GAME_SDK.floatTabBall;
        assertEquals(View.VISIBLE, ball.leftNoticeDot.getVisibility());
        ball.leftTab.findViewById(R.id.open_left_notice).performClick();
        // Peeking reads the started intent without consuming it, so its extras can be checked
        // after the screen is up.
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals("WebActivity", host.topScreen());
        // The page url is the server base plus "page/activity?id=notice", carried as "url" inside
        // the Bundle extra named "bundle".
        assertEquals(host.server.url() + "page/activity?id=notice", page.getBundleExtra("bundle").getString("url"));
        // Opening the notice page clears the dot.
        assertEquals(View.GONE, ball.leftNoticeDot.getVisibility());

        // Built in a RelativeLayout, the ball lays out and drags too.
        RelativeLayout box = new RelativeLayout(host.game());
        ((ViewGroup) host.game().findViewById(android.R.id.content)).addView(box);
        // A ball built into a caller-given RelativeLayout must still keep its position in margins,
        // or the cast in at would fail.
        View icon = new FloatTabView.Builder(host.game(), box).build().floatIcon;
        host.pass(100);
        touch(icon, MotionEvent.ACTION_DOWN, 10, 410);
        touch(icon, MotionEvent.ACTION_MOVE, 110, 310);
        // A move of +100 gives a left margin of 100, so the ball in this new container starts at
        // left margin 0.
        assertEquals(100, at(icon).leftMargin);
    }

    @Test
    public void withNeitherPointsNorNoticeThePlainBallOpensTheUserCentre() throws Exception {
        host = new GameHost();
        host.server.setFloatEntries(false, false);
        host.start(true).loginAsGuest();
        host.pass(500);
        // With both entries off, the SDK sets floatBall, a FloatWindow whose tip view sits on the
        // content view.
        FloatWindow ball = SPGameSdk.GAME_SDK.floatBall;
        assertSame(host.game().findViewById(android.R.id.content), ball.tipView.getParent());
        View icon = ball.tipView.findViewById(R.id.float_icon);
        int top = at(icon).topMargin;
        touch(icon, MotionEvent.ACTION_DOWN, 20, top + 10);
        touch(icon, MotionEvent.ACTION_MOVE, 120, top - 90);
        // A move 100 up from the down point lowers the top margin by 100, the same as on the tab
        // ball.
        assertEquals(top - 100, at(icon).topMargin);
        touch(icon, MotionEvent.ACTION_UP, 120, top - 90);
        host.pass(600);
        touch(icon, MotionEvent.ACTION_DOWN, 30, top);
        touch(icon, MotionEvent.ACTION_UP, 30, top);
        View panel = ball.leftOpenView.getVisibility() == View.VISIBLE ? ball.leftOpenView : ball.rightOpenView;
        assertEquals(View.VISIBLE, panel.getVisibility());
        // Release at t, then 600 ms before the tap and 1500 after it. The panel stays open even
        // though the release's hiding timer is past.
        host.pass(1500); // past the hiding that the drag's release set off
        assertEquals(View.VISIBLE, panel.getVisibility());
        // The whole panel is one click target, and it opens the user centre.
        panel.performClick();
        assertEquals("UserActivity", host.topScreen());

        // Once the panel has closed, a drag straight down moves the ball and opens no panel.
        host.pass(600);
        int y = at(icon).topMargin;
        touch(icon, MotionEvent.ACTION_DOWN, 30, y);
        touch(icon, MotionEvent.ACTION_MOVE, 30, y + 50);
        touch(icon, MotionEvent.ACTION_UP, 30, y + 50);
        assertEquals(View.VISIBLE, icon.getVisibility());
        assertEquals(View.GONE, ball.leftOpenView.getVisibility());
        assertEquals(View.GONE, ball.rightOpenView.getVisibility());

        // A ball given its own tip view, in a RelativeLayout, lays out and drags too.
        RelativeLayout box = new RelativeLayout(host.game());
        ((ViewGroup) host.game().findViewById(android.R.id.content)).addView(box);
        // Even with a caller-supplied tip view, the icon is looked up by float_icon after build. A
        // drag of +100 from a start of 0 then gives a left margin of 100.
        View other = new FloatWindow.Builder(host.game(), box).setTipView(new View(host.game())).build().tipView.findViewById(R.id.float_icon);
        host.pass(100);
        touch(other, MotionEvent.ACTION_DOWN, 10, 410);
        touch(other, MotionEvent.ACTION_MOVE, 110, 310);
        assertEquals(100, at(other).leftMargin);
    }
}

/*
 * Feeds Firebase messages and tokens straight into the SDK's messaging service and checks what
 * follows. A push is posted as a notification that opens the user screen and is stored; the
 * message history then lists only this app's records, newest first. A new token is saved locally,
 * posted with the user's uuid to init/set-token and recorded against that uuid, so only a changed
 * token is sent again. Both tests log in as a guest first, so a user uuid exists.
 */
package com.baoz.gptw;

import static com.baoz.gptw.Screens.tap;
import static com.baoz.gptw.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;
import com.zaldenia.sdk.GameFirebaseMessagingService;
import com.zaldenia.sdk.R;
import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.common.manager.ConfigManager;
import com.zaldenia.sdk.model.user.MessageHistory;
import com.zaldenia.sdk.model.user.UserActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

import app.sdk.core.common.data.entity.NotificationRecord;

/** Push messages: shown, stored and listed; the push token saved and sent to the game server. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Assigned by every test first so the teardown can stop its server.
     */
    private GameHost host;

    @After
    public void stopServer() {
        host.stop();
    }

    /**
     * Builds a push whose notification title and body travel in the data map as gcm.n keys;
     * openType is set to "user" in these tests, and the notification then opens UserActivity.
     */
    private static RemoteMessage push(String title, String body, String openType) {
        return new RemoteMessage.Builder("game@fcm.googleapis.com")
                .addData("gcm.n.e", "1").addData("gcm.n.title", title).addData("gcm.n.body", body)
                .addData("openType", openType).build();
    }

    @Test
    public void pushesAreShownForTheirScreenStoredAndListedNewestFirstInTheMessageHistory() throws Exception {
        host = Screens.started();
        Screens.guestPlaying(host);
        String appId = ConfigManager.CONFIG_MANAGER.getSdkParam().getmAppID();
        // A record with a different app id is in the same table; the history must leave it out.
        SPGameSdk.GAME_SDK.getDb().messageDao().insert(record("other game", appId + "-other")); // another game's, on this phone
        GameFirebaseMessagingService service = Robolectric.setupService(GameFirebaseMessagingService.class);
        // Times taken before and after bracket the pushes, so the shown minute matches one of them
        // even if the clock rolls over between them.
        String before = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
        service.onMessageReceived(push("Last week", "Old news", "user"));
        service.onMessageReceived(push("Double gold", "This weekend only", "user"));
        String after = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());

        Context app = RuntimeEnvironment.getApplication();
        // The latest notification posted under id 1000 carries the second push's title.
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1000);
        assertEquals("Double gold", shadowOf(shown).getContentTitle().toString());
        assertEquals(UserActivity.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

        host.call("logout");
        tap(host.open(UserActivity.class).get(), R.id.open_message);
        Activity history = host.open(MessageHistory.class).get();
        RecyclerView list = history.findViewById(R.id.message_list);
        until(host, () -> list.getChildCount() > 0);
        // Two rows: this app's two pushes, without the other app's record.
        assertEquals(2, list.getChildCount());
        // Row 1 is the older push. findViewById on the list returns the first match, which is the
        // top row, so the newest push is listed first.
        assertEquals("Last week", ((TextView) list.getChildAt(1).findViewById(R.id.message_title)).getText().toString());
        assertEquals("Double gold", ((TextView) list.findViewById(R.id.message_title)).getText().toString());
        assertEquals("This weekend only", ((TextView) list.findViewById(R.id.message_body)).getText().toString());
        String time = ((TextView) list.findViewById(R.id.message_time)).getText().toString();
        assertTrue(time, time.equals(before) || time.equals(after));
    }

    /**
     * Only the app id matters here; title, body and time are fixed values.
     */
    private static NotificationRecord record(String title, String appId) {
        NotificationRecord r = new NotificationRecord();
        r.setTitle(title);
        r.setBody("body");
        r.setTime("2026-01-01 10:00");
        r.setAppId(appId);
        return r;
    }

    /**
     * The first token is saved, posted with the user uuid and stored against that uuid. The same
     * token again sends nothing, and a new token sends a second post.
     */
    @Test
    public void aNewPushTokenIsSavedAndSentOnceForTheLoggedInUser() throws Exception {
        host = Screens.started();
        Screens.guestPlaying(host);
        GameFirebaseMessagingService service = Robolectric.setupService(GameFirebaseMessagingService.class);
        service.onNewToken("push-token-1");
        until(host, () -> host.server.received("init/set-token").size() == 1);
        Context app = RuntimeEnvironment.getApplication();
        assertEquals("push-token-1", SPGameSdk.GAME_SDK.getTokenLogic().getFcmToken(app));
        assertEquals("push-token-1", host.server.received("init/set-token").get(0).get("firebase_token").getAsString());
        assertEquals(SPGameSdk.GAME_SDK.getTokenLogic().getUserUuid(app),
                host.server.received("init/set-token").get(0).get("uuid").getAsString());
        // Waits for the token stored under the user uuid as key, which is what later calls compare
        // against.
        until(host, () -> "push-token-1".equals(SPGameSdk.GAME_SDK.getTokenLogic()
                .getValue(app, SPGameSdk.GAME_SDK.getTokenLogic().getUserUuid(app))));
        service.onNewToken("push-token-1");
        service.onNewToken("push-token-2");
        // A count of two after both calls shows the repeated push-token-1 was not sent again.
        until(host, () -> host.server.received("init/set-token").size() == 2);
        assertEquals("push-token-2", host.server.received("init/set-token").get(1).get("firebase_token").getAsString());
    }
}

/*
 * Drives the SDK's notice dialog, its in-app web page with the JavaScript bridge, the
 * blocked-device dialog and the forced-update flow under Robolectric, against a local GameHost
 * server. Each test builds its own host, starts it and, where the flow needs a player, logs in as
 * a guest. It then walks the screens by opening the top activity and tapping its views. Results
 * are read from the server's received requests, the Robolectric shadows of the WebView and
 * activities, and files the SDK writes. The shared host field exists only so the @After method can
 * stop whatever server the test started.
 */
package com.baoz.gptw;

import static com.baoz.gptw.Screens.tap;
import static com.baoz.gptw.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zaldenia.sdk.R;
import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.bean.InitBean;
import com.zaldenia.sdk.common.util.IntentTool;
import com.zaldenia.sdk.model.dialog.ForbidDialog;
import com.zaldenia.sdk.model.dialog.NoticeDialog;
import com.zaldenia.sdk.model.update.UpdateActivity;
import com.zaldenia.sdk.model.update.UpdateDownloadActivity;
import com.zaldenia.sdk.model.user.WebActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity;

/** The notice, the in-app web page and its bridge, the blocked device and the forced update. */
@RunWith(RobolectricTestRunner.class)
public class NoticeWebUpdateTest {

    /**
     * Assigned by every test as its first step so the teardown can stop that test's server.
     */
    private GameHost host;

    @After
    public void stopServer() {
        host.stop();
    }

    /**
     * Reads the last URL handed to loadUrl through the Robolectric shadow. This covers page loads
     * and "javascript:" calls sent through loadUrl; scripts run with evaluateJavascript are read
     * separately through getLastEvaluatedJavascript.
     */
    private static String lastPageCall(WebView web) {
        return shadowOf(web).getLastLoadedUrl();
    }

    /**
     * After a guest login the notice dialog is on top and loads the notice URL from the init data.
     * Its open-web button replaces it with WebActivity. The test then uses the page's bridge in
     * order: getInfo, checkNet, link routing, photo picking and finally onSuccess.
     */
    @Test
    public void theNoticeShowsAfterLoginAndItsWebPageAnswersThePagesCalls() throws Exception {
        host = Screens.started("Summer event");
        Screens.guestPlaying(host);
        assertEquals("NoticeDialog", host.topScreen());
        Activity notice = host.open(NoticeDialog.class).get();
        InitBean init = SPGameSdk.GAME_SDK.getInitBean();
        // The dialog's content view is a WebView, so its last load must equal the notice URL that
        // the server's init answer carried.
        assertEquals(init.getNotice_url(), lastPageCall(notice.findViewById(R.id.dialog_content)));
        assertTrue(init.getNotice_url().startsWith(host.server.url() + "page/notice"));
        tap(notice, R.id.open_web);
        assertTrue(notice.isFinishing());

        WebActivity page = host.open(WebActivity.class).get();
        WebView web = page.findViewById(R.id.web);
        assertEquals("Summer event", ((TextView) page.findViewById(R.id.title)).getText().toString());
        // The title is form-encoded into the query, so "Summer event" becomes "Summer+event", and
        // part=activity follows it.
        assertEquals(host.server.url() + "page/notice?title=Summer+event&part=activity", lastPageCall(web));
        // An identity check: the activity registers itself under the name androidUtils, so the
        // page's JavaScript calls land on the activity's own methods such as getInfo and checkNet.
        assertTrue(shadowOf(web).getJavascriptInterface("androidUtils") == page);

        Context app = RuntimeEnvironment.getApplication();
        JsonObject info = JsonParser.parseString(page.getInfo()).getAsJsonObject();
        assertEquals(SPGameSdk.GAME_SDK.getTokenLogic().getUserUuid(app), info.get("uuid").getAsString());

        page.checkNet(host.server.url() + "user/policy"); // JSON reaches the page as its value, other text as a string
        // checkNet answers later through evaluateJavascript, so the test polls until a script has
        // run before matching it.
        until(host, () -> shadowOf(web).getLastEvaluatedJavascript() != null);
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().matches("netback\\(\\{.*\\}\\)"));
        page.checkNet(host.server.url() + "download/update.apk");
        // The APK body is plain text, so it comes back as a quoted JavaScript string; waiting for
        // the netback(" prefix tells this answer apart from the earlier netback({ one.
        until(host, () -> shadowOf(web).getLastEvaluatedJavascript().startsWith("netback(\""));
        // Removes the netback( ) wrapper; what is left is a JSON string literal, which Gson
        // unquotes for the prefix check.
        String text = shadowOf(web).getLastEvaluatedJavascript().replaceAll("^netback\\((.*)\\)$", "$1");
        assertTrue(JsonParser.parseString(text).getAsString().startsWith("Update package served by"));
        // the bridge serves the page's own site; another site opens outside
        assertFalse(page.webViewClient.shouldOverrideUrlLoading(web, host.server.url() + "page/points"));
        assertTrue(page.webViewClient.shouldOverrideUrlLoading(web, "https://elsewhere.example/x"));
        // A link the page may not open itself is passed to another activity with the URL as the
        // intent data.
        assertEquals("https://elsewhere.example/x", shadowOf(page).getNextStartedActivity().getDataString());

        // openPic starts the photo picker for a result; Robolectric launches nothing on its own,
        // so the test builds the picker from that intent and drives it.
        page.openPic();
        Intent pick = shadowOf(page).getNextStartedActivityForResult().intent;
        Activity picker = Robolectric.buildActivity(BGAPhotoPickerActivity.class, pick).setup().get();
        // A real 6 by 3 PNG in the cache dir gives the round trip a picture whose size can be
        // checked at the end.
        File photo = new File(app.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(6, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The picker in turn asks the system for an image; answering with the file's URI makes it
        // finish with its own result.
        Intent system = shadowOf(picker).getNextStartedActivityForResult().intent;
        shadowOf(picker).receiveResult(system, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertTrue(picker.isFinishing());
        // Hands the picker's result code and intent back to the page, as if the picker had
        // returned to it.
        shadowOf(page).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        until(host, () -> lastPageCall(web).startsWith("javascript:image("));
        // Keeps only the quoted argument of javascript:image("...") and removes the escaped line
        // breaks (a backslash and an n) so Base64 can decode it.
        String sent = lastPageCall(web).replaceAll("^javascript:image\\(\"(.*)\"\\)$", "$1").replace("\\n", "");
        byte[] image = Base64.decode(sent, Base64.DEFAULT);
        Bitmap got = BitmapFactory.decodeByteArray(image, 0, image.length); // the photo, as the SDK encodes it
        // A 6 by 3 result shows the page received the same picture that was written, at its full
        // size.
        assertEquals(6, got.getWidth());
        assertEquals(3, got.getHeight());

        // onSuccess ends the page: the activity finishes.
        page.onSuccess("done");
        assertTrue(page.isFinishing());
    }

    /**
     * Each step is a notice URL suffix and the screen expected after openNotice. The second "a"
     * expects no screen because that URL was shown already; "b" is new and shows again. Closing
     * the dialog empties the stored URL, so each step writes its URL back into the init data
     * first.
     */
    @Test
    public void aNoticeUrlIsShownOnceAndANewOneAgain() throws Exception {
        host = Screens.started();
        Screens.guestPlaying(host);
        Context app = RuntimeEnvironment.getApplication();
        for (String[] step : new String[][]{{"a", "NoticeDialog"}, {"a", null}, {"b", "NoticeDialog"}}) {
            InitBean init = SPGameSdk.GAME_SDK.getTokenLogic().getInitBean(app);
            init.setNotice_url(host.server.url() + "page/notice?title=" + step[0]);
            SPGameSdk.GAME_SDK.getTokenLogic().saveInitBean(init, app);
            host.topScreen();
            SPGameSdk.GAME_SDK.openNotice(host.game());
            if (step[1] == null) {
                // peek leaves the queue unchanged; null means openNotice started no activity for a
                // URL that was shown before.
                assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
            } else {
                tap(host.open(NoticeDialog.class).get(), R.id.open_close);
                // Closing the notice stores an empty string, not null, as the notice URL.
                assertEquals("", SPGameSdk.GAME_SDK.getTokenLogic().getInitBean(app).getNotice_url());
            }
        }
    }

    /**
     * With the server marking the device forbidden, init never reports success and the forbid
     * dialog opens instead. A full back press, both key down and key up, must not finish it.
     */
    @Test
    public void aBlockedDeviceGetsAScreenThatBackDoesNotClose() throws Exception {
        host = new GameHost();
        host.server.setForbidden(true);
        host.start(true);
        until(host, () -> "ForbidDialog".equals(host.topScreen()));
        assertFalse(host.callbacks().contains("successInit"));
        Activity forbid = host.open(ForbidDialog.class).get();
        forbid.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        forbid.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(forbid.isFinishing());
    }

    /**
     * With a forced update the prompt replaces init success. Its update button opens the download
     * screen, which fetches the server's package and starts the installer once the file is
     * complete.
     */
    @Test
    public void aForcedUpdateDownloadsTheServersPackageAndHandsItToTheInstaller() throws Exception {
        host = new GameHost();
        host.server.setForceUpdate(true);
        host.start(true);
        until(host, () -> "UpdateActivity".equals(host.topScreen()));
        assertFalse(host.callbacks().contains("successInit"));
        Activity prompt = host.open(UpdateActivity.class).get();
        tap(prompt, R.id.sp_btn_update_now);
        assertTrue(prompt.isFinishing());
        Activity download = host.open(UpdateDownloadActivity.class).get();
        AtomicReference<Intent> install = new AtomicReference<>();
        // Each poll takes one intent off the shadow's queue, so intents that are not ACTION_VIEW
        // are passed over and dropped until the installer intent appears.
        until(host, () -> {
            Intent next = shadowOf(download).getNextStartedActivity();
            if (next != null && Intent.ACTION_VIEW.equals(next.getAction())) {
                install.set(next);
            }
            return install.get() != null;
        });
        // The installer gets the APK MIME type and a content URI from the SDK's FileProvider
        // authority rather than a file URI.
        assertEquals("application/vnd.android.package-archive", install.get().getType());
        assertEquals("com.zaldenia.sdk.fileprovider", install.get().getData().getAuthority());
        // The progress bar is at 100 by the time the installer starts, so the hand-off happens
        // only after the whole download.
        assertEquals(100, ((ProgressBar) download.findViewById(R.id.sp_prog_download)).getProgress());
        assertEquals("update.apk", install.get().getData().getLastPathSegment());
        // The package is saved under the app's external "download" directory with the file name
        // from the server's URL.
        File apk = new File(download.getExternalFilesDir("download"), "update.apk");
        assertTrue(new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8)
                .startsWith("Update package served by the game server stand-in"));
        IntentTool.openApkFile(download, apk.getPath()); // the same package through the installer's own action
        // openApkFile also goes through the same FileProvider authority.
        assertEquals("com.zaldenia.sdk.fileprovider", shadowOf(download).getNextStartedActivity().getData().getAuthority());
    }
}

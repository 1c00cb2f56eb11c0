/*
 * One shared OkHttpClient and a single current Call, both guarded by the two synchronized methods.
 * download always cancels the previous call before it enqueues a new one. The OkHttp callback
 * streams the body to disk and computes percent progress as it goes. Every error path runs through
 * failed, which deletes the file and decides whether to report.
 */
package sdk.core.lib.common.download;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import app.sdk.util.SpLog;

import com.zaldenia.sdk.SPGameSdk;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads one file at a time into the app's folder dirName (external app files when mounted,
 * else internal files), named after the url's last path segment. The listener is called on
 * OkHttp's worker thread: progress in percent whenever it grows, then the file or a failure. A
 * cancelled download reports nothing and its partial file is deleted.
 */
public class DownloadManager {

    public interface DownloadListener {
        void onFailure();

        void onProgress(int progress);

        void onComplete(File file);
    }

    private static final DownloadManager INSTANCE = new DownloadManager();

    public static DownloadManager getInstance() {
        return INSTANCE;
    }

    private final OkHttpClient client = new OkHttpClient();
    /**
     * The newest call, or null after cancel. Only the synchronized methods touch it, so download
     * and cancel never race on it.
     */
    private Call call;

    public synchronized void download(String url, String dirName, final DownloadListener listener) {
        // Cancelling first marks the older call canceled, so its callback ends silently in failed
        // instead of reporting to the older listener.
        cancel();
        Context context = SPGameSdk.GAME_SDK.getApplication();
        // getExternalFilesDir returns null when shared storage is unavailable. The fallback
        // directory may not exist yet, and mkdirs creates it before writing.
        File dir = context.getExternalFilesDir(dirName);
        if (dir == null) {
            dir = new File(context.getFilesDir(), dirName);
        }
        String name = Uri.parse(url).getLastPathSegment();
        final File file = new File(dir, TextUtils.isEmpty(name) ? "download" : name);
        final Call current = client.newCall(new Request.Builder().url(url).build());
        // The callback closes over current rather than the field, so a later download replacing
        // call does not change which call this one checks.
        call = current;
        current.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                failed(c, e, file, listener);
            }

            @Override
            public void onResponse(Call c, Response response) {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful() || body == null) {
                        // A non-2xx status or a missing body is turned into an IOException so that
                        // the one catch below deletes the file and reports, the same way a network
                        // error does.
                        throw new IOException("HTTP " + response.code());
                    }
                    file.getParentFile().mkdirs();
                    // contentLength is -1 when the server sends no length. In that case total > 0
                    // is false, no progress is reported, and only onComplete follows.
                    long total = body.contentLength();
                    long done = 0;
                    int percent = -1;
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, n);
                            done += n;
                            // percent starts at -1, so the first chunk always reports. The
                            // multiplication is done in long so large files do not overflow int.
                            // For a total of 20000 bytes, reads reaching 8192, 16384 and 20000
                            // bytes report 40, 81 and 100.
                            if (total > 0 && (int) (done * 100 / total) > percent) {
                                percent = (int) (done * 100 / total);
                                listener.onProgress(percent);
                            }
                        }
                    }
                    // Called only after the try-with-resources block has closed both streams, so
                    // the file is fully flushed when the listener opens it.
                    listener.onComplete(file);
                } catch (IOException e) {
                    failed(c, e, file, listener);
                }
            }
        });
    }

    private void failed(Call c, IOException e, File file, DownloadListener listener) {
        // The file is deleted on every failure, cancelled or not, so a partial download never
        // stays in place under its final name.
        file.delete();
        if (c.isCanceled()) {
            return;
        }
        SpLog.logArgs("download failed", c.request().url(), e);
        listener.onFailure();
    }

    public synchronized void cancel() {
        if (call != null) {
            // A cancelled call ends either in onFailure or in a read that throws. Both reach
            // failed, where isCanceled is true, so nothing is reported.
            call.cancel();
            call = null;
        }
    }
}

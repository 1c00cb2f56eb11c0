/*
 * Each instance holds one url, its optional form params and a callback, and fires a single
 * enqueued call from execute. A static client and a main-looper Handler are shared by every
 * request. The worker thread reads the whole body as text, then hands it to the main thread.
 */
package sdk.core.lib.module.network;

import android.os.Handler;
import android.os.Looper;

import app.sdk.util.SpLog;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * One HTTP request for a page's text: GET without params, else a form POST of the params. The
 * body of a successful reply goes to the callback on the main thread; a failure is only logged.
 */
public class NetRequest {
    /**
     * Shared by every request so that connections and threads are pooled, not created for each
     * call.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final String url;
    private final Map<String, String> params;
    private final StringCallback callback;

    public NetRequest(String url, Map<String, String> params, StringCallback callback) {
        this.url = url;
        this.params = params;
        this.callback = callback;
    }

    public void execute() {
        Request.Builder request = new Request.Builder().url(url);
        // A null map means GET. An empty, non-null map still switches the request to a POST with
        // an empty form.
        if (params != null) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                form.add(param.getKey(), param.getValue());
            }
            request.post(form.build());
        }
        CLIENT.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Failures are only logged and the callback is never called, so a caller waiting
                // on it simply gets no answer.
                SpLog.logArgs("request failed", url, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful() || body == null) {
                        SpLog.logArgs("request failed", url, response.code());
                        return;
                    }
                    // The body is read on the worker thread, before the try block closes it,
                    // because a read after close would fail.
                    final String text = body.string();
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            // Runs on the main thread, so the callback may touch views directly.
                            callback.onResponse(text);
                        }
                    });
                }
            }
        });
    }
}

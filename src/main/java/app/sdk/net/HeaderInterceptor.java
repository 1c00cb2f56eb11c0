/*
 * OkHttp interceptor that rebuilds each outgoing request with extra headers taken from the SDK
 * configuration, sends it on, and reports failures to ErrorReporter. A status other than 200 is
 * reported with the response message and URL, but the response is still returned. An IOException
 * is reported and then rethrown, so OkHttp's normal failure handling still applies.
 */
package app.sdk.net;

import app.sdk.util.report.ErrorReporter;

import com.zaldenia.sdk.common.manager.ConfigManager;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 网络拦截，增加请求头
 */

public class HeaderInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = null;
        try {
            if (request != null) {
                RequestBody requestBody = request.body();
                Request.Builder builder = request.newBuilder();
                if (requestBody != null) {
                    if (requestBody.contentType() != null) {
                        builder.header("Content-Type", requestBody.contentType().toString());
                    }
                    builder.header("Content-Length", String.valueOf(requestBody.contentLength())).method(request.method(), requestBody);
                }
                // Unlike header above, addHeader appends, so any value already present under these
                // names stays alongside the new one.
                builder.addHeader("Accept-Encoding", "gzip");
                builder.addHeader("appId", ConfigManager.CONFIG_MANAGER.getSdkParam().getmAppID());
                builder.addHeader("gameId", ConfigManager.CONFIG_MANAGER.getSdkParam().getGameId());   //头部添加游戏ID
                builder.addHeader("Connection", "Keep-Alive");
                request = builder.build();
                response = chain.proceed(request);
                // Any status other than exactly 200 is reported, including other 2xx codes.
                if (response.code() != 200 && request != null && request.url() != null) {
                    ErrorReporter.getInstance().report(response.message(), request.url().url().toString());
                }
            }
        } catch (IOException e) {
            if (request != null && request.url() != null) {
                ErrorReporter.getInstance().report(e, request.url().url().toString());
            }
            throw e;
        }
        // Null when chain.request() was null, since nothing was sent.
        return response;
    }
}

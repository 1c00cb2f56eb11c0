/*
 * Each createJsonApi call builds a new Retrofit for the given base URL but reuses one
 * OkHttpClient, created lazily. All APIs therefore share its connection pool, its timeouts and the
 * headers HeaderInterceptor adds.
 */
package com.zaldenia.sdk.common.http;

import java.util.concurrent.TimeUnit;

import app.sdk.net.HeaderInterceptor;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Enum singleton that builds the Retrofit APIs: one OkHttp client carrying HeaderInterceptor,
 * Gson bodies and RxJava 1 Observables.
 */
public enum HttpClientTools {
    HTTP_CLIENT_TOOLS;

    private OkHttpClient client;

    /**
     * Synchronized so that two threads creating APIs at the same time don't build two clients.
     */
    private synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .writeTimeout(20, TimeUnit.SECONDS)
                    .addInterceptor(new HeaderInterceptor())
                    .build();
        }
        return client;
    }

    public <T> T createJsonApi(String baseUrl, Class<T> service) {
        // Retrofit rejects a base URL that doesn't end with "/", which is why
        // HttpConfig.getApiServerUrl appends one.
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(getClient())
                .addConverterFactory(GsonConverterFactory.create(HttpConfig.HttpConfig.getGson()))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(service);
    }
}

/*
 * The server address is read again from ConfigManager on every call, so the SDK settings must be
 * loaded before the first request. The Gson instance is created once and shared.
 */
package com.zaldenia.sdk.common.http;

import com.google.gson.Gson;
import com.zaldenia.sdk.common.manager.ConfigManager;

/**
 * Enum singleton: the API server address from the SDK settings (manifest meta-data "ApiServer",
 * read by ConfigManager.readConfig) and the Gson shared by requests and local stores.
 */
public enum HttpConfig {
    HttpConfig;

    private final Gson gson = new Gson();

    /**
     * Retrofit resolves the relative paths of the APIs against this base, so it ends with "/".
     */
    public String getApiServerUrl() {
        String url = ConfigManager.CONFIG_MANAGER.getSdkParam().getApiServer();
        // For example, "api" becomes "api/", while "api/" is returned unchanged.
        return url.endsWith("/") ? url : url + "/";
    }

    public Gson getGson() {
        return gson;
    }
}

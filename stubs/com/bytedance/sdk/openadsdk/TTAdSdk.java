/*
 * Stand-in for the TT/CSJ ad SDK entry point (com.bytedance.sdk.openadsdk.TTAdSdk), which no
 * registry here serves. It keeps the config it is initialised with and hands out one ad manager,
 * whose ads are the stand-in's own.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {
    private static TTAdManager adManager;

    /**
     * The context is ignored, whereas the SDK sets itself up with it.
     */
    public static TTAdManager init(Context context, TTAdConfig config) {
        adManager = new TTAdManager(config);
        return adManager;
    }

    /** Throws until init has run, as the SDK must be initialised first. */
    public static TTAdManager getAdManager() {
        if (adManager == null) {
            throw new IllegalStateException("TTAdSdk.init must be called first");
        }
        return adManager;
    }
}

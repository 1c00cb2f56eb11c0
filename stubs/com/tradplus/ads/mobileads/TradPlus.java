/*
 * Stand-in for Tradplus' SDK entry point (com.tradplus.ads.mobileads.TradPlus), which no registry
 * here serves. It keeps the app id it is initialised with; the ads are the stand-in's own.
 */
package com.tradplus.ads.mobileads;

import android.content.Context;
import android.util.Log;

public class TradPlus {
    private static final TradPlus INVOKER = new TradPlus();
    private String appId;

    public static TradPlus invoker() {
        return INVOKER;
    }

    public void initSDK(Context context, String appId) {
        this.appId = appId;
        Log.i("TradPlus", "initSDK appId=" + this.appId + " (stand-in)");
    }
}

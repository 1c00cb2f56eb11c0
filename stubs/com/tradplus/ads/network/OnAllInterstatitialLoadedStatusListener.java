/*
 * Stand-in for Tradplus' load-status callback
 * (com.tradplus.ads.network.OnAllInterstatitialLoadedStatusListener), which no registry here serves.
 */
package com.tradplus.ads.network;

public interface OnAllInterstatitialLoadedStatusListener {
    void onLoadStatus(boolean isLoadedSuccess, String resultMsg);
}

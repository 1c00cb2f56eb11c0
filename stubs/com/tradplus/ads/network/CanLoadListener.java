/*
 * Stand-in for Tradplus' config-ready callback (com.tradplus.ads.network.CanLoadListener), which
 * no registry here serves.
 */
package com.tradplus.ads.network;

public interface CanLoadListener {
    void canLoad();
}

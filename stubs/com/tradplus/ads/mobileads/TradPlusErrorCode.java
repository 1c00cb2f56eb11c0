/*
 * Stand-in for Tradplus' load error codes (com.tradplus.ads.mobileads.TradPlusErrorCode), which no
 * registry here serves.
 */
package com.tradplus.ads.mobileads;

public enum TradPlusErrorCode {
    NETWORK_NO_FILL
}

/*
 * Stand-in for Tradplus' load error codes (com.tradplus.ads.mobileads.TradPlusErrorCode), which no
 * registry here serves: the load-failed callback names it; the stand-in's loads don't fail.
 */
package com.tradplus.ads.mobileads;

public enum TradPlusErrorCode {
}

/*
 * Stand-in for IronSource's rewarded-video placement (com.ironsource.mediationsdk.model), which no
 * registry here serves. The stand-in SDK hands one to the listener when it rewards; nothing reads
 * its members, so it has none.
 */
package com.ironsource.mediationsdk.model;

public class Placement {
}

/*
 * Stand-in for IronSource's rewarded-video placement (com.ironsource.mediationsdk.model), which no
 * registry here serves. The stand-in SDK never rewards, so nothing creates one; the listener
 * signatures name it.
 */
package com.ironsource.mediationsdk.model;

public class Placement {
}

/*
 * Exactly one of the two callbacks reports the permission outcome, and neither carries any data.
 */
package com.zaldenia.sdk.model.listener;

/**
 * Result of SPGameSdk.requestPermissions.
 */
public interface IRequestPermissions {

    void grantedResult();

    void deniedResult();
}

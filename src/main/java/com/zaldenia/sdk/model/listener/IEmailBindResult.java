/*
 * Two no-argument callbacks, exactly one of which reports how a bind attempt ended.
 */
package com.zaldenia.sdk.model.listener;

/**
 * Result of binding an email from the user centre.
 */
public interface IEmailBindResult {

    void resultBindEmailSuccess();

    void resultBindEmailFail();
}

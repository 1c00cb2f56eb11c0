/*
 * Init outcome and pay outcome are separate pairs, so one listener receives both kinds of result.
 */
package com.zaldenia.sdk.model.listener;

/**
 * The game's init callbacks, also told the result of restored (re-delivered) purchases.
 */
public interface ISPGameListener {

    void successInit();

    void failInit();

    void paySuccess();

    void payFail();
}

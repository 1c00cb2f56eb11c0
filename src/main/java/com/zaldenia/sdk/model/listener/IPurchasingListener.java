/*
 * The first pair reports a normal purchase and the second pair reports a purchase that is
 * delivered again.
 */
package com.zaldenia.sdk.model.listener;

/**
 * The game's purchase callbacks; makeUp* tell the result of a purchase delivered again.
 */
public interface IPurchasingListener {

    void success();

    void fail();

    void makeUpsuccess();

    void makeUpFail();
}

/*
 * Takes the same tag-plus-email shape as IFragmentListener, but for the email-binding steps.
 */
package com.zaldenia.sdk.model.listener;

/**
 * Lets the bind-email fragments ask their activity to open or close a step, named by tag.
 */
public interface IUnbindEmailListener {

    void open(String tag, String email);

    void close(String tag);
}

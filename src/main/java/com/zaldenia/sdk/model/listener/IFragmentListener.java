/*
 * Both methods take a screen tag, and opening may also carry an email for the next screen.
 */
package com.zaldenia.sdk.model.listener;

/**
 * Lets the login fragments ask their activity to open or close a screen, named by tag.
 */
public interface IFragmentListener {

    void openFragment(String tag, String email);

    void closeFragment(String tag);
}

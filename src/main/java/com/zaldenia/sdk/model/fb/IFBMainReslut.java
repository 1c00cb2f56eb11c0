/*
 * Declares one callback with no arguments and no state, so whoever implements it decides what
 * refreshing means.
 */
package com.zaldenia.sdk.model.fb;

/**
 * The open Facebook activities screen, told by FBToolsWebActivity when the user comes back from
 * the Facebook page so that it can refresh the activities.
 */
public interface IFBMainReslut {

    void onBackFacebook();
}

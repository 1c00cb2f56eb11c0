/*
 * CommonDialogFragment implements every method with an empty body, so its subclasses override only
 * what they need.
 */
package com.zaldenia.sdk.common.mvp.view;

/**
 * What a presenter reports back to its screen. tag is the one the request was started with, so a
 * view can tell apart several requests.
 */
public interface IView {

    void onSuccueesData(int code, String msg, Object data, String tag);

    void failData(int code, String msg, String tag);

    void onCompleted(String tag);

    void dismissDialog();
}

/*
 * Generic over the view type; CommonDialogFragment calls detachView when it is destroyed.
 */
package com.zaldenia.sdk.common.mvp.presenter;

/**
 * A presenter is bound to one view at a time.
 */
public interface Presenter<T> {

    void attachView(T view);

    void detachView();
}

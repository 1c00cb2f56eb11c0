/*
 * A base dialog fragment that fixes the order of setup. onCreate makes the presenter, onCreateView
 * inflates the layout into rootView and then runs init, and onDestroy detaches and drops the
 * presenter. The IView callbacks have empty bodies here, so subclasses override only the ones
 * their requests need.
 */
package com.zaldenia.sdk.common.mvp.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.zaldenia.sdk.common.mvp.presenter.BasePresenter;
import com.zaldenia.sdk.common.mvp.view.IView;

/**
 * Base dialog: inflates getContentView() into rootView, then calls init(); the presenter made by
 * createPresenter() is detached when the dialog is destroyed.
 */
public abstract class CommonDialogFragment<T extends BasePresenter> extends DialogFragment implements IView {

    public View rootView;

    public T presenter;

    public abstract T createPresenter();

    public abstract int getContentView();

    public abstract void init();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is made before the view exists, so init can already use it.
        presenter = createPresenter();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The container is passed only for layout parameters, because the dialog attaches the
        // returned view itself.
        rootView = inflater.inflate(getContentView(), container, false);
        init();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.detachView();
            // Cleared so a late callback after destroy can't reach the old presenter through this
            // field.
            presenter = null;
        }
    }

    @Override
    public void onSuccueesData(int code, String msg, Object data, String tag) {
    }

    @Override
    public void failData(int code, String msg, String tag) {
    }

    @Override
    public void onCompleted(String tag) {
    }

    @Override
    public void dismissDialog() {
    }
}

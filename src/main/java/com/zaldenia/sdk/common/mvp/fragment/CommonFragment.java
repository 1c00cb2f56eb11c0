/*
 * Base fragment for the SDK's MVP screens: onCreate asks the subclass for a presenter,
 * onCreateView inflates the subclass layout once and reuses it, and the first-visible hook runs
 * the subclass's baseInit. It implements IView and View.OnClickListener with empty defaults, so a
 * subclass overrides only the result callbacks and click handling it needs. onDestroy detaches the
 * presenter, which cancels its pending subscriptions, and drops the cached view.
 */
package com.zaldenia.sdk.common.mvp.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zaldenia.sdk.common.mvp.presenter.BasePresenter;
import com.zaldenia.sdk.common.mvp.view.IView;

public abstract class CommonFragment<T extends BasePresenter> extends LazyLoadFragment implements IView, View.OnClickListener {

    public View rootView;

    public Context context;

    public View getStateViewRoot() {
        return rootView;
    }

    public T presenter;

    public Activity mActivity;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast requires the host to be an Activity; any other Context throws
        // ClassCastException here.
        this.mActivity = (Activity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        // The presenter exists before onCreateView runs, so createPresenter cannot rely on any
        // views being inflated.
        presenter = createPresenter();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView survives when only the fragment's view is destroyed, so a later onCreateView
        // returns the same inflated tree and keeps its state.
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutViewId(), container, false);
        } else {
            // A View can have only one parent, and returning the cached view while it is still
            // attached to the old container would make adding it again throw
            // IllegalStateException.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return this.rootView;
    }

    public abstract int getLayoutViewId();


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.detachView();
            presenter = null;
        }
        rootView = null;
    }


    public abstract T createPresenter();

    @Override
    public void onFragmentFirstVisible() {
        baseInit();
    }


    /**
     * Clicks on any view passed here are delivered to onClick below.
     */
    public void setListener(View view) {
        view.setOnClickListener(this);
    }

    public abstract void baseInit();

    public abstract void openNetUpdateData();

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onSuccueesData(int gameCode, String msg, Object data, String tag) {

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

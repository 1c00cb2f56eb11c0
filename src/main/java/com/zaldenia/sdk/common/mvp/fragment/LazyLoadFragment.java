/*
 * Four events can make the fragment visible to the user: onResume, showing after a hide, and a
 * ViewPager's visibility hint. Each one calls dispatchFirstVisible, which fires only when every
 * condition holds and then clears isFirstVisible for good. isViewCreated is reset in
 * onDestroyView, so a hint that arrives while the view is gone is ignored.
 */
package com.zaldenia.sdk.common.mvp.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Calls onFragmentFirstVisible once, the first time the fragment is resumed and visible to the
 * user (not hidden, not an off-screen ViewPager page), after its view exists.
 */
public abstract class LazyLoadFragment extends Fragment {

    private boolean isViewCreated;

    /**
     * This is never set back to true, so a view that is created again does not fire a second time.
     */
    private boolean isFirstVisible = true;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        isViewCreated = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        dispatchFirstVisible();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            dispatchFirstVisible();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before the fragment is resumed, and onResume covers that case.
        if (isVisibleToUser && isResumed()) {
            dispatchFirstVisible();
        }
    }

    private void dispatchFirstVisible() {
        // A ViewPager marks its off-screen pages as not visible to the user.
        if (isFirstVisible && isViewCreated && !isHidden() && getUserVisibleHint()) {
            isFirstVisible = false;
            onFragmentFirstVisible();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isViewCreated = false;
    }

    /**
     * Runs once per fragment instance.
     */
    public void onFragmentFirstVisible() {
    }
}

/*
 * Both touch overrides return false without calling ViewPager when scanScroll is off. A drag then
 * never starts a page change, and the touch goes on to other views.
 */
package com.zaldenia.sdk.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose swiping between pages can be turned off (setScanScroll(false)); pages can then
 * be changed only with setCurrentItem.
 */
public class CustomViewPager extends ViewPager {
    public boolean scanScroll = true;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScanScroll(boolean scanScroll) {
        this.scanScroll = scanScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Because of the short-circuit, ViewPager never sees the event when scanScroll is false,
        // so it keeps no drag state for it.
        return scanScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scanScroll && super.onTouchEvent(ev);
    }
}

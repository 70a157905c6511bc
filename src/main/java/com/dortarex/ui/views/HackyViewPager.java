/*
 * ViewPager that catches IllegalArgumentException thrown while deciding whether to intercept a
 * touch and reports no interception instead.
 */
package com.dortarex.ui.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager for zoomable pages. A pinch on a PhotoView page can leave ViewPager with a pointer
 * index it no longer has, which makes onInterceptTouchEvent throw; such events are not
 * intercepted.
 */
public class HackyViewPager extends ViewPager {

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // Not intercepting leaves the event with the child page, so its gesture goes on.
            return false;
        }
    }
}

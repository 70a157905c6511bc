/*
 * TouchDelegate that sends every touch event to InputHandler through TouchEventTask2, then to the
 * delegate the view had at construction, returning that result or false.
 */
package com.appsee;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;

import java.lang.ref.WeakReference;

class ViewTouchDelegate extends TouchDelegate {
    private TouchDelegate delegate;
    final InputHandler owner;
    WeakReference<View> viewRef;

    public ViewTouchDelegate(InputHandler handler, View view) {
        // The super constructor needs a view, so a null view falls back to the handler's root
        // view; then no delegate is kept and events return false.
        super(new Rect(), view == null ? handler.getRootView() : view);
        this.owner = handler;
        if (view != null) {
            this.viewRef = new WeakReference<>(view);
            this.delegate = view.getTouchDelegate();
        }
    }

    @Override // android.view.TouchDelegate
    public boolean onTouchEvent(MotionEvent e) {
        ThreadUtils.runInline(new TouchEventTask2(owner, e));
        return this.delegate != null ? this.delegate.onTouchEvent(e) : false;
    }
}

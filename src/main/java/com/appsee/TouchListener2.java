/*
 * Passes each MotionEvent to InputHandler through a TouchEventTask2 run by ThreadUtils.runInline,
 * then returns the handler's original listener result, or false when none is set.
 */
package com.appsee;

import android.view.MotionEvent;
import android.view.View;

class TouchListener2 implements View.OnTouchListener {
    private final InputHandler owner;

    @Override // android.view.View.OnTouchListener
    public boolean onTouch(View v, MotionEvent event) {
        ThreadUtils.runInline(new TouchEventTask2(owner, event));
        return this.owner.originalTouchListener != null ? this.owner.originalTouchListener.onTouch(v, event) : false;
    }

    TouchListener2(InputHandler handler) {
        this.owner = handler;
    }
}

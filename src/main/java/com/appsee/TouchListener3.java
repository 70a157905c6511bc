/*
 * Callbacks for two-finger rotate and pinch gestures.
 */
package com.appsee;

import android.view.MotionEvent;

interface TouchListener3 {
    void onRotate(float degrees, short[] pointerIds, MotionEvent event);

    void onPinch(int distanceDp, short[] pointerIds, MotionEvent event);
}

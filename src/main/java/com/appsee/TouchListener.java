/*
 * Single callback that receives raw MotionEvent objects.
 */
package com.appsee;

import android.view.MotionEvent;

interface TouchListener
{
    void onMotionEvent(MotionEvent event);
}

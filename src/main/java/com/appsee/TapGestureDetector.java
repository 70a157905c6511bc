/*
 * Stores each pointer's down position and time by pointer id. On that pointer's up event, it
 * forwards the MotionEvent to the listener if the pointer moved less than maxTapDistance dp on
 * each axis and was held less than maxTapDuration. The detector never consumes events.
 */
package com.appsee;

import android.view.MotionEvent;

import java.util.HashMap;

class TapGestureDetector {
	private TouchListener listener;
	private HashMap<Integer,TouchPoint> pointers = new HashMap< Integer,TouchPoint>();
  int maxTapDistance = 30;
  short maxTapDuration = 1500;
 
	private void onPointerDown(int pointerId, float x, float y, long eventTime) {
		// A later down with the same pointer id replaces the earlier entry.
		pointers.put(pointerId, new TouchPoint(this, x, y, eventTime));
	}
	
	private void onPointerUp(int pointerId, float x, float y, long eventTime, MotionEvent event) {
    TouchPoint point2 = pointers.get(pointerId);
		float dX = Math.abs(x - point2.posX);
		float dY = Math.abs(y - point2.posY);
	  // Each axis is checked separately: with the default 30, a move of 20 dp by 20 dp passes, but
	  // 30 dp on one axis fails. Duration is compared strictly, so 1499 passes and 1500 fails.
	  if (listener !=null && (Clock.pixelsToDp(dX) < maxTapDistance && Clock.pixelsToDp(dY) < maxTapDistance) && eventTime - point2.timestamp < maxTapDuration)
	  	listener.onMotionEvent(event);
	}

public boolean onTouchEvent(MotionEvent event) {
  int action = event.getActionMasked();
  // The action index selects the pointer that changed, which for POINTER_DOWN and POINTER_UP need
  // not be index 0.
  int index = event.getActionIndex();
  int id = event.getPointerId(index);
  
  switch (action) {
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_POINTER_DOWN:
          onPointerDown(id, event.getX(index), event.getY(index), event.getEventTime());
          break;
        case MotionEvent.ACTION_POINTER_UP:
        case MotionEvent.ACTION_UP:
          onPointerUp(id, event.getX(index), event.getY(index), event.getEventTime(), event);
          break;
  }
 
  // Returning false leaves the event unconsumed.
  return false;
}
 
	public TapGestureDetector(TouchListener listener) {
this.listener = listener;
	}

}

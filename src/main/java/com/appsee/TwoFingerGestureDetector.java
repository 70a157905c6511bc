/*
 * Detects two-finger rotate and pinch gestures in a stream of MotionEvents and reports them to a
 * TouchListener3. onTouch records the first finger on ACTION_DOWN and saves both fingers' start
 * positions when a second finger lands. It saves their end positions when either of those two
 * lifts. On the final ACTION_UP it compares start with end to get the turn angle and the change in
 * spacing, and it reports turns over 30 degrees and spacing changes over 40 dp, along with the
 * fingers' tracker ids.
 */
package com.appsee;

import android.view.MotionEvent;

class TwoFingerGestureDetector {

  private static final int NO_POINTER = -1;
  private short[] pointerIds;
  private int primaryPointer;
  private int secondaryPointer;
  private float startX1;
  private float startY1;
  private float startX2;
  private float startY2;
  private float endX1;
  private float endY1;
  private float endX2;
  private float endY2;
  private boolean pinching;
  private TouchListener3 listener;

  /**
   * Straight-line distance truncated to int; (0,0) to (3,4) gives 5.
   */
  private int distance(float fromX, float fromY, float toX, float toY) {
    return (int) Math.sqrt(((fromX - toX) * (fromX - toX)) + ((fromY - toY) * (fromY - toY)));
  }

  /**
   * Subtracts the angle of the end line n to b from the angle of the start line a to c, in
   * degrees, then wraps the result into -180..180. Example: 170 minus -170 is 340, which becomes
   * -20.
   */
  private float angleDelta(float cx, float cy, float ax, float ay, float bx, float by, float nx, float ny) {
    float a1 = (float) Math.atan2((double) (cy - ay), (double) (cx - ax));
    float a2 = (float) Math.atan2((double) (by - ny), (double) (bx - nx));
    float r = (float) Math.toDegrees((double) (a1 - a2)) % 360.0F;
    if (r < -180.0F) {
      r += 360.0F;
    }

    if (r > 180.0F) {
      r -= 360.0F;
    }

    return r;
  }

  /**
   * Always returns false, so the event is never consumed and other handlers still receive it.
   */
  public boolean onTouch(MotionEvent event) {
    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_DOWN: {
        pinching = false;
        primaryPointer = event.getPointerId(event.getActionIndex());
        break;
      }
      case MotionEvent.ACTION_POINTER_DOWN: {
        // Only the first added finger becomes secondary; any further finger is ignored while one
        // is already tracked.
        if (secondaryPointer == NO_POINTER && primaryPointer != NO_POINTER) {
          secondaryPointer = event.getPointerId(event.getActionIndex());
          startX1 = event.getX(event.findPointerIndex(primaryPointer));
          startY1 = event.getY(event.findPointerIndex(primaryPointer));
          startX2 = event.getX(event.findPointerIndex(secondaryPointer));
          startY2 = event.getY(event.findPointerIndex(secondaryPointer));
        }
        break;
      }
      case MotionEvent.ACTION_POINTER_UP: {
        int pid = event.getPointerId(event.getActionIndex());
        // Lifting a third finger changes nothing. The lifting pointer is still part of this event,
        // so findPointerIndex still finds both fingers here.
        if (pid == primaryPointer || pid == secondaryPointer) {
          pointerIds = new short[]{ TouchTracker.getInstance().idForPointer(primaryPointer), TouchTracker.getInstance().idForPointer(secondaryPointer) };
          pinching = true;
          endX1 = event.getX(event.findPointerIndex(primaryPointer));
          endY1 = event.getY(event.findPointerIndex(primaryPointer));
          endX2 = event.getX(event.findPointerIndex(secondaryPointer));
          endY2 = event.getY(event.findPointerIndex(secondaryPointer));
          primaryPointer = NO_POINTER;
          secondaryPointer = NO_POINTER;
        }
        break;
      }
      case MotionEvent.ACTION_UP: {
        if (pinching) {
          float a = angleDelta(startX2, startY2, startX1, startY1, endX2, endY2, endX1, endY1);
          int startDistance = distance(startX1, startY1, startX2, startY2);
          int endDistance = distance(endX1, endY1, endX2, endY2);
          // A positive value means the fingers spread apart. Example: spacing grows from 200 px to
          // 320 px, a change of 120 px; at 2 px per dp that is 60 dp, which is over 40, so onPinch
          // fires.
          int d = (int) Clock.pixelsToDp(endDistance - startDistance);
          if (listener != null) {
            if (Math.abs(a) > 30.0F)
              listener.onRotate(a, pointerIds, event);

            if (Math.abs(d) > 40)
              listener.onPinch(d, pointerIds, event);
          }

        }
        // pinching stays true until the next ACTION_DOWN resets it.
        primaryPointer = NO_POINTER;
        break;
      }
    }

    return false;
  }

  public TwoFingerGestureDetector(TouchListener3 listener) {
    this.listener = listener;
    this.primaryPointer = NO_POINTER;
    this.secondaryPointer = NO_POINTER;
  }
}

/*
 * Types that Storage.storeTouch assigns; DRAG_START and PINCH_START mark a gesture's first move.
 */
package com.appsee;

enum TouchEventType {
    DOWN, POINTER_DOWN, DRAG_START, PINCH_START, UP, CANCEL
}

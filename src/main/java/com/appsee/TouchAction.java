/*
 * Basic touch phases; Storage classifies touches with TouchEventType instead.
 */
package com.appsee;

enum TouchAction {
    DOWN, MOVE, UP
}

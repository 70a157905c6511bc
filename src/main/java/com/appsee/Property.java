/*
 * Clock.currentRotation and Clock.getOrientation produce these, and DEFAULT stands for no
 * rotation.
 */
package com.appsee;

// Screen orientation (PORTRAIT...) and display rotation (DEFAULT, ROTATED_...) states.
enum Property {
    DEFAULT, PORTRAIT, LANDSCAPE, REVERSE_PORTRAIT, REVERSE_LANDSCAPE, ROTATED_90, ROTATED_180, ROTATED_270
}

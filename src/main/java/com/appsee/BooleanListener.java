/*
 * ChangeNotifier calls the two-argument form when the keyboard attaches or detaches.
 */
package com.appsee;

// Told of the soft keyboard: shown or hidden, and whether it covers the screen.
interface BooleanListener {
    void onStateChanged(boolean attached, boolean fullscreen);

    void onStateChanged(boolean fullscreen);
}

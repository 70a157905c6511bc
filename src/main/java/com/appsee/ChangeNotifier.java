/*
 * Polls InputMethodManager on whether it accepts text and reports each change to a single
 * BooleanListener; addListener replaces any earlier listener. notifyListeners, reached directly or
 * through fireEvent, compares the poll with the stored attached flag so the listener hears only
 * transitions. It then posts a FullscreenRunnable to the main looper to check the fullscreen mode
 * again; notifyChange posts only that check.
 */
package com.appsee;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.inputmethod.InputMethodManager;

// Watches the soft keyboard: shown (attached to a text field) and fullscreen, told to the session's listener.
class ChangeNotifier {
    private static ChangeNotifier instance;
    /**
     * Null when the system returns no input method service; every query checks it first.
     */
    final InputMethodManager detector;
    BooleanListener listener;
    boolean fullscreen;
    private boolean attached;
    /**
     * Bound to the main looper, so the fullscreen check runs on the UI thread whichever thread
     * calls in.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private ChangeNotifier() {
        detector = (InputMethodManager) AppContextHolder.getApplication().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    static synchronized ChangeNotifier getInstance() {
        if (instance == null) {
            instance = new ChangeNotifier();
        }
        return instance;
    }

    void addListener(BooleanListener listener) {
        this.listener = listener;
    }

    boolean isEnabled() {
        return detector != null;
    }

    // a view of the app is served by the input method
    boolean isActive() {
        return detector != null && detector.isActive();
    }

    boolean isAttached() {
        return attached;
    }

    // checks whether the keyboard came or went, then its fullscreen state
    void notifyListeners() {
        boolean now = detector != null && detector.isAcceptingText();
        if (now != attached) {
            attached = now;
            if (listener != null) {
                // Fullscreen is reported false whenever the keyboard has detached, without asking
                // the manager.
                listener.onStateChanged(attached, attached && detector.isFullscreenMode());
            }
        }
        handler.post(new FullscreenRunnable(this));
    }

    // the keyboard may switch to or from fullscreen when the screen turns
    void notifyChange(Property rotation) {
        // The rotation argument is unused: every change triggers the same check.
        handler.post(new FullscreenRunnable(this));
    }

    // a call on the watched input method object
    void fireEvent(String method, Object[] args) {
        AppseeLog.log(method, 1);
        notifyListeners();
    }
}

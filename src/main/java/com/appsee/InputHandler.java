/*
 * Wraps one tracked root, whose owner is a Window or some other object and whose rootView is its
 * top view. prepare puts a WindowCallbackWrapper in front of the window's callback and keeps the
 * old callback in originalCallback. dispatch finds the tappable views under the root and gives
 * them to the visitor, which may store them through addViews. handleEvent passes touches to
 * TouchTracker together with this root.
 */
package com.appsee;

import android.app.Dialog;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import java.util.ArrayList;
import java.util.List;

// One tracked window (or popup) root: wraps the window's callback to see its touches, keys and menus.
class InputHandler {
    private final Object owner;
    private final View rootView;
    private final ViewVisitor visitor;
    private Window.Callback originalCallback;
    private Menu openedMenu;
    private final List<View> views = new ArrayList<View>();
    View.OnTouchListener originalTouchListener;

    InputHandler(Object owner, View rootView, ViewVisitor visitor) {
        this.owner = owner;
        this.rootView = rootView;
        this.visitor = visitor;
    }

    // puts the wrapper in front of the window's callback, again if the app replaced it
    void prepare() {
        Window window = getWindow();
        // The instanceof check stops a second prepare from wrapping the wrapper, yet wraps again
        // if the app installed a new callback; owners that aren't a Window are skipped.
        if (window != null && !(window.getCallback() instanceof WindowCallbackWrapper)) {
            originalCallback = window.getCallback();
            window.setCallback(new WindowCallbackWrapper(this));
        }
    }

    // hands the window's tappable views to the visitor
    void dispatch() {
        visitor.collectViews(this, ViewUtils.<View>findAllViewsOfTypes(rootView, ViewUtils.getTappableClasses()));
    }

    void addViews(List<View> found) {
        synchronized (views) {
            // Replaces the list rather than appending, so it holds only the latest scan.
            views.clear();
            views.addAll(found);
        }
    }

    void handleEvent(MotionEvent event) throws Exception {
        TouchTracker.getInstance().onMotionEvent(event, rootView);
    }

    Object getOwner() {
        return owner;
    }

    View getRootView() {
        return rootView;
    }

    Window getWindow() {
        // An owner that isn't a Window yields null, so prepare does nothing for it.
        return owner instanceof Window ? (Window) owner : null;
    }

    Window.Callback getOriginalCallback() {
        return originalCallback;
    }

    boolean isDialog() {
        // True when the saved callback is a Dialog, since a Dialog serves as its own window's
        // callback; false before prepare has run.
        return originalCallback instanceof Dialog;
    }

    // the menu open on this window, if any
    Object getTarget() {
        return openedMenu;
    }

    void setOpenedMenu(Menu menu) {
        openedMenu = menu;
    }

    List<View> getMenuViews() {
        // Returns the live list, not a copy, so readers should hold its lock as addViews does.
        return views;
    }
}

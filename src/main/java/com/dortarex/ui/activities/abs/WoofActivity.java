/*
 * Common FragmentActivity superclass for the app's screens, adding a helper that hides the
 * keyboard.
 */
package com.dortarex.ui.activities.abs;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.inputmethod.InputMethodManager;

/**
 * Base of the app's screens.
 */
public abstract class WoofActivity extends FragmentActivity {

    /**
     * Uses the decor view's window token, so the keyboard closes whichever view has focus.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flags 0 hide the keyboard however it was opened.
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }
}

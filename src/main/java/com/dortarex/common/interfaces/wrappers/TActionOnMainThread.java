/*
 * Abstract TAction bound to an Activity given at construction. Its execute posts a Runnable to
 * that activity's UI thread through runOnUiThread, and does nothing when the activity is null.
 */
package com.dortarex.common.interfaces.wrappers;

import android.app.Activity;

import com.dortarex.common.interfaces.TAction;

public abstract class TActionOnMainThread<T> implements TAction<T> {

    private Activity act = null;

    public TActionOnMainThread(Activity act) {
        this.act = act;
    }

    @Override
    public void execute(final T argument) {
        if (act != null) {
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }

}

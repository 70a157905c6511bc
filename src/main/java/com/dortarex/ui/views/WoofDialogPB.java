/*
 * Progress dialog made from TransparentDialog with a fixed layout; show creates, shows and returns
 * it in one call.
 */
package com.dortarex.ui.views;

import android.content.Context;

import com.dortarex.R;
import com.dortarex.ui.dialog.TransparentDialog;

/**
 * Modal "loading" spinner. Callers keep the returned dialog and dismiss it when the work is done;
 * Back cancels it, as TransparentDialog leaves it.
 */
public class WoofDialogPB extends TransparentDialog {

    public WoofDialogPB(Context context) {
        super(context);
        setContentView(R.layout.woof_progress_dialog);
    }

    public static WoofDialogPB show(Context context) {
        WoofDialogPB dialog = new WoofDialogPB(context);
        // Already visible when returned, so the caller only has to dismiss it.
        dialog.show();
        return dialog;
    }
}

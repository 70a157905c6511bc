/*
 * Opens an InflatableDialog by storing it in ActivityDialog's static field and then starting the
 * chosen host activity class, either normal or full screen. The field holds one dialog, so a later
 * call replaces one stored by an earlier call.
 */
package com.dortarex.ui.dialog;

import android.app.Activity;
import android.content.Intent;

import com.dortarex.ui.dialog.inflatable.abs.InflatableDialog;

/**
 * Shows an InflatableDialog by handing it to ActivityDialog, which hosts it as a screen of its own
 * over the caller.
 */
public class DialogGenerator {

    public static void generate(Activity activity, InflatableDialog dialog) {
        show(activity, dialog, ActivityDialog.class);
    }

    public static void generateFullScreen(Activity activity, InflatableDialog dialog) {
        show(activity, dialog, ActivityDialogFullScreen.class);
    }

    /**
     * The dialog animates itself in, so the activity change runs without a transition.
     */
    private static void show(Activity activity, InflatableDialog dialog, Class<? extends ActivityDialog> host) {
        ActivityDialog.inflatableDialog = dialog;
        activity.startActivity(new Intent(activity, host));
        // Must be called right after startActivity to take effect.
        activity.overridePendingTransition(0, 0);
    }
}

/*
 * Base for dialog contents hosted in an ActivityDialog. The host must be set through
 * setActivityDialog before initUI, since subclasses look up every view through it. The other hooks
 * default to no replacement animation and no close animation.
 */
package com.dortarex.ui.dialog.inflatable.abs;

import android.content.Context;

import com.dortarex.ui.dialog.ActivityDialog;

public abstract class InflatableDialog {

    private ActivityDialog activityDialog;

    public void setActivityDialog(ActivityDialog activityDialog) {
        this.activityDialog = activityDialog;
    }

    public ActivityDialog getActivityDialog() {
        return activityDialog;
    }

    public abstract int getLayout();

    public abstract void initUI(Context context);

    public boolean getReplacementAnimation() {
        return false;
    }

    public boolean shouldPerformCloseAnimationOnFinish(){
        return false;
    }

    public void performCloseAnimation(){}
}

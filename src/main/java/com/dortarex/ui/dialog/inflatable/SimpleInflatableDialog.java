/*
 * Minimal dialog on the activity_dialog layout whose cool_btn just finishes the hosting
 * ActivityDialog; it keeps the base-class defaults, so no close animation runs.
 */
package com.dortarex.ui.dialog.inflatable;

import android.content.Context;
import android.view.View;

import com.dortarex.R;
import com.dortarex.ui.dialog.inflatable.abs.InflatableDialog;

public class SimpleInflatableDialog extends InflatableDialog {
    @Override
    public int getLayout() {
        return R.layout.activity_dialog;
    }

    @Override
    public void initUI(Context context) {
        getActivityDialog().findViewById(R.id.cool_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivityDialog().finish();
            }
        });
    }
}

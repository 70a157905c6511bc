/*
 * Builds a dialog with three controls: a camera button, a gallery button and a close button, and
 * each one dismisses the dialog after it is tapped. The camera and gallery buttons first log an
 * event through FlurryManager and run the caller's Action, but only when that Action is non-null.
 * A null Action makes its button only close the dialog.
 */
package com.dortarex.ui.dialog.systemdialogs;

import android.content.Context;
import android.view.View;

import com.dortarex.R;
import com.dortarex.common.interfaces.Action;
import com.dortarex.fw.managers.FlurryManager;
import com.dortarex.ui.dialog.TransparentDialog;

public class SelectImageSourceDialog extends TransparentDialog {
    public SelectImageSourceDialog(Context context, final Action actionCamera, final Action actionGallery) {
        super(context);

        // The content must be set before the findViewById calls below, because they look up the
        // buttons inside this layout.
        setContentView(R.layout.dialog_select_image_source);

        findViewById(R.id.btn_take_a_picture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(actionCamera != null) {
                    FlurryManager.sendActionEvent("Camera");
                    actionCamera.execute();
                }

                // This runs outside the null check, so the button closes the dialog even when no
                // action was supplied.
                dismiss();
            }
        });

        findViewById(R.id.btn_upload_from_gallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(actionGallery != null) {
                    FlurryManager.sendActionEvent("Upload Image");
                    actionGallery.execute();
                }

                dismiss();
            }
        });

        findViewById(R.id.select_image_source_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}

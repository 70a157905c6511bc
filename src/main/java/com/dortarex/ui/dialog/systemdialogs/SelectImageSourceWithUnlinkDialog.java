/*
 * Adds an unlink control to the image-source dialog, and only shows and wires it when UserManager
 * reports a current dog; otherwise the control keeps its visibility from the layout. Tapping it
 * logs an event and runs the optional unlink Action. It then posts the dismiss to a handler, so
 * the dialog closes after the current click handling returns.
 */
package com.dortarex.ui.dialog.systemdialogs;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.dortarex.R;
import com.dortarex.common.interfaces.Action;
import com.dortarex.fw.managers.FlurryManager;
import com.dortarex.fw.managers.UserManager;

public class SelectImageSourceWithUnlinkDialog extends SelectImageSourceDialog {
    public SelectImageSourceWithUnlinkDialog(Context context, final Action actionCamera, final Action actionGallery, final Action unlinkAction) {
        super(context, actionCamera, actionGallery);

        // Created in the constructor, so it is bound to the constructing thread's Looper, which is
        // where the posted dismiss later runs.
        final Handler handler = new Handler();

        if(UserManager.getInstance().getCurrentDog() != null) {
            findViewById(R.id.select_image_unlink).setVisibility(View.VISIBLE);
            findViewById(R.id.select_image_unlink).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FlurryManager.sendActionEvent("Unlink");

                    if (unlinkAction != null) {
                        unlinkAction.execute();
                    }

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            dismiss();
                        }
                    });
                }
            });
        }
    }
}

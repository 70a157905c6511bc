/*
 * Error callback that optionally dismisses a dialog on the handler's thread, then logs the
 * server's message, or the text "error" when the message is null or empty.
 */
package com.dortarex.common.utils.standartcallbacks;

import android.app.Dialog;
import android.os.Handler;

import com.dortarex.common.interfaces.TAction;
import com.dortarex.common.utils.RLog;

public class StandartErrorAction implements TAction<String> {
    private final Handler handler;
    private final Dialog dialog;

    /**
     * With no dialog, execute only logs and the handler is never used.
     */
    public StandartErrorAction() {
        this(null, null);
    }

    /**
     * Also dismisses the given progress dialog, posted through the handler, so a failed request
     * does not leave it showing.
     */
    public StandartErrorAction(Handler handler, Dialog dialog) {
        this.handler = handler;
        this.dialog = dialog;
    }

    @Override
    public void execute(String param) {
        // The dialog is dismissed through a post to the handler, so the handler must be non-null
        // whenever a dialog is given.
        if (dialog != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    dialog.dismiss();
                }
            });
        }
        if (param == null || param.isEmpty()) {
            RLog.d("Server error", "error");
        } else {
            RLog.d("Server error", param);
        }


    }
}

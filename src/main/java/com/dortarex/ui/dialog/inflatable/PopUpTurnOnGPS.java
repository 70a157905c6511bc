/*
 * Asks the user to turn on location, reusing PopUpGreenYesNo with header, body and button texts
 * from string resources. The yes action opens the system location settings through the given
 * handler, closes the popup and then runs onNoClick. The no action only runs onNoClick, so the
 * caller's callback runs on either path. The last constructed popup is kept in a static field so
 * the settings path can close it.
 */
package com.dortarex.ui.dialog.inflatable;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.provider.Settings;

import com.dortarex.R;
import com.dortarex.WoofApplication;
import com.dortarex.common.interfaces.Action;
import com.dortarex.common.interfaces.TAction;

public class PopUpTurnOnGPS extends PopUpGreenYesNo {
    /**
     * Holds only the most recently constructed popup. Building a second one replaces the
     * reference, and killME then closes the newer one.
     */
    private static PopUpTurnOnGPS instance = null;

    /**
     * Runs the close animation and clears the reference, so a second call does nothing until a new
     * popup is built.
     */
    private static void killME() {
        if (instance != null) {
            instance.performCloseAnimation();
            instance = null;
        }
    }

    public PopUpTurnOnGPS(final Handler handler, final Context context, final Action onNoClick) {
        super(
                WoofApplication.getContext().getString(R.string.pop_up_turn_on_gps_header_txt),
                WoofApplication.getContext().getString(R.string.pop_up_turn_on_gps_body_txt),
                WoofApplication.getContext().getString(R.string.pop_up_turn_on_gps_settings_txt),
                WoofApplication.getContext().getString(R.string.pop_up_turn_on_gps_ignore_txt),
                new TAction<Action>() {
                    @Override
                    public void execute(Action param) {
                        // The intent is built in one posted task and started in a second post to
                        // the same handler. Starting it therefore waits behind anything already
                        // queued on that handler.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                final Intent viewIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);

                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        context.startActivity(viewIntent);
                                        // The popup is closed and onNoClick runs only after the
                                        // settings screen has been requested.
                                        killME();
                                        onNoClick.execute();
                                    }
                                });
                            }
                        });
                    }
                },
                new Action() {
                    @Override
                    public void execute() {
                        onNoClick.execute();
                    }
                }
        );
        // Set last in the constructor, after super has received both actions; those actions read
        // it only when they run.
        instance = this;
    }

}

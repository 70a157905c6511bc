/*
 * Shows a report-type picker whose buttons slide up from below the screen when the popup opens,
 * and routes each choice. The park button opens the add-park screen. The poison and whistle
 * buttons close this dialog and then run the callback given to the constructor, and the emergency
 * button opens the dialer. The whistle and emergency buttons are shown and wired only when
 * EnvHolder reports a global environment; otherwise they are hidden with GONE.
 */
package com.dortarex.ui.dialog.inflatable;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.view.Display;
import android.view.View;
import android.view.animation.OvershootInterpolator;

import com.dortarex.R;
import com.dortarex.common.interfaces.Action;
import com.dortarex.fw.managers.EmergencyCallsManager;
import com.dortarex.fw.managers.EnvHolder;
import com.dortarex.ui.activities.AddParkActivity;
import com.dortarex.ui.dialog.inflatable.abs.InflatableDialog;

public class PopUpSelectReport extends InflatableDialog {

    public int ANIMATION_DURATION = 400;
    private final Action openWhistlePopUp;
    private final Action openPoisonPopUp;

    private View popupLayout;

    public PopUpSelectReport(final Action openPoisonPopUp, final Action openWhistlePopUp) {
        this.openPoisonPopUp = openPoisonPopUp;
        this.openWhistlePopUp = openWhistlePopUp;
    }

    @Override
    public int getLayout() {
        return R.layout.pop_up_select_report;
    }

    @Override
    public void initUI(Context context) {
        // The display size is read once here, and only its height is used, to place the start and
        // end points of the slide-in animations.
        Display display = getActivityDialog().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        // Tapping outside the popup content closes the dialog.
        getActivityDialog().setCloseOnBackgroundPress(true);
        // The action given to showPopup makes each button visible and animates its y from height
        // plus its own height, which is below the bottom edge, to height / 2 plus its current y.
        // With a 1920 px tall display and a button at y 300, it ends at 1260. Durations grow by
        // 100 ms per button (300, 400, 500, 600), so the buttons arrive one after another, and
        // OvershootInterpolator makes each one pass its target and settle back.
        getActivityDialog().showPopup(new Action() {
            @Override
            public void execute() {
                getActivityDialog().findViewById(R.id.add_poison_report).setVisibility(View.VISIBLE);
                ObjectAnimator oa1 = ObjectAnimator.ofFloat(getActivityDialog().findViewById(R.id.add_poison_report), "y", height + getActivityDialog().findViewById(R.id.add_poison_report).getHeight(), height / 2 + getActivityDialog().findViewById(R.id.add_poison_report).getY());
                oa1.setInterpolator(new OvershootInterpolator());
                oa1.setDuration(300);
                oa1.start();

                getActivityDialog().findViewById(R.id.add_park).setVisibility(View.VISIBLE);
                ObjectAnimator oa2 = ObjectAnimator.ofFloat(getActivityDialog().findViewById(R.id.add_park), "y", height + getActivityDialog().findViewById(R.id.add_park).getHeight(), height / 2 + getActivityDialog().findViewById(R.id.add_park).getY());
                oa2.setInterpolator(new OvershootInterpolator());
                oa2.setDuration(400);
                oa2.start();

                // A fresh EnvHolder is asked here and again when the listeners are attached. In
                // the non-global case the two extra buttons are set GONE, so they take no space in
                // the layout.
                if (new EnvHolder().isGlobal()) {
                    getActivityDialog().findViewById(R.id.add_whistle).setVisibility(View.VISIBLE);
                    ObjectAnimator oa3 = ObjectAnimator.ofFloat(getActivityDialog().findViewById(R.id.add_whistle), "y", height + getActivityDialog().findViewById(R.id.add_whistle).getHeight(), height / 2 + getActivityDialog().findViewById(R.id.add_whistle).getY());
                    oa3.setInterpolator(new OvershootInterpolator());
                    oa3.setDuration(500);
                    oa3.start();

                    getActivityDialog().findViewById(R.id.btn_emergency_call).setVisibility(View.VISIBLE);
                    ObjectAnimator oa4 = ObjectAnimator.ofFloat(getActivityDialog().findViewById(R.id.btn_emergency_call), "y", height + getActivityDialog().findViewById(R.id.btn_emergency_call).getHeight(), height / 2 + getActivityDialog().findViewById(R.id.btn_emergency_call).getY());
                    oa4.setInterpolator(new OvershootInterpolator());
                    oa4.setDuration(600);
                    oa4.start();
                } else {
                    getActivityDialog().findViewById(R.id.add_whistle).setVisibility(View.GONE);
                    getActivityDialog().findViewById(R.id.btn_emergency_call).setVisibility(View.GONE);
                }
            }
        });

        // Opening the add-park screen leaves this dialog open, unlike the poison and whistle
        // buttons below.
        getActivityDialog().findViewById(R.id.add_park).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AddParkActivity.start(getActivityDialog());
            }
        });

        getActivityDialog().findViewById(R.id.add_poison_report).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is told to finish before the callback runs. A null callback only
                // closes the dialog.
                getActivityDialog().forceFinishWithNoAnim();
                if (openPoisonPopUp != null) {
                    openPoisonPopUp.execute();
                }
            }
        });

        if (new EnvHolder().isGlobal()) {
            getActivityDialog().findViewById(R.id.add_whistle).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getActivityDialog().forceFinishWithNoAnim();
                    if (openWhistlePopUp != null) {
                        openWhistlePopUp.execute();
                    }
                }
            });

            // ACTION_DIAL opens the dialer with EmergencyCallsManager's nearest number filled in,
            // and the user still has to place the call.
            getActivityDialog().findViewById(R.id.btn_emergency_call).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String phone = EmergencyCallsManager.getInstance().getNearest();
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phone, null));
                    getActivityDialog().startActivity(intent);
                }
            });
        }
    }

    /**
     * Returning false skips the close animation when the dialog finishes.
     */
    @Override
    public boolean shouldPerformCloseAnimationOnFinish() {
        return false;
    }
}

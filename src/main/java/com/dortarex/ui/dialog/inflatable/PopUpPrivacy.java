/*
 * Shows a pop-up stating that a user's profile is private; it closes when the background is
 * tapped. The body text comes from a string resource. Closing shrinks the cached pop-up layout to
 * its center and then force-finishes the dialog, or finishes at once if the layout was not found.
 */
package com.dortarex.ui.dialog.inflatable;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import com.dortarex.R;
import com.dortarex.common.interfaces.Action;
import com.dortarex.common.interfaces.wrappers.AnimationEndPerformer;
import com.dortarex.ui.dialog.inflatable.abs.InflatableDialog;

public class PopUpPrivacy extends InflatableDialog {


    public int ANIMATION_DURATION = 400;
    private final String body;

    private View	popupLayout;

    public PopUpPrivacy(String body) {
        this.body = body;
    }

    @Override
    public int getLayout() {
        return R.layout.pop_up_privacy;
    }

    @Override
    public void initUI(final Context context) {
        // popupLayout is cached here for use by performCloseAnimation, so it stays null if initUI
        // ran without a dialog.
        if (getActivityDialog() != null) {
            getActivityDialog().showPopup(null);
            getActivityDialog().setCloseOnBackgroundPress(true);
            popupLayout = getActivityDialog().findViewById(R.id.popup_layout);
            // Any exception while reading the string or setting the text is ignored, which leaves
            // the layout's own text in place.
            try {
                String text = getActivityDialog().getResources().getString(R.string.this_user_is_private);
                ((TextView) getActivityDialog().findViewById(R.id.pop_up_body)).setText(text);
            } catch (Exception e) {
            }
        }
    }
    @Override
    public boolean shouldPerformCloseAnimationOnFinish()
    {
        return true;
    }

    @Override
    public void performCloseAnimation()
    {

        //Modal SCALE
        ScaleAnimation scaleAnimation =
                new ScaleAnimation(1.0f, 0.0f,
                        1.0f, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
        // The shrink goes from full size to zero around the pop-up's center over
        // ANIMATION_DURATION ms.
        scaleAnimation.setDuration(ANIMATION_DURATION);

        // When the layout was cached, the dialog ends only after the shrink; otherwise it is
        // finished at once with no animation.
        if (popupLayout != null && scaleAnimation != null) {
            popupLayout.startAnimation(scaleAnimation);
            scaleAnimation.setAnimationListener(new AnimationEndPerformer(new Action() {
                @Override
                public void execute() {
                    if (popupLayout != null) {
                        popupLayout.setVisibility(View.GONE);
                        if (popupLayout.getAnimation() != null) {
                            popupLayout.clearAnimation();
                        }
                    }

                    if (getActivityDialog() != null) {
                        getActivityDialog().forceFinishWithNoAnim();
                    }
                }
            }));
        } else {

            getActivityDialog().forceFinishWithNoAnim();
        }
    }
}

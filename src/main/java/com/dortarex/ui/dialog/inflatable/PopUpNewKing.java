/*
 * Shows a one-button pop-up whose button bounces in from the bottom of the screen when the pop-up
 * appears. Tapping the button runs performCloseAnimation directly: the button slides back off the
 * bottom while the pop-up shrinks to its center, and the dialog is force-finished when the shrink
 * ends.
 */
package com.dortarex.ui.dialog.inflatable;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.ScaleAnimation;

import com.dortarex.R;
import com.dortarex.common.interfaces.Action;
import com.dortarex.common.interfaces.wrappers.AnimationEndPerformer;
import com.dortarex.common.utils.WindowUtils;
import com.dortarex.ui.dialog.inflatable.abs.InflatableDialog;

public class PopUpNewKing extends InflatableDialog {

    /**
     * Close-animation length in milliseconds, used for both the slide and the shrink; it is a
     * public mutable field.
     */
    public int ANIMATION_DURATION = 400;

    /**
     * Kept in a field so the end listener hides the same view the shrink was started on.
     */
    private View	popupLayout;

    @Override
    public int getLayout() {
        return R.layout.pop_up_new_king;
    }

    @Override
    public void initUI(final Context context) {

        // The click listener is attached before showPopup, so the button must already exist in the
        // inflated layout.
        setupButtonClick();

        getActivityDialog().showPopup(new Action() {
            @Override
            public void execute() {



        // makes the button visible.
        getActivityDialog().findViewById(R.id.buttom_btn).setVisibility(View.VISIBLE);
        // The button goes from the screen height up to its laid-out Y over 1000 ms with a bounce.
        Point p = WindowUtils.getScreenSize(context);

        // animates the moving of the button from the bottom of the screen.
        ObjectAnimator oa1 = ObjectAnimator.ofFloat(
                getActivityDialog().findViewById(R.id.buttom_btn), "y",
                p.y,
                getActivityDialog().findViewById(R.id.buttom_btn).getY());
        oa1.setInterpolator(new BounceInterpolator());
        oa1.setDuration(1000);
        oa1.start();

            }
        });
    }



    private void setupButtonClick() {
        // A tap goes straight to the close animation, which ends the dialog itself when the shrink
        // ends.
        getActivityDialog().findViewById(R.id.buttom_btn).setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {
                performCloseAnimation();
            }
        });
    }

    @Override
    public boolean shouldPerformCloseAnimationOnFinish()
    {
        return true;
    }


        @Override
        public void performCloseAnimation () {
            // The button accelerates from its current Y down to the screen height in
            // ANIMATION_DURATION ms.
            Point p = WindowUtils.getScreenSize(getActivityDialog());
            ObjectAnimator oa1 = ObjectAnimator.ofFloat(
                    getActivityDialog().findViewById(R.id.buttom_btn),
                    "y",
                    getActivityDialog().findViewById(R.id.buttom_btn).getY(),
                    p.y);
            oa1.setDuration(ANIMATION_DURATION);
            oa1.setInterpolator(new AccelerateInterpolator());
            oa1.start();

            //Modal SCALE
            ScaleAnimation scaleAnimation =
                    new ScaleAnimation(1.0f, 0.0f,
                            1.0f, 0.0f,
                            Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setDuration(ANIMATION_DURATION);

            // Finding popup_layout must succeed, since the shrink is started on it directly; the
            // end listener then hides it and force-finishes the dialog.
            popupLayout = getActivityDialog().findViewById(R.id.popup_layout);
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

        }

}

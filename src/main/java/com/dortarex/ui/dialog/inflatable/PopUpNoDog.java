/*
 * Shows a static pop-up that closes when the background is tapped. Its close animation shrinks the
 * pop-up to its center, then hides it and force-finishes the dialog without a further animation.
 */
package com.dortarex.ui.dialog.inflatable;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.dortarex.R;
import com.dortarex.common.interfaces.Action;
import com.dortarex.common.interfaces.wrappers.AnimationEndPerformer;
import com.dortarex.ui.dialog.inflatable.abs.InflatableDialog;

public class PopUpNoDog extends InflatableDialog {

    public int ANIMATION_DURATION = 400;

    private View	popupLayout;

    @Override
    public int getLayout() {
        return R.layout.pop_up_no_dog;
    }

    @Override
    public void initUI(final Context context) {
        // Background taps close the pop-up; passing null to showPopup gives no extra action after
        // showing.
        getActivityDialog().setCloseOnBackgroundPress(true);
        getActivityDialog().showPopup(null);
    }

    @Override
    public boolean shouldPerformCloseAnimationOnFinish()
    {
        return true;
    }

    /**
     * With no dialog activity the whole close step is skipped.
     */
    @Override
    public void performCloseAnimation()
    {if(getActivityDialog()!=null){
        //Modal SCALE
        ScaleAnimation scaleAnimation =
                new ScaleAnimation(1.0f, 0.0f,
                        1.0f, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(ANIMATION_DURATION);

        // Kept in a field so the end listener hides the same view; the dialog is force-finished
        // only after the 400 ms shrink ends.
        popupLayout = getActivityDialog().findViewById(R.id.popup_layout);
        popupLayout.startAnimation(scaleAnimation);
        scaleAnimation.setAnimationListener(new AnimationEndPerformer(new Action()
        {
            @Override
            public void execute()
            {
                if(popupLayout != null) {
                    popupLayout.setVisibility(View.GONE);
                    if (popupLayout.getAnimation() != null) {
                        popupLayout.clearAnimation();
                    }
                }

                if (getActivityDialog() != null) {
                    getActivityDialog().forceFinishWithNoAnim();
                }}
        }));


    }}


}

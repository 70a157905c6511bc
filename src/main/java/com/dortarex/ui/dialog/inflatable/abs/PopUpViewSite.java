/*
 * Base popup with a site button and label that bounce in from the bottom of the screen once the
 * host shows the popup. Its close animation drops them again, shrinks the popup, and then finishes
 * the host. shouldPerformCloseAnimationOnFinish returns true so that performCloseAnimation is used
 * on finish, and initUI must have run first for the views to be found.
 */
package com.dortarex.ui.dialog.inflatable.abs;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.dortarex.R;
import com.dortarex.common.interfaces.Action;
import com.dortarex.common.interfaces.wrappers.AnimationEndPerformer;
import com.dortarex.common.utils.WindowUtils;

public abstract class PopUpViewSite extends InflatableDialog {

    private static final long ANIMATION_DURATION = 400;
    private static final int POPUP_ID = 6162;

    /**
     * Set in initUI and null until then, which performCloseAnimation checks.
     */
    protected ImageButton siteBtn;
    protected ImageView siteText;

    protected View popupLayout;

    @Override
    public void initUI(final Context context) {
        // Lets a tap outside the popup close it.
        getActivityDialog().setCloseOnBackgroundPress(true);
        siteBtn = (ImageButton) getActivityDialog().findViewById(R.id.view_site_btn);
        siteText = (ImageView) getActivityDialog().findViewById(R.id.view_site_text);

        popupLayout = getActivityDialog().findViewById(R.id.popup_layout);

        // The action runs after the popup is shown, so the views have laid-out positions to
        // animate back to.
        getActivityDialog().showPopup(new Action() {
            @Override
            public void execute() {
                siteBtn.setVisibility(View.VISIBLE);
                siteText.setVisibility(View.VISIBLE);

                Point p = WindowUtils.getScreenSize(context);
                // Starts at the screen height, below the visible area, and bounces up to the
                // button's current y over 1000 ms.
                ObjectAnimator oa1 = ObjectAnimator.ofFloat(siteBtn, "y",p.y, siteBtn.getY());
                oa1.setInterpolator(new BounceInterpolator());
                oa1.setDuration(1000);

                ObjectAnimator oa2 = ObjectAnimator.ofFloat(siteText, "y", p.y, siteText.getY());
                oa2.setInterpolator(new BounceInterpolator());
                // 40 ms longer than the button, so the label lands just after it.
                oa2.setDuration(1040);
                oa2.start();

                oa1.start();

            }
        });

    }

    @Override
    public boolean shouldPerformCloseAnimationOnFinish() {
        return true;
    }


    @Override
    public void performCloseAnimation() {

        // Without the views, e.g. if initUI never ran, the host is finished at once with no
        // animation.
        if (popupLayout == null || siteBtn == null || siteText == null) {
            getActivityDialog().forceFinishWithNoAnim();
            return;
        }

        Point p = WindowUtils.getScreenSize(getActivityDialog());
        // Each view accelerates down to the screen height over 400 ms and is hidden when its
        // animation ends.
        ObjectAnimator oa1 = ObjectAnimator.ofFloat(siteBtn, "y", siteBtn.getY(), p.y);
        oa1.setDuration(ANIMATION_DURATION);
        oa1.setInterpolator(new AccelerateInterpolator());
        oa1.start();
        oa1.addListener(new AnimationEndPerformer(new Action() {
            @Override
            public void execute() {
                if (siteBtn != null) {
                    siteBtn.setVisibility(View.GONE);
                    if (siteBtn.getAnimation() != null) {
                        siteBtn.clearAnimation();
                    }
                }
            }
        }));

        ObjectAnimator oa2 = ObjectAnimator.ofFloat(siteText, "y", siteText.getY(), p.y);
        oa2.setDuration(ANIMATION_DURATION);
        oa2.setInterpolator(new AccelerateInterpolator());
        oa2.start();
        oa2.addListener(new AnimationEndPerformer(new Action() {
            @Override
            public void execute() {
                if (siteText != null) {
                    siteText.setVisibility(View.GONE);
                    if (siteText.getAnimation() != null) {
                        siteText.clearAnimation();
                    }
                }
            }
        }));

        // Shrinks the popup from full size to zero around its centre over the same 400 ms.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(ANIMATION_DURATION);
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
                // The host is finished only when the shrink ends, not when the slides end, and
                // only after the layout is hidden.
                if (getActivityDialog() != null) {
                    getActivityDialog().forceFinishWithNoAnim();
                }
            }
        }));


    }

}

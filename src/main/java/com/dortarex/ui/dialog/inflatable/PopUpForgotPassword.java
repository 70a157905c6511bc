/*
 * Runs a password-reset popup. initUI allows closing on a background tap, caches the popup layout,
 * and asks the dialog to show the popup; once shown, send_layout bounces up from the bottom of the
 * screen. A tap on send shows a toast, starts the close animation and sends the e-mail text
 * through ForgotPassword. Closing slides send_layout back down and shrinks the popup to its
 * centre. When the shrink ends, the dialog finishes without animation and onFinishAction runs 500
 * ms later.
 */
package com.dortarex.ui.dialog.inflatable;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.EditText;
import android.widget.Toast;

import com.dortarex.R;
import com.dortarex.WoofApplication;
import com.dortarex.common.interfaces.Action;
import com.dortarex.common.interfaces.wrappers.AnimationEndPerformer;
import com.dortarex.common.utils.WindowUtils;
import com.dortarex.fw.serverapi.login.ForgotPassword;
import com.dortarex.ui.dialog.inflatable.abs.InflatableDialog;

public class PopUpForgotPassword extends InflatableDialog {

    /**
     * Milliseconds for both the slide-down and the shrink in performCloseAnimation; it is public
     * and non-final, so it can be changed before closing.
     */
    public int ANIMATION_DURATION = 400;

    /**
     * Set in initUI. If it is still null when closing is requested, performCloseAnimation finishes
     * the dialog at once without animating.
     */
    private View popupLayout;

    /**
     * May be null, in which case nothing is posted after the shrink ends.
     */
    private final Action onFinishAction;

    public PopUpForgotPassword(Action onFinish) {
        this.onFinishAction = onFinish;
    }

    @Override
    public int getLayout() {
        return R.layout.pop_up_forgot_password;
    }

    @Override
    public void initUI(final Context context) {
        getActivityDialog().setCloseOnBackgroundPress(true);

        popupLayout = getActivityDialog().findViewById(R.id.popup_layout);

        // The action given to showPopup reveals send_layout and animates it into place.
        getActivityDialog().showPopup(new Action() {
            @Override
            public void execute() {
                getActivityDialog().findViewById(R.id.send_layout).setVisibility(View.VISIBLE);

                // The animation runs from the screen's bottom edge (windowSize.y) up to the view's
                // current laid-out y. For example, on a 1920 px tall screen with y = 1500, the
                // view rises 420 px over 1000 ms and bounces as it lands.
                Point windowSize = WindowUtils.getScreenSize(context);
                ObjectAnimator oa4 = ObjectAnimator.ofFloat(getActivityDialog()
                        .findViewById(R.id.send_layout), "y", windowSize.y,
                        getActivityDialog().findViewById(R.id.send_layout).getY());
                oa4.setInterpolator(new BounceInterpolator());
                oa4.setDuration(1000);
                oa4.start();
            }
        });


        // Sends the password reset request for the entered e-mail
        getActivityDialog().findViewById(R.id.send_layout)
                .setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Toast.makeText(getActivityDialog(), R.string.password_sent_to_mail,
                                        Toast.LENGTH_LONG).show();

                                // If the layout has no email_edit, no request is sent, but the
                                // toast and close animation above and below still happen.
                                EditText emailEdit =
                                        (EditText) getActivityDialog().findViewById(R.id.email_edit);

                                // The close starts before the request is sent and does not wait
                                // for its outcome.
                                performCloseAnimation();

                                if (emailEdit != null) {
                                    // Built with the application context rather than the dialog
                                    // activity, which the close animation finishes shortly after.
                                    ForgotPassword forgotPassword =
                                            new ForgotPassword(WoofApplication.getContext());

                                    // The raw field text is sent as typed, including an empty
                                    // string.
                                    forgotPassword.send(emailEdit.getText().toString(),
                                            new Action() {
                                                @Override
                                                public void execute() {
                                                    // do on success
                                                }
                                            }, new Action() {
                                                @Override
                                                public void execute() {
                                                    // do on error
                                                }
                                            }
                                    );
                                }
                            }
                        }
                );
    }

    @Override
    public boolean shouldPerformCloseAnimationOnFinish() {
        return true;
    }

    @Override
    public void performCloseAnimation() {
        // Scales from full size to zero about the view's own centre (pivot 0.5, 0.5 relative to
        // itself).
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0F, 0.0F, 1.0F, 0.0F,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5F, ScaleAnimation.RELATIVE_TO_SELF, 0.5F);
        scaleAnimation.setDuration(ANIMATION_DURATION);

        // If any view needed for the animation is missing, both animations are skipped. With no
        // dialog there is nothing to finish; otherwise the dialog finishes immediately.
        if (scaleAnimation == null || popupLayout == null
            || getActivityDialog() == null ||
                getActivityDialog().findViewById(R.id.send_layout) == null) {

            if (getActivityDialog() == null) {
                return;
            }

            getActivityDialog().forceFinishWithNoAnim();
            return;
        }

        Point windowSize = WindowUtils.getScreenSize(getActivityDialog());
        // The reverse of the opening slide: from the current y down to the screen height, speeding
        // up so the view leaves through the bottom edge.
        ObjectAnimator oa3 = ObjectAnimator.ofFloat(getActivityDialog()
                .findViewById(R.id.send_layout), "y",
                getActivityDialog().findViewById(R.id.send_layout).getY(), windowSize.y);
        oa3.setDuration(ANIMATION_DURATION);
        oa3.setInterpolator(new AccelerateInterpolator());
        oa3.start();
        // When the slide ends, send_layout is hidden so it does not stay drawn where the animation
        // left it.
        oa3.addListener(new AnimationEndPerformer(new Action() {
            @Override
            public void execute() {
                if (getActivityDialog().findViewById(R.id.send_layout) != null) {
                    getActivityDialog().findViewById(R.id.send_layout).setVisibility(View.GONE);

                    if (getActivityDialog().findViewById(R.id.send_layout).getAnimation() != null) {
                        getActivityDialog().findViewById(R.id.send_layout).clearAnimation();
                    }
                }
            }
        }));

        if (popupLayout != null && scaleAnimation != null) {
            popupLayout.startAnimation(scaleAnimation);

            scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The action is posted on the current thread's looper with a 500 ms delay,
                    // while the dialog finishes right away. With the default 400 ms shrink, it
                    // runs about 900 ms after closing began.
                    if (onFinishAction != null) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                onFinishAction.execute();
                            }
                        }, 500);
                    }

                    if (getActivityDialog() != null) {
                        getActivityDialog().forceFinishWithNoAnim();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }
}

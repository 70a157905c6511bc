/*
 * Shows a yes/no popup with a header, a body and optional custom button labels. After showPopup,
 * the buttons panel and the texts panel bounce up from the bottom of the screen. Yes hands
 * onYesClick an action that finishes the dialog, so the caller decides when it closes; with no
 * handler, it finishes at once. No runs onNoClick and then posts the finish. Closing slides both
 * panels down, shrinks popup_layout and then finishes without animation.
 */
package com.dortarex.ui.dialog.inflatable;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortarex.R;
import com.dortarex.common.interfaces.Action;
import com.dortarex.common.interfaces.TAction;
import com.dortarex.common.interfaces.wrappers.AnimationEndPerformer;
import com.dortarex.common.utils.WindowUtils;
import com.dortarex.fw.models.User;
import com.dortarex.ui.dialog.inflatable.abs.InflatableDialog;

public class PopUpGreenYesNo extends InflatableDialog {

    /**
     * Milliseconds for all three close animations; the opening animations use fixed durations of
     * 1000 and 1040 ms.
     */
    private static final long ANIMATION_DURATION = 400;

    /**
     * When null, initUI leaves the button label from the layout unchanged.
     */
    private final String yesText;
    private final String noText;

    private final String header;
    private final String body;

    /**
     * Receives an action that finishes the dialog. The dialog stays open until the caller runs it,
     * for example after asynchronous work completes.
     */
    private final TAction<Action> onYesClick;
    /**
     * Optional; the No button closes the dialog whether or not this is set.
     */
    private final Action onNoClick;

    private User user;

    /**
     * Assigned in initUI from the inflated layout.
     */
    ImageView btnYes;
    ImageView btnNo;

    public PopUpGreenYesNo(String header, String body, String yesText, String noText,
                           final TAction<Action> onYesClick, final Action onNoClick) {
        this.header = header;
        this.body = body;

        this.yesText = yesText;
        this.noText = noText;

        this.onYesClick = onYesClick;
        this.onNoClick = onNoClick;
    }

    @Override
    public int getLayout() {
        return R.layout.pop_up_green_yes_no;
    }

    @Override
    public void initUI(final Context context) {
        getActivityDialog().showPopup(new Action() {
            @Override
            public void execute() {
                // Checked again here because the dialog may be gone by the time showPopup runs
                // this action.
                if (getActivityDialog() != null) {
                    getActivityDialog().findViewById(R.id.buttons_layout).setVisibility(View.VISIBLE);
                    getActivityDialog().findViewById(R.id.texts_layout).setVisibility(View.VISIBLE);

                    // Both panels start at the screen's bottom edge and end at their laid-out y,
                    // read before the animation moves them.
                    Point windowSize = WindowUtils.getScreenSize(context);
                    ObjectAnimator oa = ObjectAnimator.ofFloat(getActivityDialog()
                            .findViewById(R.id.buttons_layout), "y", windowSize.y,
                            getActivityDialog().findViewById(R.id.buttons_layout).getY());
                    oa.setInterpolator(new BounceInterpolator());
                    oa.setDuration(1000);

                    ObjectAnimator oaText = ObjectAnimator.ofFloat(getActivityDialog()
                            .findViewById(R.id.texts_layout), "y", windowSize.y,
                            getActivityDialog().findViewById(R.id.texts_layout).getY());
                    oaText.setInterpolator(new BounceInterpolator());
                    // The extra 40 ms makes the texts panel settle just after the buttons.
                    oaText.setDuration(1040);

                    oa.start();
                    oaText.start();
                }
            }
        });

        btnYes = (ImageView) getActivityDialog().findViewById(R.id.yes_button);
        btnNo = (ImageView) getActivityDialog().findViewById(R.id.no_button);

        // Header and body are always set; a null string shows as empty text.
        TextView tv = (TextView) getActivityDialog().findViewById(R.id.pop_up_body);
        tv.setText(body);

        tv = (TextView) getActivityDialog().findViewById(R.id.pop_up_header);
        tv.setText(header);

        if (yesText != null) {
            TextView btnYesText = (TextView) getActivityDialog().findViewById(R.id.yes_button_text);
            btnYesText.setText(yesText);
        }

        if (noText != null) {
            TextView btnNoText = (TextView) getActivityDialog().findViewById(R.id.no_button_text);
            btnNoText.setText(noText);
        }

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Handler is created on the thread handling the click, so the finish is posted
                // back to that thread even if onYesClick runs the closing action from another
                // thread.
                final Handler handler = new Handler();

                if (onYesClick != null) {
                    onYesClick.execute(new Action() {
                        @Override
                        public void execute() {
                            handler.post(new Runnable() {
                                public void run() {
                                    getActivityDialog().finish();
                                }
                            });
                        }
                    });
                } else {
                    // With no handler, Yes simply closes the dialog.
                    getActivityDialog().finish();
                }
            }
        });

        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Handler handler = new Handler();

                if (onNoClick != null) {
                    onNoClick.execute();
                }

                // Finish is posted rather than called, so it runs after this click handler and
                // onNoClick have returned.
                handler.post(new Runnable() {
                    public void run() {
                        getActivityDialog().finish();
                    }
                });
            }
        });
    }

    @Override
    public boolean shouldPerformCloseAnimationOnFinish() {
        return true;
    }

    @Override
    public void performCloseAnimation() {
        // If any of the three animated views is missing, all animation is skipped. The dialog
        // finishes immediately, or nothing happens if there is no dialog.
        if (getActivityDialog() == null || getActivityDialog().findViewById(R.id.buttons_layout) == null
                || getActivityDialog().findViewById(R.id.texts_layout) == null
                || getActivityDialog().findViewById(R.id.popup_layout) == null) {
            if (getActivityDialog() == null) {
                return;
            }

            getActivityDialog().forceFinishWithNoAnim();
            return;
        }

        Point windowSize = WindowUtils.getScreenSize(getActivityDialog());
        // Both panels slide from their current y down to the screen height, speeding up.
        ObjectAnimator oa2 = ObjectAnimator.ofFloat(getActivityDialog()
                .findViewById(R.id.buttons_layout), "y",
                getActivityDialog().findViewById(R.id.buttons_layout).getY(), windowSize.y);
        oa2.setDuration(ANIMATION_DURATION);
        oa2.setInterpolator(new AccelerateInterpolator());
        oa2.start();
        // Once off-screen, the panel is hidden so it is not drawn again where the animation left
        // it.
        oa2.addListener(new AnimationEndPerformer(new Action() {
            @Override
            public void execute() {
                if (getActivityDialog().findViewById(R.id.buttons_layout) != null) {
                    getActivityDialog().findViewById(R.id.buttons_layout).setVisibility(View.GONE);

                    if (getActivityDialog().findViewById(R.id.buttons_layout).getAnimation() != null) {
                        getActivityDialog().findViewById(R.id.buttons_layout).clearAnimation();
                    }
                }
            }
        }));

        ObjectAnimator oa4 = ObjectAnimator.ofFloat(getActivityDialog()
                .findViewById(R.id.texts_layout), "y",
                getActivityDialog().findViewById(R.id.texts_layout).getY(), windowSize.y);
        oa4.setDuration(ANIMATION_DURATION);
        oa4.setInterpolator(new AccelerateInterpolator());
        oa4.start();
        oa4.addListener(new AnimationEndPerformer(new Action() {
            @Override
            public void execute() {
                if (getActivityDialog().findViewById(R.id.texts_layout) != null) {
                    getActivityDialog().findViewById(R.id.texts_layout).setVisibility(View.GONE);

                    if (getActivityDialog().findViewById(R.id.texts_layout)
                            .getAnimation() != null) {
                        getActivityDialog().findViewById(R.id.texts_layout).clearAnimation();
                    }
                }
            }
        }));

        // Shrinks popup_layout to zero about its own centre, over the same 400 ms as the panel
        // slides.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0F, 0.0F, 1.0F, 0.0F,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5F, ScaleAnimation.RELATIVE_TO_SELF, 0.5F);
        scaleAnimation.setDuration(ANIMATION_DURATION);

        getActivityDialog().findViewById(R.id.popup_layout).startAnimation(scaleAnimation);
        // This listener alone finishes the dialog. Because all three animations share one
        // duration, the panels reach the bottom at about the same time. Hiding popup_layout first
        // keeps it from reappearing at full size when the animation is cleared.
        scaleAnimation.setAnimationListener(new AnimationEndPerformer(new Action() {
            @Override
            public void execute() {
                if (getActivityDialog().findViewById(R.id.popup_layout) != null) {
                    getActivityDialog().findViewById(R.id.popup_layout).setVisibility(View.GONE);

                    if (getActivityDialog().findViewById(R.id.popup_layout).getAnimation() != null) {
                        getActivityDialog().findViewById(R.id.popup_layout).clearAnimation();
                    }
                }

                if (getActivityDialog() != null) {
                    getActivityDialog().forceFinishWithNoAnim();
                }
            }
        }));

        scaleAnimation.start();
    }
}

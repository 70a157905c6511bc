/*
 * Shows a pop-up for a whistle report in one of two modes, set by the constructor. In view mode it
 * shows an existing Whistle and the bottom button sends a thanks; in create mode it creates a new
 * one at the user's last known location with the typed comment. initUI fills the view-mode fields
 * when a whistle is present, wires the button and bounces it in once the pop-up is shown. Server
 * callbacks are posted back to the UI thread through a Handler, and then performCloseAnimation
 * drops the button, shrinks the pop-up and finishes the dialog activity.
 */
package com.dortarex.ui.dialog.inflatable;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortarex.R;
import com.dortarex.WoofApplication;
import com.dortarex.common.interfaces.Action;
import com.dortarex.common.interfaces.TAction;
import com.dortarex.common.interfaces.wrappers.AnimationEndPerformer;
import com.dortarex.common.utils.WindowUtils;
import com.dortarex.common.utils.standartcallbacks.StandartErrorAction;
import com.dortarex.fw.managers.FlurryManager;
import com.dortarex.fw.managers.LocManager;
import com.dortarex.fw.managers.UserManager;
import com.dortarex.fw.models.Whistle;
import com.dortarex.fw.serverapi.whistle.WhistleCreate;
import com.dortarex.fw.serverapi.whistle.WhistleSendThnakYou;
import com.dortarex.ui.dialog.inflatable.abs.InflatableDialog;

import java.io.IOException;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class PopUpInspectorWhistle extends InflatableDialog {

    /**
     * Length in milliseconds of both close animations, the button drop and the pop-up shrink.
     */
    public int ANIMATION_DURATION = 400;
    /**
     * Caller's action for a successful create. It is run at most once and then cleared, and a
     * thanks clears it too.
     */
    Action onCreateWhistleAction;
    /**
     * Set only by the whistle constructor. True means the button thanks; false means it creates a
     * whistle.
     */
    boolean isLoadReport = false;
    private Whistle whistle;
    /**
     * Held in a field so the shrink animation's end listener can hide the view it animated.
     */
    private View popupLayout;
    private MediaPlayer mediaPlayer;

    /**
     * View-mode constructor. It stores the whistle and plays the whistle sound at once if system
     * sound is on in UserManager.
     */
    public PopUpInspectorWhistle(Context context, Whistle whistle) {
        this.whistle = whistle;
        isLoadReport = true;
        //start media player for play sound
        if (UserManager.getInstance().getSystemSound()) {
        /********* Play sound ************/
            mediaPlayer = MediaPlayer.create(context, R.raw.whistle);

            AssetFileDescriptor afd = context.getResources().openRawResourceFd(R.raw.whistle);
            try {
                // The player from MediaPlayer.create is already prepared, but setDataSource needs
                // the idle state, so reset is called before the raw resource is attached by offset
                // and length and prepared synchronously.
                mediaPlayer.reset();
                mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getDeclaredLength());
                mediaPlayer.prepare();
                mediaPlayer.start();
                afd.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Create-mode constructor. No whistle is set, so the button creates one, and the action runs
     * after the server confirms it.
     */
    public PopUpInspectorWhistle(Action onCreateWhistleAction) {
        this.onCreateWhistleAction = onCreateWhistleAction;

    }

    @Override
    public int getLayout() {
        return R.layout.pop_up_report_inspector;
    }

    @Override
    public void initUI(final Context context) {
        // The report fields are filled before the click handler is wired, and both read the same
        // whistle and isLoadReport fields.
        if (whistle != null) {
            loadReport();
        }
        setupButtonClick();

        //animate pop up
        getActivityDialog().showPopup(new Action() {
            @Override
            public void execute() {
                getActivityDialog().findViewById(R.id.buttom_btn).setVisibility(View.VISIBLE);
                Point size = WindowUtils.getScreenSize(context);
                ObjectAnimator buttonAnimator = ObjectAnimator.ofFloat(getActivityDialog().findViewById(R.id.buttom_btn), "y", size.y, getActivityDialog().findViewById(R.id.buttom_btn).getY());
                buttonAnimator.setInterpolator(new BounceInterpolator());
                buttonAnimator.setDuration(1000);
                buttonAnimator.start();
            }
        });
    }

    private void setupButtonClick() {
        // With no dialog activity or no button, the button is left without a click handler.
        if (getActivityDialog() == null || getActivityDialog().findViewById(R.id.buttom_btn) == null)    {
            return;
        }
        getActivityDialog().findViewById(R.id.buttom_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Made inside onClick, so it posts to the UI thread's looper. Server callbacks use
                // it to run view changes and the close animation on that thread.
                final Handler handler = new Handler();
                // A thanks is sent only in view mode and only for a whistle the user has not liked
                // yet. For a liked whistle, the click does nothing.
                if (isLoadReport && !whistle.isDidLikeByUser()) {
                    FlurryManager.sendActionEvent("Thanks");
                    WhistleSendThnakYou whistleSendThnakYou = new WhistleSendThnakYou(getActivityDialog());
                    whistleSendThnakYou.thanksUnthanks(whistle, new Action() {
                        @Override
                        public void execute() {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    performCloseAnimation();
                                    onCreateWhistleAction = null;
                                }
                            });
                        }
                    }, new StandartErrorAction());
                } else if (!isLoadReport) {

                    // Logs a "Create Whistle" analytics event before the comment is read and the
                    // request is sent.
                    FlurryManager.sendActionEvent("Create Whistle");
                    // An empty edit text is replaced by the default comment string resource.
                    String user_comment = WoofApplication.getContext().getString(R.string.pop_up_inspector_defult_comment_txt);
                    if (!((EditText) getActivityDialog().findViewById(R.id.pop_up_edit_text)).getText().toString().isEmpty()) {
                        user_comment = ((EditText) getActivityDialog().findViewById(R.id.pop_up_edit_text)).getText().toString();
                    }

                    WhistleCreate whistleCreate = new WhistleCreate(getActivityDialog());
                    // Creates the whistle at LocManager's last known latitude and longitude with
                    // the chosen comment.
                    whistleCreate.create
                            (
                                    LocManager.getInstance().getLastLat(),
                                    LocManager.getInstance().getLastLon(),
                                    user_comment,
                                    new TAction<Whistle>() {
                                        @Override
                                        public void execute(final Whistle param) {
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Runs the caller's action at most once, clears it,
                                                    // then plays the close animation.
                                                    if (onCreateWhistleAction != null) {
                                                        onCreateWhistleAction.execute();
                                                    }
                                                    onCreateWhistleAction = null;
                                                    performCloseAnimation();
                                                }
                                            });

                                        }
                                    },
                                    new StandartErrorAction()
                            );

                }
            }
        });
    }


    /**
     * Switches the layout to view mode and fills the text, age in minutes, thanks count and
     * reporter from whistle. It stops early if the dialog activity is gone.
     */
    private void loadReport() {
        if (getActivityDialog() == null) {
            return;
        }
        getActivityDialog().findViewById(R.id.pop_up_edit_text).setVisibility(View.GONE);
        getActivityDialog().findViewById(R.id.pop_up_text_view).setVisibility(View.VISIBLE);
        getActivityDialog().findViewById(R.id.reported_at).setVisibility(View.VISIBLE);
        getActivityDialog().findViewById(R.id.reported_tnx).setVisibility(View.VISIBLE);
        getActivityDialog().findViewById(R.id.reported_by).setVisibility(View.VISIBLE);

        Date currentTime = new Date();
        // Elapsed minutes are truncated. For example, 61000 ms gives 1, shown as "1" plus the
        // minutes-ago suffix.
        String minuts = String.valueOf(TimeUnit.MILLISECONDS.toMinutes(currentTime.getTime() - whistle.getTimestamp().getTime()));

        ((TextView) getActivityDialog().findViewById(R.id.reported_at)).setText
                (minuts +
                        WoofApplication.getContext().getString(R.string.pop_up_inspector_min_ago_txt));

        ((TextView) getActivityDialog().findViewById(R.id.reported_tnx)).setText
                ("" +
                        whistle.getNumberOfThanks() + WoofApplication.getContext().getString(R.string.pop_up_inspector_tnx_txt));

        // Matches the reporter's id against the current user's id to show the own-report text.
        // Otherwise it shows the reported-by prefix plus the reporter's first name, or the prefix
        // alone when there is no user.
        if (whistle != null && whistle.getUser() != null && whistle.getUser().getId() != null && whistle.getUser().getId().equals(UserManager.getInstance().getCurrentUser().getId())) {
            ((TextView) getActivityDialog().findViewById(R.id.reported_by)).setText(WoofApplication.getContext().getString(R.string.pop_up_inspector_you_reported_txt));
        } else {
            ((TextView) getActivityDialog().findViewById(R.id.reported_by)).setText
                    (
                            WoofApplication.getContext().getString(R.string.pop_up_inspector_reported_by_txt) +
                            (whistle.getUser() != null ? whistle.getUser().getFirstName() : "")
                    );
        }

        if (whistle != null && whistle.getTitle() != null && whistle.getTitle().isEmpty()) {
            ((TextView) getActivityDialog().findViewById(R.id.pop_up_text_view)).setText(WoofApplication.getContext().getString(R.string.pop_up_inspector_defult_warning_txt));
        } else {
            ((TextView) getActivityDialog().findViewById(R.id.pop_up_text_view)).setText(whistle.getTitle());
        }
        ((ImageView)getActivityDialog().findViewById(R.id.buttom_btn)).setImageResource(R.drawable.popup_alert_tnx_btn);

        // An already-liked whistle gets a half-transparent button, in line with the click handler
        // ignoring it.
        if (whistle != null && whistle.isDidLikeByUser()) {
            getActivityDialog().findViewById(R.id.buttom_btn).setAlpha(0.5f);
        }
    }


    @Override
    public boolean shouldPerformCloseAnimationOnFinish() {
        return true;
    }

    /**
     * Starts both close animations at once. The button accelerates from its current Y to the
     * screen bottom and is hidden when it ends, and the pop-up scales down to its centre. When the
     * scale ends, the popup layout is hidden and the dialog activity is finished.
     */
    @Override
    public void performCloseAnimation() {
        Point size = WindowUtils.getScreenSize(getActivityDialog());
        ObjectAnimator buttonAnimator = ObjectAnimator.ofFloat(getActivityDialog().findViewById(R.id.buttom_btn), "y",getActivityDialog().findViewById(R.id.buttom_btn).getY(), size.y);
        buttonAnimator.setDuration(ANIMATION_DURATION);
        buttonAnimator.setInterpolator(new AccelerateInterpolator());
        buttonAnimator.start();

        buttonAnimator.addListener
                (
                        new AnimationEndPerformer
                                (
                                        new Action() {
                                            @Override
                                            public void execute() {
                                                if (getActivityDialog() != null && getActivityDialog().findViewById(R.id.buttom_btn) != null) {
                                                    getActivityDialog().findViewById(R.id.buttom_btn).setVisibility(View.GONE);
                                                    if (getActivityDialog().findViewById(R.id.buttom_btn).getAnimation() != null) {
                                                        getActivityDialog().findViewById(R.id.buttom_btn).clearAnimation();
                                                    }
                                                }
                                            }
                                        }
                                )
                );

        // Scale 1 to 0 on both axes, pivoting at the view's own centre (0.5 of width and height).
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(ANIMATION_DURATION);
        popupLayout = getActivityDialog().findViewById(R.id.popup_layout);
        popupLayout.startAnimation(scaleAnimation);

        scaleAnimation.setAnimationListener
                (
                        new AnimationEndPerformer
                                (
                                        new Action() {
                                            @Override
                                            public void execute() {
                                                if(popupLayout != null) {
                                                    popupLayout.setVisibility(View.GONE);
                                                    if(popupLayout.getAnimation() != null) {
                                                        popupLayout.clearAnimation();
                                                    }
                                                }
                                                if(getActivityDialog() != null) {
                                                    // Finishing with no animation avoids a second exit
                                                    // effect after the shrink.
                                                    getActivityDialog().forceFinishWithNoAnim();
                                                }
                                            }
                                        }
                                )
                );
    }

}

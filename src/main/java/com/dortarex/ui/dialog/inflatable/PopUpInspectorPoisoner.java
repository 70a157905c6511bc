/*
 * Shows a pop-up for a poison report in one of two modes, chosen by the constructor: viewing an
 * existing Poisoner, or creating a new one at the user's last known location. In view mode, initUI
 * saves the report id in a capped seen-list in default SharedPreferences, fills the report views
 * and turns the bottom button into a thanks button. In create mode, the button submits the typed
 * comment. Server callbacks are posted back through a Handler before performCloseAnimation runs;
 * it slides the button away, shrinks the pop-up and then finishes the dialog activity.
 */
package com.dortarex.ui.dialog.inflatable;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Handler;
import android.preference.PreferenceManager;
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
import com.dortarex.fw.models.Poisoner;
import com.dortarex.fw.serverapi.poisoner.PoisonerCreate;
import com.dortarex.fw.serverapi.poisoner.PoisonerSendThnakYou;
import com.dortarex.ui.dialog.inflatable.abs.InflatableDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PopUpInspectorPoisoner extends InflatableDialog {

    /**
     * Preference key for the ring index of the slot last written in the seen-report list. It is
     * absent, and read as -1, until the first insert.
     */
    private static final String SEEN_COUNTER = "seen_counter";
    /**
     * Preference key for the seen-report list, stored as a JSON array of objects that each hold
     * one "id" string.
     */
    private static final String SEEN_POISONER_LIST = "seen_poisoners_list";
    /**
     * Capacity of the seen-report list. Once it holds 30 ids, new ids overwrite existing slots in
     * ring order instead of growing the list.
     */
    private static final int STACK_AMOUT = 30;
    /**
     * Duration in milliseconds shared by the button drop and the pop-up shrink in
     * performCloseAnimation, so the two run side by side.
     */
    public int ANIMATION_DURATION = 400;
    /**
     * Caller's action for a successful create. It is run at most once and then cleared, and it is
     * also cleared after a thanks.
     */
    Action onCreateWhistleAction;
    /**
     * True only when the dialog is built from an existing Poisoner. It makes the button send a
     * thanks instead of creating a report.
     */
    boolean isLoadReport = false;
    private Poisoner poisoner;
    /**
     * Kept in a field so the shrink animation's end listener can hide the same view it animated.
     */
    private View popupLayout;
    private MediaPlayer mediaPlayer;

    /**
     * View-mode constructor. It stores the report to show and, when system sound is on in
     * UserManager, plays the whistle sound right away.
     */
    public PopUpInspectorPoisoner(Context context, Poisoner poisoner) {
        this.poisoner = poisoner;
        isLoadReport = true;
        //start media player for play sound
        if (UserManager.getInstance().getSystemSound()) {
            /********* Play sound ************/
            mediaPlayer = MediaPlayer.create(context, R.raw.whistle);

            AssetFileDescriptor afd = context.getResources().openRawResourceFd(R.raw.whistle);
            try {
                // MediaPlayer.create returns a player that is already prepared, and setDataSource
                // is only allowed in the idle state, so reset comes first. The raw resource is
                // then loaded by its offset and length and prepared synchronously before start.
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
     * Create-mode constructor. No report is set, isLoadReport stays false, and the action runs
     * only after the server confirms a new report.
     */
    public PopUpInspectorPoisoner(Action onCreateWhistleAction) {
        this.onCreateWhistleAction = onCreateWhistleAction;

    }

    @Override
    public int getLayout() {
        return R.layout.pop_up_report_poison;
    }

    @Override
    public void initUI(final Context context) {
        // Only in view mode: the id is saved as seen first, then the views are filled from the
        // report.
        if (poisoner != null) {
            insertWarningIdToSP("" + poisoner.getId());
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
        // When the dialog activity or the button is not available, no click handler is attached.
        if (getActivityDialog() == null || getActivityDialog().findViewById(R.id.buttom_btn) == null)    {
            return;
        }
        getActivityDialog().findViewById(R.id.buttom_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Handler is created inside onClick, so it is bound to the UI thread's looper.
                // Server callbacks post through it so that view changes and the close animation
                // run on that thread.
                final Handler handler = new Handler();
                // In view mode a thanks is sent only if the user has not already liked the report.
                // If they have, the click does nothing, and loadReport has dimmed the button.
                if (isLoadReport && !poisoner.isDidLikeByUser()) {
                    FlurryManager.sendActionEvent("Thanks");
                    PoisonerSendThnakYou whistleSendThnakYou = new PoisonerSendThnakYou(getActivityDialog());
                    whistleSendThnakYou.thanksUnthanks(poisoner, new Action() {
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

                    // The comment falls back to a default string resource when the edit text is
                    // empty, so a blank field sends that text instead of an empty string.
                    String user_comment = WoofApplication.getContext().getString(R.string.pop_up_inspector_defult_comment_txt);
                    if (!((EditText) getActivityDialog().findViewById(R.id.pop_up_edit_text)).getText().toString().isEmpty()) {
                        user_comment = ((EditText) getActivityDialog().findViewById(R.id.pop_up_edit_text)).getText().toString();
                    }

                    PoisonerCreate whistleCreate = new PoisonerCreate(getActivityDialog());
                    // Sends the new report with LocManager's last known latitude and longitude and
                    // the chosen comment.
                    whistleCreate.create
                            (
                                    LocManager.getInstance().getLastLat(),
                                    LocManager.getInstance().getLastLon(),
                                    user_comment,
                                    new TAction<Poisoner>() {
                                        @Override
                                        public void execute(final Poisoner param) {
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Runs the caller's action at most once and clears
                                                    // it, then closes the pop-up.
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
     * Fills the view-mode layout from poisoner. It hides the edit field and shows the report text,
     * age, thanks count and reporter lines. It returns at once if the dialog activity is gone.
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
        // Age in whole minutes, truncated. For example, a timestamp 150000 ms old gives 2, which
        // is shown as "2" followed by the minutes-ago suffix.
        String minuts = String.valueOf(TimeUnit.MILLISECONDS.toMinutes(currentTime.getTime() - poisoner.getTimestamp().getTime()));

        ((TextView) getActivityDialog().findViewById(R.id.reported_at)).setText
                (minuts +
                        WoofApplication.getContext().getString(R.string.pop_up_inspector_min_ago_txt));

        ((TextView) getActivityDialog().findViewById(R.id.reported_tnx)).setText
                ("" +
                        poisoner.getNumberOfThanks() + WoofApplication.getContext().getString(R.string.pop_up_inspector_tnx_txt));

        // Shows the own-report text when the reporter's id equals the current user's id. Otherwise
        // it shows the reported-by prefix followed by the reporter's first name, or just the
        // prefix when the report has no user.
        if (poisoner != null && poisoner.getUser() != null && poisoner.getUser().getId() != null && poisoner.getUser().getId().equals(UserManager.getInstance().getCurrentUser().getId())) {
            ((TextView) getActivityDialog().findViewById(R.id.reported_by)).setText(WoofApplication.getContext().getString(R.string.pop_up_inspector_you_reported_txt));
        } else {
            ((TextView) getActivityDialog().findViewById(R.id.reported_by)).setText
                    (
                            WoofApplication.getContext().getString(R.string.pop_up_inspector_reported_by_txt) +
                            (poisoner.getUser() != null ? poisoner.getUser().getFirstName() : "")
                    );
        }

        if (poisoner != null && poisoner.getTitle() != null && poisoner.getTitle().isEmpty()) {
            ((TextView) getActivityDialog().findViewById(R.id.pop_up_text_view)).setText(WoofApplication.getContext().getString(R.string.pop_up_inspector_defult_warning_txt));
        } else {
            ((TextView) getActivityDialog().findViewById(R.id.pop_up_text_view)).setText(poisoner.getTitle());
        }
        ((ImageView)getActivityDialog().findViewById(R.id.buttom_btn)).setImageResource(R.drawable.popup_alert_tnx_btn);

        // Dims the button of an already-liked report to half opacity, matching the click handler,
        // which ignores it.
        if (poisoner != null && poisoner.isDidLikeByUser()) {
            getActivityDialog().findViewById(R.id.buttom_btn).setAlpha(0.5f);
        }
    }


    @Override
    public boolean shouldPerformCloseAnimationOnFinish() {
        return true;
    }

    /**
     * Runs two animations of ANIMATION_DURATION together. The button falls from its current Y to
     * the screen bottom with acceleration and is hidden at the end, while the pop-up shrinks to
     * nothing around its centre. Only the end of the shrink finishes the dialog activity.
     */
    @Override
    public void performCloseAnimation() {
        Point size = WindowUtils.getScreenSize(getActivityDialog());
        if(getActivityDialog() != null) {
            ObjectAnimator buttonAnimator = ObjectAnimator.ofFloat(getActivityDialog().findViewById(R.id.buttom_btn), "y", getActivityDialog().findViewById(R.id.buttom_btn).getY(), size.y);
            buttonAnimator.setDuration(ANIMATION_DURATION);
            buttonAnimator.setInterpolator(new AccelerateInterpolator());
            buttonAnimator.start();

            // Adding the listener after start still catches the end, because the animator reports
            // its end on a later frame.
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

            // Scales from 1 to 0 on both axes with the pivot at half the view's width and height,
            // so the pop-up collapses into its centre.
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
                                                    if (popupLayout != null) {
                                                        popupLayout.setVisibility(View.GONE);
                                                        if (popupLayout.getAnimation() != null) {
                                                            popupLayout.clearAnimation();
                                                        }
                                                    }
                                                    if (getActivityDialog() != null) {
                                                        // Finishes without a further animation, since the
                                                        // shrink has already played.
                                                        getActivityDialog().forceFinishWithNoAnim();
                                                    }

                                                }
                                            }
                                    )
                    );
        }
    }

    /**
     * Records warningId in a ring of at most STACK_AMOUT ids kept in default SharedPreferences.
     * Each call advances the stored counter by one modulo 30. A new id is appended while the list
     * size is at most that index, and otherwise it overwrites the slot at that index. Trace: the
     * first call reads -1, gets 0 and stores [a]; after 30 ids the counter is 29, and the next id
     * gives 0 and replaces slot 0. A duplicate leaves the list unchanged, but the counter still
     * advances and is saved.
     */
    public void insertWarningIdToSP(String warningId) {
        JSONArray ja = null;
        int counter = 0;
        ArrayList<String> seenWarning = new ArrayList<String>();
        Context context = WoofApplication.getContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        try {
            /*get counter and seen waring array*/
            counter = prefs.getInt(SEEN_COUNTER, -1);
            String tempJsonArray = prefs.getString(SEEN_POISONER_LIST, "");
            if (tempJsonArray != null && !tempJsonArray.isEmpty()) {
                ja = new JSONArray(tempJsonArray);
                for (int i = 0; i < ja.length(); i++) {
                    seenWarning.add(((JSONObject) ja.get(i)).getString("id"));
                }
            }
        } catch (JSONException e1) {
            // A JSON error is logged and the method goes on with whatever was read. If the array
            // itself failed to parse, ja is still null and the list starts over.
            e1.printStackTrace();
        }
        // increase counter till the warning stak is full than return to zoro and rewrite the JSONArray
        counter = (counter + 1) % STACK_AMOUT;

        // With nothing stored, seenWarning is reset to an empty list, so the block below appends
        // warningId as the only entry and sets counter to 0.
        if (ja == null || seenWarning == null) {
            ja = new JSONArray();
            JSONObject jo = new JSONObject();
            try {
                jo.put("id", warningId);
                ja.put(jo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            seenWarning = new ArrayList<String>();
        }
        if (seenWarning != null) {//Check the size of array that is not bigger than STACK_AMOUT const
            // The array is rebuilt in list order from seenWarning, so slot positions match the
            // counter on the next call.
            ja = new JSONArray();
            if (!seenWarning.contains(warningId)) {
                // Appending sets counter to the new last index, which keeps it in step when
                // earlier duplicate calls pushed it past the end. For example, with a list of size
                // 3 and a counter of 4, the id is appended and the counter becomes 3.
                if (seenWarning.size() <= counter) {
                    seenWarning.add(warningId);
                    counter = seenWarning.size() - 1;
                } else {
                    seenWarning.set(counter, warningId);
                }
            }
            try {
                for (String id : seenWarning) {
                    JSONObject jo = new JSONObject();
                    jo.put("id", id);
                    ja.put(jo);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Written as two separate synchronous commits: the list first, then the counter.
        prefs
                .edit()
                .putString(SEEN_POISONER_LIST, ja.toString())
                .commit();
        prefs
                .edit()
                .putInt(SEEN_COUNTER, counter)
                .commit();
    }

}

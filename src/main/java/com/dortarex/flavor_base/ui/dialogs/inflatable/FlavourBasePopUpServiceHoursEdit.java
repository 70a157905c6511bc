/*
 * Shows a popup for editing service hours in three day groups, keyed "0-4", "5" and "6". Each
 * group is set to an open and close time, to 24/7, or, for the second and third groups, to closed,
 * and one all-days box makes every day 24/7. initUI first loads a previous JSON result into the
 * controls and then wires the listeners. Those listeners call clearAllCheckboxes so each group
 * keeps a single active choice. On done, getResultString writes the controls back into the same
 * JSON array format for onFinish, and a scale-down animation closes the dialog.
 */
package com.dortarex.flavor_base.ui.dialogs.inflatable;

import android.app.TimePickerDialog;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dortarex.R;
import com.dortarex.common.interfaces.TAction;
import com.dortarex.common.utils.WindowUtils;
import com.dortarex.ui.dialog.inflatable.abs.InflatableDialog;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlavourBasePopUpServiceHoursEdit extends InflatableDialog {

    /**
     * Kinds of control a user can pick inside a group; clearAllCheckboxes keeps the picked kind
     * and resets the other kinds in that group.
     */
    protected static final int TEXT = 0;
    protected static final int OPEN_247_CHECKBOX = 1;
    protected static final int CLOSED_CHECKBOX = 2;
    /**
     * JSON array text in the format getResultString produces; null or empty skips the restore
     * step, so the layout's default values stay.
     */
    protected final String lastResult;
    /**
     * Receives the serialized hours when done is pressed; may be null, in which case the dialog
     * just closes.
     */
    private final TAction<String> onFinish;
    /**
     * Length of the close scale animation in milliseconds; public and non-final, so callers can
     * change it before closing.
     */
    public int ANIMATION_DURATION = 400;
    /**
     * Cached in initUI so performCloseAnimation can animate and hide it; stays null until initUI
     * runs.
     */
    private View popupLayout;

    public FlavourBasePopUpServiceHoursEdit(String lastResult, TAction<String> onFinish) {
        this.lastResult = lastResult;
        this.onFinish = onFinish;
    }

    @Override
    public int getLayout() {
        return R.layout.pop_up_service_hours_edit;
    }

    @Override
    public void initUI(Context context) {

        // Pressing the background does not dismiss, so edits are not lost by a stray tap.
        getActivityDialog().setCloseOnBackgroundPress(false);

        popupLayout = getActivityDialog().findViewById(R.id.popup_layout);
        getActivityDialog().showPopup(null);

        // Restore must run before the listeners are wired. setChecked does not fire click
        // listeners, so restoring triggers no listener.
        if (lastResult != null && !lastResult.isEmpty()) {
            initLastResults();
        }

        initScreenUi();
    }

    protected void initLastResults() {
        // Groups 2 and 3 start out closed. A saved array omits closed groups, so a group with no
        // entry keeps this state, and an entry for it later overrides it.
        clearAllCheckboxes(CLOSED_CHECKBOX, 2);
        ((CheckBox) getActivityDialog().findViewById(R.id.close_2_checkbox)).setChecked(true);
        clearAllCheckboxes(CLOSED_CHECKBOX, 3);
        ((CheckBox) getActivityDialog().findViewById(R.id.close_3_checkbox)).setChecked(true);
        // If parsing fails or an entry lacks a key, the JSONException stops the loop. Entries
        // applied before the failure stay on screen. Day values other than the four handled ones
        // are skipped.
        JSONArray ja;
        try {
            ja = new JSONArray(lastResult);
            for (int i = 0; i < ja.length(); i++) {
                JSONObject tempJo = ja.getJSONObject(i);
                String openHours = tempJo.getString("start_time");
                String closeHours = tempJo.getString("end_time");
                String day = tempJo.getString("day");

                // The keys "0-4", "5" and "6" fill their groups. A "0-6" entry, written when all
                // days are 24/7, checks the all-days box and sets every group to 24/7.
                if (day.equals("0-4")) {
                    // "24/7" in start_time marks a round-the-clock group; the end_time then holds
                    // the same marker and is not read.
                    if (openHours.equals("24/7")) {
                        ((CheckBox) getActivityDialog().findViewById(R.id.all_day_1_check_box)).setChecked(true);
                        clearAllCheckboxes(OPEN_247_CHECKBOX, 1);
                    } else {
                        ((TextView) getActivityDialog().findViewById(R.id.open_time_1)).setText(openHours);
                        ((TextView) getActivityDialog().findViewById(R.id.close_time_1)).setText(closeHours);
                        // TEXT mode gives the time fields full opacity and unchecks the 24/7 box.
                        // For groups 2 and 3 it also unchecks the closed box that the opening
                        // lines checked.
                        clearAllCheckboxes(TEXT, 1);
                    }
                } else if (day.equals("5")) {
                    if (openHours.equals("24/7")) {
                        ((CheckBox) getActivityDialog().findViewById(R.id.all_day_2_check_box)).setChecked(true);
                        clearAllCheckboxes(OPEN_247_CHECKBOX, 2);
                    } else {
                        ((TextView) getActivityDialog().findViewById(R.id.open_time_2)).setText(openHours);
                        ((TextView) getActivityDialog().findViewById(R.id.close_time_2)).setText(closeHours);
                        clearAllCheckboxes(TEXT, 2);
                    }
                } else if (day.equals("6")) {
                    if (openHours.equals("24/7")) {
                        ((CheckBox) getActivityDialog().findViewById(R.id.all_day_3_check_box)).setChecked(true);
                        clearAllCheckboxes(OPEN_247_CHECKBOX, 3);
                    } else {
                        ((TextView) getActivityDialog().findViewById(R.id.open_time_3)).setText(openHours);
                        ((TextView) getActivityDialog().findViewById(R.id.close_time_3)).setText(closeHours);
                        clearAllCheckboxes(TEXT, 3);
                    }
                } else if (day.equals("0-6")) {
                    ((CheckBox) getActivityDialog().findViewById(R.id.all_days_check_box)).setChecked(true);
                    ((CheckBox) getActivityDialog().findViewById(R.id.all_day_1_check_box)).setChecked(true);
                    clearAllCheckboxes(OPEN_247_CHECKBOX, 1);
                    ((CheckBox) getActivityDialog().findViewById(R.id.all_day_2_check_box)).setChecked(true);
                    clearAllCheckboxes(OPEN_247_CHECKBOX, 2);
                    ((CheckBox) getActivityDialog().findViewById(R.id.all_day_3_check_box)).setChecked(true);
                    clearAllCheckboxes(OPEN_247_CHECKBOX, 3);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initScreenUi() {
        // The callback gets the result before the animation starts, so it sees the final values
        // while the popup is still visible.
        getActivityDialog().findViewById(R.id.done_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (onFinish != null) {
                    onFinish.execute(getResultString());
                }
                performCloseAnimation();
            }
        });
        View.OnClickListener onTextClickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Only TextViews are handled; the field text must be "H:M" with a colon, because
                // hours and minutes are split at the first colon, so "09:30" opens the picker at 9
                // and 30.
                Calendar mcurrentTime = Calendar.getInstance();
                if (v instanceof TextView) {
                    String tempText = ((TextView) v).getText().toString();
                    String hours = tempText.substring(0, tempText.indexOf(":"));
                    String mins = tempText.substring(tempText.indexOf(":") + 1);
                    // The picker runs in 24-hour mode. On set it writes zero-padded values, so
                    // hour 7 and minute 5 become "07:05", which keeps the format this parser and
                    // getResultString expect.
                    TimePickerDialog timePickerDialog = new TimePickerDialog(getActivityDialog(), new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                            ((TextView) v).setText(String.format("%02d", hourOfDay) + ":" + String.format("%02d", minute));
                        }
                    }, Integer.valueOf(hours), Integer.valueOf(mins), true);
                    timePickerDialog.show();
                    // The group switches to time mode as soon as the picker opens, before any time
                    // is chosen, so cancelling the picker still leaves the group in time mode.
                    clearAllCheckboxes(TEXT, (int) v.getTag());
                }
            }
        };

        // Tags hold the group number 1 to 3 that the shared listeners pass to clearAllCheckboxes.
        // They must be set before any click, because the listeners cast the tag to int. Group 1
        // has no closed box to tag.
        getActivityDialog().findViewById(R.id.open_time_1).setTag(1);
        getActivityDialog().findViewById(R.id.close_time_1).setTag(1);
        getActivityDialog().findViewById(R.id.all_day_1_check_box).setTag(1);

        getActivityDialog().findViewById(R.id.open_time_2).setTag(2);
        getActivityDialog().findViewById(R.id.close_time_2).setTag(2);
        getActivityDialog().findViewById(R.id.all_day_2_check_box).setTag(2);
        getActivityDialog().findViewById(R.id.close_2_checkbox).setTag(2);

        getActivityDialog().findViewById(R.id.close_time_3).setTag(3);
        getActivityDialog().findViewById(R.id.open_time_3).setTag(3);
        getActivityDialog().findViewById(R.id.all_day_3_check_box).setTag(3);
        getActivityDialog().findViewById(R.id.close_3_checkbox).setTag(3);


        getActivityDialog().findViewById(R.id.open_time_1).setOnClickListener(onTextClickListener);
        getActivityDialog().findViewById(R.id.open_time_2).setOnClickListener(onTextClickListener);
        getActivityDialog().findViewById(R.id.open_time_3).setOnClickListener(onTextClickListener);

        getActivityDialog().findViewById(R.id.close_time_1).setOnClickListener(onTextClickListener);
        getActivityDialog().findViewById(R.id.close_time_2).setOnClickListener(onTextClickListener);
        getActivityDialog().findViewById(R.id.close_time_3).setOnClickListener(onTextClickListener);

        // A click toggles the box first and the listener then re-checks it, so tapping an active
        // 24/7 box never turns it off. Leaving 24/7 happens by choosing a time field or the closed
        // box.
        View.OnClickListener onOpenCheckBoxClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CheckBox) v).setChecked(true);
                clearAllCheckboxes(OPEN_247_CHECKBOX, (int) v.getTag());
            }
        };

        getActivityDialog().findViewById(R.id.all_day_1_check_box).setOnClickListener(onOpenCheckBoxClickListener);
        getActivityDialog().findViewById(R.id.all_day_2_check_box).setOnClickListener(onOpenCheckBoxClickListener);
        getActivityDialog().findViewById(R.id.all_day_3_check_box).setOnClickListener(onOpenCheckBoxClickListener);

        // Same forced-check pattern for the closed boxes, which exist only for groups 2 and 3.
        View.OnClickListener onCloseCheckBoxClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CheckBox) v).setChecked(true);
                clearAllCheckboxes(CLOSED_CHECKBOX, (int) v.getTag());
            }
        };

        getActivityDialog().findViewById(R.id.close_2_checkbox).setOnClickListener(onCloseCheckBoxClickListener);
        getActivityDialog().findViewById(R.id.close_3_checkbox).setOnClickListener(onCloseCheckBoxClickListener);

        // On click the box has already toggled, so isChecked gives the new state. That state is
        // copied to all three 24/7 boxes without touching dimming or closed boxes; while it is
        // checked, getResultString ignores the per-group controls.
        final CheckBox cb = (CheckBox) getActivityDialog().findViewById(R.id.all_days_check_box);
        getActivityDialog().findViewById(R.id.all_days_check_box).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (cb.isChecked()) {
                    ((CheckBox) getActivityDialog().findViewById(R.id.all_day_1_check_box)).setChecked(true);
                    ((CheckBox) getActivityDialog().findViewById(R.id.all_day_2_check_box)).setChecked(true);
                    ((CheckBox) getActivityDialog().findViewById(R.id.all_day_3_check_box)).setChecked(true);
                } else {
                    ((CheckBox) getActivityDialog().findViewById(R.id.all_day_1_check_box)).setChecked(false);
                    ((CheckBox) getActivityDialog().findViewById(R.id.all_day_2_check_box)).setChecked(false);
                    ((CheckBox) getActivityDialog().findViewById(R.id.all_day_3_check_box)).setChecked(false);
                }
            }
        });
    }

    /**
     * Makes the control kind currentClickedUi the only active one in group tag. Time fields drop
     * to half opacity unless TEXT was picked. The 24/7 box and, in groups 2 and 3, the closed box
     * are unchecked unless they were picked. For example, (OPEN_247_CHECKBOX, 2) dims group 2's
     * times, keeps its 24/7 box and unchecks close_2. A tag outside 1 to 3 changes nothing.
     */
    protected void clearAllCheckboxes(int currentClickedUi, int tag) {
        switch (tag) {
            case 1:
                if (currentClickedUi != TEXT) {
                    getActivityDialog().findViewById(R.id.open_time_1).setAlpha(0.5f);
                    getActivityDialog().findViewById(R.id.close_time_1).setAlpha(0.5f);
                } else {
                    getActivityDialog().findViewById(R.id.open_time_1).setAlpha(1.0f);
                    getActivityDialog().findViewById(R.id.close_time_1).setAlpha(1.0f);
                }
                if (currentClickedUi != OPEN_247_CHECKBOX) {
                    ((CheckBox) getActivityDialog().findViewById(R.id.all_day_1_check_box)).setChecked(false);
                }
                break;
            case 2:
                if (currentClickedUi != TEXT) {
                    getActivityDialog().findViewById(R.id.open_time_2).setAlpha(0.5f);
                    getActivityDialog().findViewById(R.id.close_time_2).setAlpha(0.5f);
                } else {
                    getActivityDialog().findViewById(R.id.open_time_2).setAlpha(1.0f);
                    getActivityDialog().findViewById(R.id.close_time_2).setAlpha(1.0f);
                }
                if (currentClickedUi != OPEN_247_CHECKBOX) {
                    ((CheckBox) getActivityDialog().findViewById(R.id.all_day_2_check_box)).setChecked(false);
                }
                if (currentClickedUi != CLOSED_CHECKBOX) {
                    ((CheckBox) getActivityDialog().findViewById(R.id.close_2_checkbox)).setChecked(false);
                }

                break;
            case 3:
                if (currentClickedUi != TEXT) {
                    getActivityDialog().findViewById(R.id.open_time_3).setAlpha(0.5f);
                    getActivityDialog().findViewById(R.id.close_time_3).setAlpha(0.5f);
                } else {
                    getActivityDialog().findViewById(R.id.open_time_3).setAlpha(1.0f);
                    getActivityDialog().findViewById(R.id.close_time_3).setAlpha(1.0f);
                }
                if (currentClickedUi != OPEN_247_CHECKBOX) {
                    ((CheckBox) getActivityDialog().findViewById(R.id.all_day_3_check_box)).setChecked(false);
                }
                if (currentClickedUi != CLOSED_CHECKBOX) {
                    ((CheckBox) getActivityDialog().findViewById(R.id.close_3_checkbox)).setChecked(false);
                }

                break;
        }
    }

    /**
     * Builds the JSON array that initLastResults reads back. If the all-days box is checked, the
     * result is one entry with day "0-6" and "24/7" times. Otherwise group 1 always gives an
     * entry, and groups 2 and 3 give one only when not closed. For example, 09:00 to 18:00, 24/7
     * and closed yields two entries, for "0-4" and "5".
     */
    protected String getResultString() {
        CheckBox all247CB = (CheckBox) getActivityDialog().findViewById(R.id.all_days_check_box);
        JSONArray ja;
        try {
            ja = new JSONArray();

            JSONObject jo = new JSONObject();
            // Each group reads its 24/7 box before its time fields, so a checked 24/7 box wins
            // over whatever text the fields hold.
            if (!all247CB.isChecked()) {
                if (((CheckBox) getActivityDialog().findViewById(R.id.all_day_1_check_box)).isChecked()) {
                    jo.put("start_time", "24/7");
                    jo.put("end_time", "24/7");
                } else {
                    jo.put("start_time", ((TextView) getActivityDialog().findViewById(R.id.open_time_1)).getText().toString());
                    jo.put("end_time", ((TextView) getActivityDialog().findViewById(R.id.close_time_1)).getText().toString());
                }
                jo.put("day", "0-4");
                ja.put(jo);

                // A new object per group, because JSONArray.put stores the object itself and
                // changing the old one would alter the entry already added.
                jo = new JSONObject();
                if (!((CheckBox) getActivityDialog().findViewById(R.id.close_2_checkbox)).isChecked()) {
                    if (((CheckBox) getActivityDialog().findViewById(R.id.all_day_2_check_box)).isChecked()) {
                        jo.put("start_time", "24/7");
                        jo.put("end_time", "24/7");
                    } else {
                        jo.put("start_time", ((TextView) getActivityDialog().findViewById(R.id.open_time_2)).getText().toString());
                        jo.put("end_time", ((TextView) getActivityDialog().findViewById(R.id.close_time_2)).getText().toString());
                    }
                    jo.put("day", "5");
                    ja.put(jo);
                }

                jo = new JSONObject();
                if (!((CheckBox) getActivityDialog().findViewById(R.id.close_3_checkbox)).isChecked()) {
                    if (((CheckBox) getActivityDialog().findViewById(R.id.all_day_3_check_box)).isChecked()) {
                        jo.put("start_time", "24/7");
                        jo.put("end_time", "24/7");
                    } else {
                        jo.put("start_time", ((TextView) getActivityDialog().findViewById(R.id.open_time_3)).getText().toString());
                        jo.put("end_time", ((TextView) getActivityDialog().findViewById(R.id.close_time_3)).getText().toString());
                    }
                    jo.put("day", "6");
                    ja.put(jo);
                }
            } else {
                jo.put("start_time", "24/7");
                jo.put("end_time", "24/7");
                jo.put("day", "0-6");
                ja.put(jo);
            }
            // On a JSONException the empty string goes to onFinish. Fed back as lastResult, it
            // makes initUI skip the restore step.
            return ja.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    public boolean shouldPerformCloseAnimationOnFinish() {
        return true;
    }

    @Override
    public void performCloseAnimation() {
        // Shrinks both axes from full size to zero around the popup's centre.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);

        if(scaleAnimation != null) {
            scaleAnimation.setDuration(ANIMATION_DURATION);
        }

        if(scaleAnimation == null
                || popupLayout == null
                ||  getActivityDialog() == null
                || getActivityDialog().findViewById(R.id.ok_button) == null)
        {
            getActivityDialog().forceFinishWithNoAnim();
        }

        WindowUtils.getScreenSize(getActivityDialog());
        // When the animation ends, the layout is hidden and its animation cleared, so the last
        // scaled frame is not drawn again. The dialog is then closed with forceFinishWithNoAnim,
        // so no second exit animation runs.
        if(scaleAnimation != null && popupLayout != null) {
            popupLayout.startAnimation(scaleAnimation);
            scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if(popupLayout != null)
                    {
                        popupLayout.setVisibility(View.GONE);
                        if(popupLayout.getAnimation() != null)
                        {
                            popupLayout.clearAnimation();
                        }
                    }

                    if(getActivityDialog()!=null) {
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

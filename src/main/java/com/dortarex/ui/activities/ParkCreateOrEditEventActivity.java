/*
 * Builds a screen that creates a new park event or edits an existing one, depending on which
 * static starter ran before launch. Starter methods store the park and the optional event in
 * static fields, and onCreate reads them to wire the invite list, date picking, the public/private
 * toggle and the send button. Picking a time chains the date dialog into the time dialog, and both
 * write into one shared Calendar whose instant is sent on submit. Sending passes the selected
 * dogs, text and visibility to an upload helper, and its callbacks return to the UI thread to
 * finish the screen or re-enable sending.
 */
package com.dortarex.ui.activities;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.sleepbot.datetimepicker.time.TimePickerDialog;
import com.dortarex.R;
import com.dortarex.common.interfaces.TAction;
import com.dortarex.common.utils.DateUtils;
import com.dortarex.fw.managers.UserManager;
import com.dortarex.fw.models.Dog;
import com.dortarex.fw.models.Park;
import com.dortarex.fw.models.ParkEvent;
import com.dortarex.fw.models.ParkEventInvitation;
import com.dortarex.fw.serverapi.park.ParkEventUploadOrEdit;
import com.dortarex.ui.activities.abs.SlideInActivity;
import com.dortarex.ui.adapters.ParkSelectToInviteAdapter;
import com.dortarex.ui.dialog.DialogGenerator;
import com.dortarex.ui.dialog.inflatable.PopUpError;
import com.dortarex.ui.fragments.ParkEventsFragment;

import it.sephiroth.android.library.widget.HListView;

import java.text.ParseException;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;

public class ParkCreateOrEditEventActivity extends SlideInActivity implements com.sleepbot.datetimepicker.time.TimePickerDialog.OnTimeSetListener, DatePickerDialog.OnDateSetListener {
    /**
     * Starts at the current moment and is the single source of the event time: the pickers,
     * edit-mode loading and the send call all read or write it.
     */
    final Calendar calendar = Calendar.getInstance();
    /**
     * Both pickers are built when the instance is constructed, so they open preset to the moment
     * the activity object was created, not the moment they are shown.
     */
    final com.fourmob.datetimepicker.date.DatePickerDialog datePickerDialog = com.fourmob.datetimepicker.date.DatePickerDialog.newInstance(this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), true);
    final com.sleepbot.datetimepicker.time.TimePickerDialog timePickerDialog = com.sleepbot.datetimepicker.time.TimePickerDialog.newInstance(this, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false, false);
    /**
     * Static so the starter methods can hand data to the instance the system creates later; a null
     * parkEvent means create mode.
     */
    private static Park park;
    private static ParkEvent parkEvent;
    private ImageButton parkEventPrivate;
    private ImageButton parkEventPublic;
    public static final String DATEPICKER_TAG = "datepicker";
    public static final String TIMEPICKER_TAG = "timepicker";

    private boolean isPublic = false;

    /**
     * Create mode: clears any event left over from an earlier edit so onCreate does not load stale
     * data; a null park starts nothing.
     */
    public static void startWithPark(Activity calling, Park park) {
        if (park == null)
            return;

        ParkCreateOrEditEventActivity.park = park;
        parkEvent = null;
        start(calling, ParkCreateOrEditEventActivity.class);
    }

    /**
     * Edit mode needs both values, because the title comes from the park and the form is filled
     * from the event.
     */
    public static void startWithEvent(Activity calling, Park park, ParkEvent parkEvent) {
        if (parkEvent == null || park == null)
            return;

        ParkCreateOrEditEventActivity.park = park;
        ParkCreateOrEditEventActivity.parkEvent = parkEvent;

        start(calling, ParkCreateOrEditEventActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the base class yields no layout, the views below do not exist, so setup is skipped
        // entirely.
        if (getAllScreenLayout() == null) {
            return;
        }

        // The adapter is built first because the send button and edit-mode loading both need it.
        // The toggle must be wired before setupEditModeData, which calls setPublic or setPrivate
        // on the button fields and would hit null references otherwise.
        final ParkSelectToInviteAdapter adapter = setupSelectToInviteUi();
        setupDateUI();
        setupSendButton(adapter);
        setupPrivatePublicToglle();
        setupEditModeData(adapter);

        // Calendar.getInstance already uses the default zone, and setTimeZone keeps the stored
        // instant, so a time loaded in edit mode is unchanged.
        calendar.setTimeZone(TimeZone.getDefault());
    }

    private void setupEditModeData(ParkSelectToInviteAdapter adapter) {
        if (parkEvent != null) {
            calendar.setTime(parkEvent.getTimeOfEvent());

            try {
                ((Button) findViewById(R.id.park_event_create_time)).setText(DateUtils.toSimpleDateTimeFormat(calendar.getTime()));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // A set, so a dog that appears in several invitations is selected only once.
            Set<Dog> dogs = new HashSet<Dog>();
            for (ParkEventInvitation pei : parkEvent.getParkEventInvitations()) {
                dogs.add(pei.getDog());
            }

            adapter.setSelectedSet(dogs);
            if (parkEvent.isPublic) {
                setPublic();
            } else {
                setPrivate();
            }
            EditText textToSend = (EditText) findViewById(R.id.park_event_create_text);
            textToSend.setText(parkEvent.getTitle());
        }
    }

    private void setupPrivatePublicToglle() {
        parkEventPublic = ((ImageButton) findViewById(R.id.park_event_btn_public));
        parkEventPrivate = ((ImageButton) findViewById(R.id.park_event_btn_private));
        parkEventPublic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setPublic();
            }
        });
        parkEventPrivate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setPrivate();
            }
        });
    }

    private void setupSendButton(final ParkSelectToInviteAdapter adapter) {
        findViewById(R.id.park_event_send_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                final EditText textToSend = (EditText) findViewById(R.id.park_event_create_text);

                // A private event must invite someone; a public event may be sent with no dogs
                // selected.
                if (!isPublic && adapter.getSelectedSet().size() == 0) {
                    DialogGenerator.generate(ParkCreateOrEditEventActivity.this, new PopUpError(getString(R.string.you_must_select_at_least_one_dog_in_prive_meet)));
                    return;
                }

                // Disabling and dimming the button blocks a second submit while the request is
                // pending; only the error callback restores it.
                findViewById(R.id.park_event_send_btn).setEnabled(false);
                findViewById(R.id.park_event_send_btn).setAlpha(0.5f);

                // Passing the static parkEvent lets the helper tell create from edit: null
                // creates, non-null edits that event.
                new ParkEventUploadOrEdit(ParkCreateOrEditEventActivity.this).createOrEdit(parkEvent, calendar.getTime(), adapter.getSelectedSet(), park, textToSend.getText().toString(), isPublic, new TAction<ParkEvent>() {
                    @Override
                    public void execute(final ParkEvent parkEvent) {

                        // Posted through the activity so that finish and view changes run on the
                        // UI thread.
                        ParkCreateOrEditEventActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The callback parameter shadows the field, so the static field is
                                // named in full; it is null only in create mode, when the events
                                // list must reload to show the new event.
                                if (ParkCreateOrEditEventActivity.parkEvent == null) {
                                    ParkEventsFragment.shouldReloadOnResume = true;
                                }

                                finish();
                            }
                        });

                    }
                }, new TAction<String>() {
                    @Override
                    public void execute(final String msg) {

                        ParkCreateOrEditEventActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The send button is re-enabled and restored to full opacity so
                                // the user can retry.
                                Toast.makeText(ParkCreateOrEditEventActivity.this, "Error " + msg, Toast.LENGTH_LONG).show();
                                findViewById(R.id.park_event_send_btn).setEnabled(true);
                                findViewById(R.id.park_event_send_btn).setAlpha(1f);
                            }
                        });

                    }
                });
            }
        });

    }

    private ParkSelectToInviteAdapter setupSelectToInviteUi() {
        // The candidates are the current dog's followings; the callback receives the selected
        // count, so 3 selected dogs shows "SELECT FRIENDS (3)".
        final ParkSelectToInviteAdapter adapter = new ParkSelectToInviteAdapter(ParkCreateOrEditEventActivity.this, UserManager.getInstance().getCurrentDog().getFollowings(), new TAction<Integer>() {
            @Override
            public void execute(Integer param) {
                ((TextView) findViewById(R.id.park_event_select_friends_counter)).setText("SELECT FRIENDS (" + param + ")");
            }
        });
        ((HListView) findViewById(R.id.park_events_invitations)).setAdapter(adapter);

        ((EditText) findViewById(R.id.park_event_create_search)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Filters the invite list by name after each edit of the search box.
                adapter.filterByName(editable.toString());
            }
        });

        // The tag records the toggle state: while set, the next click invites all, and while null,
        // it invites none. The label and check box show the action last taken, starting in the
        // invite-none look.
        findViewById(R.id.park_event_invite_all).setTag("ALL_INVITED");
        ((Button) findViewById(R.id.park_event_invite_all)).setText(getString(R.string.invite_none));
        ((Button) findViewById(R.id.park_event_invite_all)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_box_normal, 0, 0, 0);
        findViewById(R.id.park_event_invite_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no tag, the last action was invite all, so this click clears every
                // selection and sets the tag back.
                if (view.getTag() == null) {
                    view.setTag("ALL_INVITED");
                    ((Button) view).setText(getString(R.string.invite_none));
                    ((Button) view).setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_box_normal, 0, 0, 0);
                    adapter.inviteNone();
                } else {
                    view.setTag(null);
                    ((Button) view).setText(getResources().getString(R.string.invite_all));
                    ((Button) view).setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_box_pressed, 0, 0, 0);
                    adapter.inviteAll();
                }
            }
        });

        return adapter;
    }

    private void setupDateUI() {
        // Limits the years the date dialog offers to a fixed range.
        datePickerDialog.setYearRange(2015, 2028);
        // Closing on a single tap lets one tap pick the date and move straight on to the time
        // dialog.
        datePickerDialog.setCloseOnSingleTapDay(true);
        timePickerDialog.setCloseOnSingleTapMinute(true);
        findViewById(R.id.park_event_create_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                datePickerDialog.show(getSupportFragmentManager(), DATEPICKER_TAG);
            }
        });
    }

    @Override
    public int getLayout() {
        return R.layout.fragment_create_or_edit_event_fragment;
    }

    @Override
    public String getTopTitle() {
        return park == null ? "" : park.getName();
    }

    @Override
    public void onDateSet(com.fourmob.datetimepicker.date.DatePickerDialog datePickerDialog, int year, int month, int day) {
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);

        // Date and time are picked in sequence: the time dialog opens only after a date is set,
        // and the button label refreshes only once a time is set.
        timePickerDialog.show(getSupportFragmentManager(), TIMEPICKER_TAG);
    }

    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
        // Seconds and milliseconds keep whatever the calendar already held; only the hour and
        // minute change.
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);

        try {
            ((Button) findViewById(R.id.park_event_create_time)).setText(DateUtils.toSimpleDateTimeFormat(calendar.getTime()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only flips the flag and the two button images; the value is read when sending.
     */
    private void setPublic() {
        isPublic = true;
        parkEventPublic.setImageResource(R.drawable.park_screen_btn_public_pressed);
        parkEventPrivate.setImageResource(R.drawable.park_screen_btn_private_normal);
    }

    private void setPrivate() {
        isPublic = false;
        parkEventPublic.setImageResource(R.drawable.park_screen_btn_public_normal);
        parkEventPrivate.setImageResource(R.drawable.park_screen_btn_private_pressed);
    }
}

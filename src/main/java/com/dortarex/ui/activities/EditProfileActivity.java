/*
 * Edit-profile screen built on the slide-in base, which it gives a layout and a title. It keeps
 * the keyboard hidden on open and keeps an analytics session for the time the screen is started.
 */
package com.dortarex.ui.activities;

import android.os.Bundle;
import android.view.WindowManager;

import com.flurry.android.FlurryAgent;
import com.dortarex.R;
import com.dortarex.fw.managers.FlurryManager;
import com.dortarex.ui.activities.abs.SlideInActivity;

public class EditProfileActivity extends SlideInActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // keep the soft keyboard hidden when the screen opens
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    public int getLayout() {
        return R.layout.activity_edit_profile;
    }

    @Override
    public String getTopTitle() {
        return getString(R.string.edit_profile_activity_top_title_txt);
    }

    @Override
    protected void onStop() {
        FlurryManager.endSession(this);
        super.onStop();
    }

    @Override
    protected void onStart() {
        // SDK logging is turned off, then the session starts before super.onStart; onStop ends it
        // before super.onStop.
        FlurryAgent.setLogEnabled(false);
        FlurryManager.startSession(this);
        super.onStart();
    }
}

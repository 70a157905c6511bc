/*
 * Builds the settings screen, where each row gets a click listener that logs an analytics event
 * and then acts: it opens another screen, composes a mail or share intent, flips the sound
 * preference, logs out, or restarts the tutorial. The sound choice and the tutorial flag live in
 * the app's default shared preferences, and logout wipes that whole store along with every cache,
 * the app's private files and the session held in UserManager. Callers go through start, which
 * launches the screen and keeps the tutorial callback in a static field. The privacy rows are
 * wired by handlePrivacySettings, which preselects the user's current level without contacting the
 * server.
 */
package com.dortarex.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.dortarex.R;
import com.dortarex.WoofApplication;
import com.dortarex.common.interfaces.Action;
import com.dortarex.common.interfaces.TAction;
import com.dortarex.common.interfaces.wrappers.EmptyTAction;
import com.dortarex.common.utils.standartcallbacks.StandartErrorAction;
import com.dortarex.fw.caches.BreedCache;
import com.dortarex.fw.caches.CommentCache;
import com.dortarex.fw.caches.DogCache;
import com.dortarex.fw.caches.GalleryImageCache;
import com.dortarex.fw.caches.InvitationCache;
import com.dortarex.fw.caches.NotificationCache;
import com.dortarex.fw.caches.ParkCache;
import com.dortarex.fw.caches.RecomindationCache;
import com.dortarex.fw.caches.ShopCache;
import com.dortarex.fw.caches.UserCache;
import com.dortarex.fw.caches.VetrinerCache;
import com.dortarex.fw.caches.WhistleCache;
import com.dortarex.fw.managers.EnvHolder;
import com.dortarex.fw.managers.FlurryManager;
import com.dortarex.fw.managers.UserManager;
import com.dortarex.fw.models.User;
import com.dortarex.fw.serverapi.user.UserUpdateSpecific;
import com.dortarex.ui.activities.abs.WoofActivity;

import java.io.File;

public class SettingsActivity extends WoofActivity{

    /**
     * Key of the boolean in the default shared preferences; a missing entry is read as true, so
     * sound counts as on until the user turns it off.
     */
    public static final String SYSTEM_SOUND = "system_sound";
    /**
     * Mirrors the stored preference for this screen: it is loaded in onCreate, and the sound row
     * flips it before writing it back.
     */
    boolean systemSound = true;

    /**
     * Static, so it outlives any one instance and is shared by all of them; each call to start
     * replaces it, and the tutorial row runs whatever was stored last, if anything.
     */
    private static Action startTutorial;


    /**
     * Launches the screen with no extras; the tutorial callback travels through the static field
     * rather than the intent, and it may be null.
     */
    public static void start(Context c, Action startTutorial1) {
        Intent intent = new Intent(c, SettingsActivity.class);
        c.startActivity(intent);
        startTutorial = startTutorial1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reports a timed view of this screen to analytics before the layout is inflated.
        FlurryManager.sendTimedViewEvent(this);


        setContentView(R.layout.activity_settings);

        SharedPreferences soundPref= PreferenceManager
                .getDefaultSharedPreferences(WoofApplication.getContext());

        // Falls back to true when the key was never written, or after logout has cleared the
        // preferences.
        systemSound = soundPref.getBoolean(SYSTEM_SOUND,true);



        // Only the off state is painted here; when sound is on, the row keeps the look the layout
        // gives it, which the toggle handler restores with background resource 0 and the on text
        // and icon.
        if(!systemSound){

            // The ARGB string is black at low alpha, so the row is dimmed rather than hidden.
            findViewById(R.id.system_sounds_layout).setBackgroundColor(Color.parseColor("#20000000"));
            ((TextView)findViewById(R.id.system_sounds)).setText(getString(R.string.settings_activity_sound_off_txt));
            ((ImageView)findViewById(R.id.system_sounds_icon)).setImageResource(R.drawable.settings_sound_off);

        }


        findViewById(R.id.settings_about).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryManager.sendActionEvent("About");

                AboutActivity.start(SettingsActivity.this,AboutActivity.class);
            }
        });

        findViewById(R.id.settings_terms_of_service).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryManager.sendActionEvent("Terms");

                TermsOfServiceActivity.start(SettingsActivity.this, TermsOfServiceActivity.class);
            }
        });

        findViewById(R.id.settings_edit_profile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryManager.sendActionEvent("edit Profile");

                EditProfileActivity.start(SettingsActivity.this,EditProfileActivity.class);
            }
        });

        findViewById(R.id.settings_send_feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryManager.sendActionEvent("Send Thoughts");

                // Builds a mailto URI to the support address with a fixed subject and the current
                // user's name as the body; ACTION_SENDTO with a mailto URI limits the chooser to
                // mail apps.
                String uri = "mailto:" + getResources().getString(R.string.support_mail)
                        + "?subject=" + getString(R.string.settings_activity_my_thoughts_txt) + "&body=" + UserManager.getInstance().getCurrentUser().getName();
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(uri));

                startActivity(Intent.createChooser(emailIntent, getString(R.string.settings_activity_share_chooser_txt)));

            }
        });

        findViewById(R.id.settings_invite_friends).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryManager.sendActionEvent("Invite Friends");


                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String message="Hey! Check out this app - i think you and your dog would love it! :) \n\n" +
                        "Via Dortarex: \n";
                // The shared link depends on the environment: a global environment gets one host,
                // and any other environment gets the alternative host.
                if(new EnvHolder().isGlobal()){
                    message+="api.petapp.example/get";
                }else{
                    message+="apiru.petapp.example/get";
                }
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        message);
                sendIntent.setType("text/plain");
                // Started directly without a chooser, so the system decides whether to prompt for
                // a target app.
                startActivity(sendIntent);

            }
        });

        findViewById(R.id.system_sounds).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips first, so every step below sees the new value; the else-if branch runs
                // exactly when the new value is false.
                systemSound = !systemSound;
                if(systemSound){
                    FlurryManager.sendActionEvent("system sound on");

                }else if(!systemSound){
                    FlurryManager.sendActionEvent("system sound off");
                }

                SharedPreferences prefs = PreferenceManager
                        .getDefaultSharedPreferences(WoofApplication.getContext());
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean(SYSTEM_SOUND,systemSound);
                // commit writes synchronously, so the stored value matches the toggle before the
                // row is repainted.
                editor.commit();



                if(systemSound){
                    // Resource 0 removes the background, undoing the translucent tint of the off
                    // state.
                    findViewById(R.id.system_sounds_layout).setBackgroundResource(0);
                    ((TextView)findViewById(R.id.system_sounds)).setText(getString(R.string.settings_activity_sound_on_txt));
                    ((ImageView)findViewById(R.id.system_sounds_icon)).setImageResource(R.drawable.settings_sound_on);


                }else{

                    findViewById(R.id.system_sounds_layout).setBackgroundColor(Color.parseColor("#20000000"));
                    ((TextView)findViewById(R.id.system_sounds)).setText(getString(R.string.settings_activity_sound_off_txt));
                    ((ImageView)findViewById(R.id.system_sounds_icon)).setImageResource(R.drawable.settings_sound_off);


                }

            }
        });


        findViewById(R.id.settings_log_out).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryManager.sendActionEvent("Logout");

                performLogout();
            }
        });



        findViewById(R.id.settings_tutorial).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryManager.sendActionEvent("Show Tutorial");

                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(WoofApplication.getContext());

                // Resets the flag to false so that code reading it treats the tutorial as unseen;
                // the callback then runs, and the screen closes whether or not a callback was
                // registered.
                sharedPref.edit().putBoolean("wasTutorialOpened",false).commit();

                if (startTutorial != null) {
                    startTutorial.execute();
                }
                finish();
            }
        });

        handlePrivacySettings();
    }

    /**
     * Ends the session locally with no server call, in this order: preferences, caches, private
     * files, UserManager state, then the screen closes.
     */
    private void performLogout() {

        SharedPreferences preferences = PreferenceManager.
                getDefaultSharedPreferences(this);

        SharedPreferences.Editor editor = preferences.edit();
        // Clears every key in the default preferences, so the sound choice and the tutorial flag
        // also revert to their defaults.
        editor.clear();
        editor.commit();

        // Each cache singleton is emptied, so a later login starts from fresh data.
        BreedCache.getInstance().clear();
        CommentCache.getInstance().clear();
        DogCache.getInstance().clear();
        GalleryImageCache.getInstance().clear();

        InvitationCache.getInstance().clear();
        NotificationCache.getInstance().clear();
        ParkCache.getInstance().clear();
        RecomindationCache.getInstance().clear();
        ShopCache.getInstance().clear();
        UserCache.getInstance().clear();
        VetrinerCache.getInstance().clear();
        WhistleCache.getInstance().clear();

        // listFiles returns null when a directory can't be listed; the resulting exception is
        // swallowed by the catch, like any other here, so logout still continues.
        try {
            File filesDir = getFilesDir();
            for (File file : filesDir.listFiles()) {
                file.delete();
            }

            File cachedDir = getCacheDir();
            for (File file : cachedDir.listFiles()) {
                file.delete();
            }
        }catch(Exception e){
            //Here is to handle exception in case of issues with file deleting
        }

        // The session fields are nulled only after the stores are wiped, so any code reading the
        // current user from here on sees none.
        UserManager.getInstance().setDeviceToken(null);
        UserManager.getInstance().setCurrentDog(null);
        UserManager.getInstance().setCurrentUser(null);
        UserManager.getInstance().setInAppToken(null);


        // Hands SplashActivity to MainActivity's reload setting before this screen closes.
        MainActivity.setClassToReload(SplashActivity.class);

        finish();
    }

    /**
     * Wires the collapsible privacy panel and its three radio rows, then clicks the row that
     * matches the user's stored map visibility so the right circle is filled. Clicks made during
     * that initial selection still send analytics events, but they skip the server update because
     * the flag is raised only at the end.
     */
    private void handlePrivacySettings() {


        findViewById(R.id.settings_privacy_inner_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any state other than VISIBLE, including INVISIBLE, counts as collapsed, so the
                // click expands the panel and tints the outer layout; otherwise both parts go GONE
                // and color 0 removes the tint.
                if(findViewById(R.id.settings_privacy_inner_radio_layout).getVisibility() != View.VISIBLE){
                    FlurryManager.sendActionEvent("Expand Privacy");

                    findViewById(R.id.settings_privacy_inner_radio_layout).setVisibility(View.VISIBLE);
                    findViewById(R.id.settings_privacy_inner_layout_bottom_label).setVisibility(View.VISIBLE);

                    findViewById(R.id.settings_privacy_outer_layout).setBackgroundColor(getResources().getColor(R.color.salad_green));
                }else{
                    FlurryManager.sendActionEvent("Collapse Privacy");

                    findViewById(R.id.settings_privacy_inner_radio_layout).setVisibility(View.GONE);
                    findViewById(R.id.settings_privacy_inner_layout_bottom_label).setVisibility(View.GONE);

                    findViewById(R.id.settings_privacy_outer_layout).setBackgroundColor(0);
                }

            }
        });

        // Resets all three rows to the empty circle; each row handler calls this before filling
        // its own circle, so exactly one row appears selected.
        final Action clearAll = new Action() {
            @Override
            public void execute() {
                ((TextView)findViewById(R.id.settings_privacy_private)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.white_stroke_circle,0,0,0);
                ((TextView)findViewById(R.id.settings_privacy_protected)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.white_stroke_circle,0,0,0);
                ((TextView)findViewById(R.id.settings_privacy_public)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.white_stroke_circle,0,0,0);
            }
        };

        // Initial selection below must not trigger a server update
        final boolean[] performServerCall = {false};

        // Reads the flag at click time, not at creation, so the same action stays silent during
        // the initial selection and calls the server afterwards. Success is discarded through an
        // empty action, and failures go to the standard error handler; the circle drawn before the
        // call stays filled either way.
        final TAction<Integer> updateWithPrivacy = new TAction<Integer>() {
            @Override
            public void execute(Integer param) {
                if(performServerCall[0]){
                    new UserUpdateSpecific(SettingsActivity.this).updatePrivacyLevel(param, new EmptyTAction<User>(), new StandartErrorAction());
                }
            }
        };

        findViewById(R.id.settings_privacy_private).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryManager.sendActionEvent("Privacy Setting 2 Chosen");
                clearAll.execute();
                ((TextView)findViewById(R.id.settings_privacy_private)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.white_full_circle,0,0,0);

                updateWithPrivacy.execute(User.MAP_V_PRIVATE);
            }
        });

        findViewById(R.id.settings_privacy_protected).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryManager.sendActionEvent("Privacy Setting 1 Chosen");
                clearAll.execute();
                ((TextView)findViewById(R.id.settings_privacy_protected)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.white_full_circle,0,0,0);

                updateWithPrivacy.execute(User.MAP_V_FRIENDS_ONLY);

            }
        });

        findViewById(R.id.settings_privacy_public).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryManager.sendActionEvent("Privacy Setting 0 Chosen");
                clearAll.execute();
                ((TextView) findViewById(R.id.settings_privacy_public)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.white_full_circle,0,0,0);
                updateWithPrivacy.execute(User.MAP_V_PUBLIC);
            }
        });

        // With no current user, or a visibility that matches none of the three constants, no row
        // is clicked and every circle keeps the layout's initial look.
        if(UserManager.getInstance().getCurrentUser() != null){
            if(UserManager.getInstance().getCurrentUser().getMapVisibility() == User.MAP_V_PRIVATE){

                findViewById(R.id.settings_privacy_private).performClick();
            }

            if(UserManager.getInstance().getCurrentUser().getMapVisibility() == User.MAP_V_FRIENDS_ONLY){
                findViewById(R.id.settings_privacy_protected).performClick();
            }

            if(UserManager.getInstance().getCurrentUser().getMapVisibility() == User.MAP_V_PUBLIC){

                findViewById(R.id.settings_privacy_public).performClick();
            }
        }

        // Raised only after the synchronous performClick calls above, so from now on a row click
        // sends the new level to the server.
        performServerCall[0] = true;
    }

    @Override
    public void finish() {
        super.finish();
        // Applies the exit animation on every finish, including logout and the tutorial row.
        overridePendingTransition(R.anim.hold,R.anim.quick_out_to_right);
    }

    @Override
    protected void onStop() {
        // Ends the analytics session before the base class stops.
        FlurryManager.endSession(this);
        super.onStop();
    }

    @Override
    protected void onStart() {
        // Analytics logging is switched off before the session starts, on every onStart.
        FlurryAgent.setLogEnabled(false);
        FlurryManager.startSession(this);
        super.onStart();
    }
}

/*
 * Drives the on-map dog-walk controls: it starts, resumes and stops the walk service and switches
 * the bottom walk bar, start button and timer to match. onStartDogWalk starts the service and, on
 * success, runs the animated change from start button to walk bar; continueWalk restores the bar
 * directly when a walk is already running; onEndWalk stops the service and opens the summary.
 * Service callbacks are posted to Handlers made on the calling thread, so the view work runs
 * there. Each timer reschedules itself every second until no walk is current or the timer view is
 * gone, and advances the shared timerTime field.
 */
package com.dortarex.ui.controlpartial.map;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mapbox.mapboxsdk.overlay.Icon;
import com.mapbox.mapboxsdk.overlay.Marker;
import com.dortarex.R;
import com.dortarex.WoofApplication;
import com.dortarex.common.interfaces.Action;
import com.dortarex.common.interfaces.TAction;
import com.dortarex.common.interfaces.wrappers.AnimationEndPerformer;
import com.dortarex.common.utils.RLog;
import com.dortarex.flavor_base.ui.views.FlavourBaseWoofMapBox;
import com.dortarex.fw.managers.LocManager;
import com.dortarex.fw.managers.UserManager;
import com.dortarex.fw.models.DogWalk;
import com.dortarex.fw.service.DogWalkService;
import com.dortarex.ui.activities.WalkSummeryActivity;
import com.dortarex.ui.fragments.ProfileFragment;
import com.dortarex.ui.fragments.abs.FragmentLoader;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class DogWalkPartialController {

    /**
     * Advanced by 1000 on every tick of either timer that passes its guard; the displayed text is
     * worked out from the walk's start time, not from this field.
     */
    public long timerTime=0;

    /**
     * this method starts the dog walk service and, once it has started, updates the view so the
     * timer will move and the buttons by the timer will appear
     */
    public void onStartDogWalk(final View view, Context context, Action onSuccessCallback ) {
        // A Handler made without a Looper binds to the calling thread, so this method must be
        // called from a thread that has one, normally the UI thread.
        final Handler mainHandler = new Handler();
        // A last position of exactly 0,0 is taken as no location fix; the service is then not
        // started and only a toast is shown.
        if(LocManager.getInstance().getLastLat() == 0 &&  LocManager.getInstance().getLastLon() == 0  )
            Toast.makeText(context, WoofApplication.getContext().getString(R.string.dog_walk_partial_controller_no_location_toast_txt), Toast.LENGTH_LONG).show();
        else {
            // The true flag and the current dog go to the service; the last Action is the failure
            // callback and does nothing.
            DogWalkService.startService(context, mainHandler,
                UserManager.getInstance().getCurrentDog(), true,new Action() {
                    @Override
                    public void execute() {
                        // The success callback may arrive on another thread, so the view changes
                        // are posted back to the thread that made mainHandler.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                RLog.d("FFFFFFF",LocManager.getInstance().getLastLat()+ " ,  " + LocManager.getInstance().getLastLon());
                                // The animations run before the caller's callback, so the callback
                                // sees the button already animating away.
                                launchStartWalkUIChanges(view);
                                onSuccessCallback.execute();
                            }
                        });
                    }
                }, new Action() {
                    @Override
                    public void execute() {
                    }
                });
        }
    }


    /**
     * this method will set the map to the same view as when the walk has started so the user can do
     * actions like take pictures etc....
     */
    public void continueWalk(FlavourBaseWoofMapBox.MapIconGenerator mapIconGenerator, final Marker youMarker, boolean isCurrentDogWalk, final View view, DogWalk current, Context context) {

        try {

            // The start button is hidden and both bar parts are shown without animation, unlike
            // launchStartWalkUIChanges, because the walk is already running.
            final ImageButton moveToCurrentWalk = (ImageButton) view.findViewById(R.id.btn_map_start_walk);

            final RelativeLayout bottomLiveMapWalkBar = (RelativeLayout) view.findViewById(R.id.bottom_live_map_walk_bar);
            final RelativeLayout bottomLiveMapWalkBarCircle = (RelativeLayout) view.findViewById(R.id.bottom_live_map_walk_bar_circle);

            moveToCurrentWalk.setVisibility(View.GONE);
            bottomLiveMapWalkBar.setVisibility(View.VISIBLE);
            bottomLiveMapWalkBarCircle.setVisibility(View.VISIBLE);

            if (isCurrentDogWalk) {
                final Handler mainHandler = new Handler();
                // Only for the user's own walk is the service started again, here with the false
                // flag, an empty success callback and a null failure callback.
                DogWalkService.startService(context, mainHandler,
                        UserManager.getInstance().getCurrentDog(), false,new Action() {
                            @Override
                            public void execute() {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {

                                    }
                                });
                            }
                        }, null);
            } else {
                // Another user's walk: the controls for ending, camera, picture count and whistle
                // are hidden and replaced by a "walking with" label.
                view.findViewById(R.id.bottom_live_map_walk_bar_end_walk).setVisibility(View.INVISIBLE);
                view.findViewById(R.id.btn_map_camera).setVisibility(View.INVISIBLE);
                view.findViewById(R.id.number_of_pictures_indicator).setVisibility(View.INVISIBLE);
                view.findViewById(R.id.btn_map_whistle).setVisibility(View.INVISIBLE);
                view.findViewById(R.id.walking_with_textview).setVisibility(View.VISIBLE);
                TextView walkingWithTv = (TextView) view.findViewById(R.id.walking_with_textview);
                // Builds the label as dog name, then the localized text, then the walking user's
                // first name; this assumes the current dog has a current walk with a walking user,
                // otherwise the catch below handles it.
                walkingWithTv.setText(UserManager.getInstance().getCurrentDog().getName() + WoofApplication.getContext().getString(R.string.dog_walk_partial_controller_is_walking_txt) + UserManager.getInstance().getCurrentDog().getCurrentDogWalk().getWalkingUser().getFirstName());
            }

            final Handler timeHandler = new Handler();
            // Ticks once a second; the first tick comes after 1000 ms.
            timeHandler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    // Returning without rescheduling is what stops the loop, for example when the
                    // walk ends or the view no longer holds the timer.
                    if (UserManager.getInstance().getCurrentDogWalk() == null || view == null || view.findViewById(R.id.bottom_live_map_walk_bar_timer) == null)
                        return;
                    timerTime += 1000;
                    timeHandler.postDelayed(this, 1000);
                    TextView timer = (TextView) view.findViewById(R.id.bottom_live_map_walk_bar_timer);
                    String time;
                    // A missing start time is treated as now, so the timer shows 00:00.
                    Date startDate = UserManager.getInstance().getCurrentDogWalk().getStartTime();
                    Date currentDate = new Date();
                    if (startDate == null)
                        startDate = currentDate;
                    long diff = currentDate.getTime() -startDate.getTime();
                    // Example: diff = 3,725,000 ms gives hours 1, mins 62 % 60 = 2, seconds 3725 %
                    // 60 = 5; with diff = 65,000 ms the result is "01:05", while the first case
                    // becomes "1:02" through the branch below.
                    int hours = (int) TimeUnit.MILLISECONDS.toHours(diff);
                    int mins = (int) TimeUnit.MILLISECONDS.toMinutes(diff) % 60;
                    int seconds = (int) TimeUnit.MILLISECONDS.toSeconds(diff) % 60;
                    String minsStr = String.valueOf(mins);
                    if (mins >= 0 && mins < 10)
                        minsStr = "0" + minsStr;
                    String secondsStr = String.valueOf(seconds);
                    if (seconds < 10)
                        secondsStr = "0" + secondsStr;
                    // once an hour has passed only hours and minutes are shown
                    if (hours == 0)
                        time = minsStr + ":" + secondsStr;
                    else
                        time = minsStr;
                    // Prefixes the hour count without padding, so hours never get a leading zero.
                    if (hours != 0)
                        time = hours + ":" + time;
                    timer.setText(time);
                }
            }, 1000);

            Handler mainHandler = new Handler();

            // The "you" marker icon is loaded on the handler's thread and set on the marker when
            // the generator hands it back through the callback.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mapIconGenerator.loadYouIcon(true,youMarker, new TAction<Icon>() {
                        @Override
                        public void execute(Icon icon) {
                            youMarker.setIcon(icon);
                        }
                    });
                }
            });


            // The picture count comes from the walk passed in, not from UserManager; a null image
            // list shows as 0.
            if (current.getImages() != null)
             ((TextView) view.findViewById(R.id.number_of_pictures_indicator)).setText(String.valueOf(current.getImages().size()));
            else
                ((TextView) view.findViewById(R.id.number_of_pictures_indicator)).setText("0");

        }
        catch(Exception ex)
        {
            // Any exception in the setup above is only logged, so whatever visibility changes ran
            // before it stay in place.
            Log.d("Problem", "unable to DogWalkPartialCOntroller.continueWalk");
        }


    }

    /**
     * this method is performing all the animations we need in order to disappear the start walk button
     * and start the timer and the rest of the bottom bar
     */
    private void launchStartWalkUIChanges(final View view) {

        final ImageButton startWalkBtn = (ImageButton) view.findViewById(R.id.btn_map_start_walk);
        final RelativeLayout bottomLiveMapWalkBar = (RelativeLayout) view.findViewById(R.id.bottom_live_map_walk_bar);
        final RelativeLayout bottomLiveMapWalkBarCircle = (RelativeLayout) view.findViewById(R.id.bottom_live_map_walk_bar_circle);

        // Grows the button to 1.2 times its size around its centre over 300 ms; fillAfter keeps it
        // enlarged until the next animation replaces this one.
        ScaleAnimation growthAnim = new ScaleAnimation(1, 1.2f, 1, 1.2f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        growthAnim.setDuration(300);
        growthAnim.setFillAfter(true);
        startWalkBtn.startAnimation(growthAnim);

        // Everything below runs only after the growth animation ends.
        growthAnim.setAnimationListener(new AnimationEndPerformer(new Action() {
            @Override
            public void execute() {
                // Sets the real scale properties so the button stays at 1.2 once the fill-after
                // scale is replaced by the translate animation.
                startWalkBtn.setScaleX(1.2f);
                startWalkBtn.setScaleY(1.2f);
                // Moves the button down by twice its parent's height over 300 ms; fillAfter false
                // means it does not stay at the end position.
                TranslateAnimation translateAnim = new TranslateAnimation(
                        Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT,
                        0f, Animation.RELATIVE_TO_PARENT, 0f,
                        Animation.RELATIVE_TO_PARENT, 2f);

                translateAnim.setFillAfter(false);
                translateAnim.setDuration(300);
                startWalkBtn.startAnimation(translateAnim);
                bottomLiveMapWalkBar.setVisibility(View.VISIBLE);
                // Slides the bar from one bar-height below its laid-out position up to that
                // position; getY and getHeight are read at this moment, so the bar must already be
                // laid out.
                final ObjectAnimator oa = ObjectAnimator.ofFloat(bottomLiveMapWalkBar, "y", ((bottomLiveMapWalkBar.getY() + bottomLiveMapWalkBar.getHeight())), bottomLiveMapWalkBar.getY());
                oa.setDuration(300);
                oa.start();

                bottomLiveMapWalkBarCircle.setVisibility(View.VISIBLE);
                // Same slide for the circle, but the OvershootInterpolator carries it past its
                // final y and back.
                final ObjectAnimator oc = ObjectAnimator.ofFloat(bottomLiveMapWalkBarCircle, "y", ((bottomLiveMapWalkBarCircle.getY() + bottomLiveMapWalkBarCircle.getHeight())), bottomLiveMapWalkBarCircle.getY());
                oc.setInterpolator(new OvershootInterpolator());
                oc.setDuration(300);
                oc.start();


                startWalkBtn.setVisibility(View.GONE);

                final Handler timeHandler = new Handler();
                // Same once-a-second timer as in continueWalk, but it reads the walk from the
                // current dog and has no branch that drops seconds.
                timeHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Any null in the dog, its walk, the walk's start time, the view or the
                        // timer view ends the loop without rescheduling.
                        if (UserManager.getInstance().getCurrentDog() == null || UserManager.getInstance().getCurrentDog().getCurrentDogWalk() == null || UserManager.getInstance().getCurrentDog().getCurrentDogWalk().getStartTime() == null || view == null || view.findViewById(R.id.bottom_live_map_walk_bar_timer) == null) return;
                        timerTime += 1000;
                        timeHandler.postDelayed(this, 1000);
                        TextView timer = (TextView) view.findViewById(R.id.bottom_live_map_walk_bar_timer);
                        String time;
                        if (UserManager.getInstance().getCurrentDog() == null || UserManager.getInstance().getCurrentDog().getCurrentDogWalk() == null || UserManager.getInstance().getCurrentDog().getCurrentDogWalk().getStartTime() == null)
                            return;
                        Date startDate = UserManager.getInstance().getCurrentDog().getCurrentDogWalk().getStartTime();
                        Date currentDate = new Date();
                        // calculating the duration between 2 dates
                        long mills = currentDate.getTime() -startDate.getTime();
                        // Example: 3,725,000 ms gives hours 1, mins 2, seconds 5, and the lines
                        // below turn that into "1:02:05"; with 65,000 ms it is "01:05".
                        int hours = (int) TimeUnit.MILLISECONDS.toHours(mills);
                        int mins = (int) TimeUnit.MILLISECONDS.toMinutes(mills) % 60;
                        int seconds = (int) TimeUnit.MILLISECONDS.toSeconds(mills) % 60;
                        String minsStr = String.valueOf(mins);
                        if (mins >= 0 && mins < 10)
                            minsStr = "0" + minsStr;
                        String secondsStr = String.valueOf(seconds);
                        if (seconds < 10)
                            secondsStr = "0" + secondsStr;
                        time = minsStr + ":" + secondsStr;
                        if (hours != 0)
                            time = hours + ":" + time;
                        timer.setText(time);
                    }
                }, 1000);

            }
        }));

    }

    /**
     * Puts the map back to its before-walk state and undoes the hiding done by continueWalk for
     * another user's walk; a null view does nothing.
     */
    public void launchStopWalkUIChanges(final View view) {

        if ( view == null) return;
        final ImageButton startWalkBtn = (ImageButton) view.findViewById(R.id.btn_map_start_walk);
        final RelativeLayout bottomLiveMapWalkBar = (RelativeLayout) view.findViewById(R.id.bottom_live_map_walk_bar);
        final RelativeLayout bottomLiveMapWalkBarCircle = (RelativeLayout) view.findViewById(R.id.bottom_live_map_walk_bar_circle);

        // Visibility only: no animation is run, and the 1.2 scale set when the walk started is not
        // reset here.
        startWalkBtn.setVisibility(View.VISIBLE);
        bottomLiveMapWalkBar.setVisibility(View.GONE);
        bottomLiveMapWalkBarCircle.setVisibility(View.GONE);
        view.findViewById(R.id.bottom_live_map_walk_bar_end_walk).setVisibility(View.VISIBLE);
        view.findViewById(R.id.btn_map_camera).setVisibility(View.VISIBLE);
        view.findViewById(R.id.number_of_pictures_indicator).setVisibility(View.VISIBLE);
        view.findViewById(R.id.btn_map_whistle).setVisibility(View.VISIBLE);
        view.findViewById(R.id.walking_with_textview).setVisibility(View.GONE);

    }

    /**
     * this method will stop the dog walk service and will launch the walk summery screen
     * after loading the profile screen
     */
    public void onEndWalk(final Activity act, final View view) {
        // The handler binds to the calling thread, so the stop callback's view work runs there.
        final Handler mainHandler = new Handler();
        final ProfileFragment pf = new ProfileFragment();
        // The profile screen is pushed and shows progress before the service is stopped, so the
        // user waits there while the walk is closed.
        FragmentLoader.loadAndPushBack(act,pf);
        pf.showProgressUntilPause();
        // The stop callback gives the finished walk; the last argument is null.
        DogWalkService.stopService(UserManager.getInstance().getCurrentDog(), new TAction<DogWalk>() {
            @Override
            public void execute(final DogWalk currentWalk) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Resets the controls that continueWalk may have hidden, so the map view
                        // is in its normal state when it is shown again.
                        view.findViewById(R.id.bottom_live_map_walk_bar_end_walk).setVisibility(View.VISIBLE);
                        view.findViewById(R.id.btn_map_camera).setVisibility(View.VISIBLE);
                        view.findViewById(R.id.number_of_pictures_indicator).setVisibility(View.VISIBLE);
                        view.findViewById(R.id.btn_map_whistle).setVisibility(View.VISIBLE);
                        view.findViewById(R.id.walking_with_textview).setVisibility(View.GONE);

                        // Opens the summary for the current dog with the walk returned by the
                        // service rather than one read from UserManager, passing true as the last
                        // argument.
                        WalkSummeryActivity.startActivity(act, UserManager.getInstance().getCurrentDog(), currentWalk, true);
                    }
                });
            }
        },null );
    }

}

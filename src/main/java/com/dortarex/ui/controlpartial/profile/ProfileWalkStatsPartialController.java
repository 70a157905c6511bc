/*
 * Fills a three-page flipper with a dog's walk counts, walking time and distance for today, this
 * week and last week, and cycles through those pages. generateView or reloadStats store the dog
 * and call initData, which rebuilds the three WalkStat buckets through calcWalkStat and addStat
 * and writes them into the WalkStatsView pages. startAnimations posts a flip on a Handler and
 * installs a swipe listener. Both share count, lastFlipTime and blockAutoSwipe, and both move
 * count and the indicator lights together with the flipper. stopAnimations removes the pending
 * flip from the handler.
 */
package com.dortarex.ui.controlpartial.profile;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.dortarex.R;
import com.dortarex.WoofApplication;
import com.dortarex.fw.models.Dog;
import com.dortarex.fw.models.DogWalk;
import com.dortarex.ui.views.WalkStatsView;

import java.util.Calendar;
import java.util.Date;

public class ProfileWalkStatsPartialController {

    private WalkStat todayStat;
    private WalkStat thisWeekStat;
    private WalkStat lastWeekStat;
    private Runnable animateRunnable;
    private Handler handler;
    /**
     * Minimum gap in milliseconds between two flips, checked by both the timer and the swipe
     * handler, so a swipe right after an automatic flip (or the reverse) is ignored.
     */
    private static final int MIN_FLIP_TIME_DIS = 1400;
    /**
     * Set while a finger is down, so the timer skips its flip during a touch.
     */
    private boolean blockAutoSwipe = false;
    /**
     * Time of the last flip from either source, in System.currentTimeMillis units.
     */
    private long lastFlipTime;
    private Dog dog;
    /**
     * Index of the page shown, 0 to 2, which picks the lit indicator; it is kept in step with the
     * flipper by hand and never read back from it.
     */
    private int count = 0;

    /*
     * this function is to be called outside of this class - in case the stats should be updated
     */
    public void reloadStats(Context context, View view, Dog dog) {

        this.dog = dog;

        ViewFlipper viewFlipper = (ViewFlipper) view.findViewById(R.id.view_flipper);

        initData(view);

    }

    /*
     * this function is to be called if the visibility of the view was changed (visible/invisible)
     */
    public void startAnimations(Context context, View mainView) {

        ViewFlipper viewFlipper = (ViewFlipper) mainView.findViewById(R.id.view_flipper);

        initTimerAndTouch(context, mainView, viewFlipper);

    }

    /*
     * this function is to be called when the view is destroyed - stops the timer that flips it
     */
    public void stopAnimations() {
        // Null until startAnimations has run, in which case there is nothing to remove.
        if (handler != null)
            handler.removeCallbacks(animateRunnable);
    }

    /*
     * this function just generates the view
     */
    public View generateView(Context context, Dog dog) {

        View view = View.inflate(context, R.layout.fragment_profile_walk_stats, null);

        ViewFlipper viewFlipper = (ViewFlipper) view.findViewById(R.id.view_flipper);

        this.dog = dog;

        initData(view);

        return view;
    }

    /*
     * initialize timer that flipping the data every x secs. adds touch event as well.
     */
    private void initTimerAndTouch(final Context context, final View view, final ViewFlipper viewFlipper) {

        // A new Handler binds to the calling thread's looper, so every flip runs on that thread.
        handler = new Handler();

        animateRunnable = new Runnable() {
            @Override
            public void run() {
                if (view != null) {
                    if (viewFlipper != null && context != null) {
                        if (!blockAutoSwipe) {
                            // Example: a swipe at time t sets lastFlipTime, so a tick at t+1000
                            // fails this test.
                            if (System.currentTimeMillis() - lastFlipTime > MIN_FLIP_TIME_DIS) {
                                count++;
                                // Wraps forward: 2 becomes 3, then 0.
                                count = count % 3;

                                switchLights(view);

                                viewFlipper.setInAnimation(context, R.anim.in_from_right);
                                viewFlipper.setOutAnimation(context, R.anim.out_to_left);
                                viewFlipper.showNext();

                                lastFlipTime = System.currentTimeMillis();

                                // The next tick is posted only after a flip, 3000 ms later; a tick
                                // that finds a touch in progress or a flip under 1400 ms ago posts
                                // nothing more, and the cycle does not resume by itself.
                                handler.postDelayed(animateRunnable, 3000);
                            }
                        }
                    }
                }

            }
        };
        // Backdates the last flip so the first tick passes the gap test: now minus (now - 1400 -
        // 1) is 1401, which is more than 1400.
        lastFlipTime = System.currentTimeMillis() - MIN_FLIP_TIME_DIS - 1;
        handler.post(animateRunnable);


        // Replaces any touch listener already set on the root view.
        view.setOnTouchListener(new View.OnTouchListener() {
            public static final int SWIPE_MIN_DISTANCE = 100;
            public int firstX;

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                // Remembers where the finger went down and pauses the timer until it lifts.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    blockAutoSwipe = true;
                    firstX = (int) motionEvent.getX();
                }

                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    blockAutoSwipe = false;
                    // Swipes within 1400 ms of the last flip are dropped, though the timer is
                    // still unblocked above.
                    if (System.currentTimeMillis() - lastFlipTime >= MIN_FLIP_TIME_DIS) {

                        int lastX = (int) motionEvent.getX();

                        // Finger moved left by more than 100 px: advance, as the timer does.
                        // Example: down at x=400, up at x=250 gives 150, which is over 100.
                        if (firstX - lastX > SWIPE_MIN_DISTANCE) {

                            count++;
                            count = count % 3;

                            switchLights(view);

                            viewFlipper.setInAnimation(context, R.anim.in_from_right);
                            viewFlipper.setOutAnimation(context, R.anim.out_to_left);
                            viewFlipper.showNext();
                            lastFlipTime = System.currentTimeMillis();

                        } else if (lastX - firstX > SWIPE_MIN_DISTANCE) {

                            // Wraps backward: 0 becomes -1, which is reset to 2; the modulo after
                            // it leaves 1 and 2 unchanged.
                            count--;
                            if (count == -1) count = 2;

                            count = count % 3;

                            switchLights(view);

                            viewFlipper.setInAnimation(context, R.anim.in_from_left);
                            viewFlipper.setOutAnimation(context, R.anim.out_to_right);
                            viewFlipper.showPrevious();
                            lastFlipTime = System.currentTimeMillis();
                        }
                    }
                }

                // Consuming every event, ACTION_DOWN included, is what lets this listener receive
                // the matching ACTION_UP.
                return true;
            }

        });

    }

    /*
     * switch the light indicator of flipper
     */
    private void switchLights(View view) {
        // All three lights go to the outline image first, then only the one at count is filled.
        resetLights(view);

        if (count == 0) {
            ((ImageView)view.findViewById(R.id.walk_stats_partial_light_1)).setImageResource(R.drawable.bordo_full_circle);

        } else if (count == 1) {
            ((ImageView)view.findViewById(R.id.walk_stats_partial_light_2)).setImageResource(R.drawable.bordo_full_circle);

        } else if (count == 2) {
            ((ImageView)view.findViewById(R.id.walk_stats_partial_light_3)).setImageResource(R.drawable.bordo_full_circle);

        }

    }

    /*
     * switch all to "missing"
     */
    private void resetLights(View view) {
        ((ImageView)view.findViewById(R.id.walk_stats_partial_light_1)).setImageResource(R.drawable.bordo_stroke_circle);
        ((ImageView)view.findViewById(R.id.walk_stats_partial_light_2)).setImageResource(R.drawable.bordo_stroke_circle);
        ((ImageView)view.findViewById(R.id.walk_stats_partial_light_3)).setImageResource(R.drawable.bordo_stroke_circle);
    }

    /*
     * fetches the data from dog and present it into the views
     */
    private void initData(View view) {

        // New buckets on each call, so reloadStats replaces the totals instead of adding to them.
        todayStat = new WalkStat();
        thisWeekStat = new WalkStat();
        lastWeekStat = new WalkStat();

        calcWalkStat();

        ViewFlipper viewFlipper = (ViewFlipper) view.findViewById(R.id.view_flipper);
        // The pages are looked up by id inside the flipper, so the layout must contain all three
        // WalkStatsView ids there.
        WalkStatsView view1 = (WalkStatsView) viewFlipper.findViewById(R.id.walk_stats_partial_view_amount);
        WalkStatsView view2 = (WalkStatsView) viewFlipper.findViewById(R.id.walk_stats_partial_view_time);
        WalkStatsView view3 = (WalkStatsView) viewFlipper.findViewById(R.id.walk_stats_partial_view_distance);

        view1.setTitle(WoofApplication.getContext().getString(R.string.profile_walk_stats_partial_controller_amount_header_txt));
        view2.setTitle(WoofApplication.getContext().getString(R.string.profile_walk_stats_partial_controller_time_header_txt));
        view3.setTitle(WoofApplication.getContext().getString(R.string.profile_walk_stats_partial_controller_distance_header_txt));

        view1.setValue1(String.valueOf(todayStat.amount));
        view1.setValue2(String.valueOf(thisWeekStat.amount));
        view1.setValue3(String.valueOf(lastWeekStat.amount));

        view2.setValue1(getTimeByHoursOrMins(todayStat.time));
        view2.setValue2(getTimeByHoursOrMins(thisWeekStat.time));
        view2.setValue3(getTimeByHoursOrMins(lastWeekStat.time));

        // One decimal in the default locale, so 2.36 km prints as 2.4 followed by the km text.
        view3.setValue1(String.valueOf(String.format("%.1f", todayStat.distance) + WoofApplication.getContext().getString(R.string.profile_walk_stats_partial_controller_km_txt)));
        view3.setValue2(String.valueOf(String.format("%.1f", thisWeekStat.distance) + WoofApplication.getContext().getString(R.string.profile_walk_stats_partial_controller_km_txt)));
        view3.setValue3(String.valueOf(String.format("%.1f", lastWeekStat.distance) + WoofApplication.getContext().getString(R.string.profile_walk_stats_partial_controller_km_txt)));

    }

    /*
     * function to check time (in mins) if it is over 60, present it as rounded hrs, else in mins.
     */
    private String getTimeByHoursOrMins(int time) {

        // Under 60 whole minutes prints as minutes; from 60 up, as hours to one decimal. Example:
        // 45 gives 45 plus the minutes text, 90 gives 90/60 = 1.5 plus the hours text.
        if (time < 60) {
            return String.valueOf(time) + WoofApplication.getContext().getString(R.string.profile_walk_stats_partial_controller_min_txt);
        } else {
            return String.format("%.1f", (double) time/60) + WoofApplication.getContext().getString(R.string.profile_walk_stats_partial_controller_hours_txt);
        }


    }

    /*
     * calculates the data from dog into the class WalkStat
     */
    private void calcWalkStat() {

        // A null dog or a null or empty walk list leaves all three buckets at zero.
        if (dog != null && dog.getWalks() != null && !dog.getWalks().isEmpty()) {

            Date today = new Date();
            Calendar c = Calendar.getInstance();
            c.setTime(today);
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            today = c.getTime();

            // Keeps the same week, then moves to its Sunday; which Sunday that is depends on the
            // default locale's first day of week.
            c.set(Calendar.WEEK_OF_YEAR, c.get(Calendar.WEEK_OF_YEAR));
            c.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
            Date lastWeek = c.getTime();

            // One week before that Sunday: the lower bound of the window.
            c.add(Calendar.DAY_OF_WEEK, -7);
            Date twoWeeksAgo = c.getTime();

            for (DogWalk tempDogWalk : dog.getWalks()) {

                // The loop stops at the first walk that starts before the window, so the totals
                // cover every recent walk only when the list runs newest first.
                if (!tempDogWalk.getStartTime().before(twoWeeksAgo)) {

                    // Buckets overlap: a walk from today that is also after this week's Sunday
                    // counts in both todayStat and thisWeekStat.
                    if (tempDogWalk.getStartTime().after(today)) {
                        addStat(tempDogWalk, todayStat);
                    }

                    if (tempDogWalk.getStartTime().after(lastWeek)) {
                        addStat(tempDogWalk, thisWeekStat);
                    }

                    // Both week tests are strict, so a walk starting exactly at that Sunday's
                    // midnight goes into neither week bucket.
                    if (tempDogWalk.getStartTime().before(lastWeek)) {
                        addStat(tempDogWalk, lastWeekStat);

                    }

                } else {
                    break;
                }
            }

        }
    }

    /*
     * adds a dog walk stats into the WalkStat class
     */
    public void addStat(DogWalk tempDogWalk, WalkStat stat) {
        // Count and distance grow for every walk; time grows only when the walk lasted over a
        // minute.
        stat.amount++;
        stat.distance += tempDogWalk.getDistanceInKm();
        long tempTime = tempDogWalk.getEndTime().getTime() - tempDogWalk.getStartTime().getTime();
        if (tempTime > 60*1000) {
            // Whole minutes, truncated: 150000 ms adds 2.
            stat.time += (tempTime / (1000 * 60));
        }
    }

    /**
     * Totals for one period: walk count, distance in km, and time in whole minutes.
     */
    private class WalkStat {

        private int amount;
        private double distance;
        private int time;

        public WalkStat() {
            amount = 0;
            distance = 0;
            time = 0;
        }
    }

}

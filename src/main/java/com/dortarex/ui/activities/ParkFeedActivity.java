/*
 * Shows one park in a three-page pager whose pages are info, meet and feed, with a tab button for
 * each page. The park reaches the activity through a static field set by the starter method, and
 * the same park feeds the pager adapter and the title. Tab taps move the pager, and both taps and
 * swipes update which tab is highlighted.
 */
package com.dortarex.ui.activities;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dortarex.R;
import com.dortarex.fw.managers.UserManager;
import com.dortarex.fw.models.Park;
import com.dortarex.ui.activities.abs.SlideInActivity;
import com.dortarex.ui.adapters.ParkFeedPagerAdapter;
import com.dortarex.ui.views.MyViewPager;

public class ParkFeedActivity extends SlideInActivity {

    /**
     * Static, so the starter can hand the park to the instance the system creates; onCreate and
     * getTopTitle read it.
     */
    private static Park park;

    /**
     * A null park is replaced with a fixed placeholder park, so the pager and title always receive
     * a park.
     */
    public static void startWithPark(Activity calling, Park par) {
        start(calling, ParkFeedActivity.class);
        if (par == null) {
            par = new Park();
            par.setId((long) 1);
            par.setName("Test Park");
        }

        // Assigned after start is requested; the activity's onCreate runs later on the main
        // thread, so the field is set by the time it is read.
        ParkFeedActivity.park = par;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The pager's pages are not restored from a saved state: the system would rebuild them
        // without setPark. The pager makes them anew below.
        super.onCreate(null);
        if (getAllScreenLayout() == null) {
            return;
        }

        new Handler();

        // With no signed-in user the pager and tabs are left unwired and the screen shows only its
        // layout.
        if (UserManager.getInstance().getCurrentUser() != null) {

            final MyViewPager viewPager = (MyViewPager) findViewById(R.id.viewPager);
            viewPager.setAdapter(new ParkFeedPagerAdapter(this, getFragmentManager(), park));
            // A limit of 3 exceeds the distance between any two of the three pages, so every page
            // stays alive and keeps its state when the user switches tabs.
            viewPager.setOffscreenPageLimit(3);
            viewPager.setCurrentItem(0, false);

            findViewById(R.id.park_feed_tab_btn_info).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Page indices are fixed: 0 is info, 1 is meet and 2 is feed, matching
                    // onPageSelected below.
                    viewPager.setCurrentItem(0);
                    setInfoUI();
                }
            });

            findViewById(R.id.park_feed_tab_btn_meet).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    viewPager.setCurrentItem(1);
                    setMeetUI();
                }
            });

            findViewById(R.id.park_feed_tab_btn_feed).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    viewPager.setCurrentItem(2);
                    setFeedUI();
                }
            });

            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {
                }

                @Override
                public void onPageSelected(int i) {
                    // Keeps the highlight right when the page is changed by swiping rather than by
                    // a tab tap.
                    if (i == 0) {
                        setInfoUI();
                    }

                    if (i == 1) {
                        setMeetUI();
                    }

                    if (i == 2) {
                        setFeedUI();
                    }
                }

                @Override
                public void onPageScrollStateChanged(int i) {
                }
            });

        }
    }

    /**
     * Each tab style method gives the selected tab the full color and the other two the faded one.
     */
    private void setInfoUI() {
        findViewById(R.id.park_feed_tab_btn_feed).setBackgroundResource(R.color.salad_green_33_opacity);
        findViewById(R.id.park_feed_tab_btn_meet).setBackgroundResource(R.color.salad_green_33_opacity);
        findViewById(R.id.park_feed_tab_btn_info).setBackgroundResource(R.color.salad_green);
    }

    private void setFeedUI() {
        findViewById(R.id.park_feed_tab_btn_feed).setBackgroundResource(R.color.salad_green);
        findViewById(R.id.park_feed_tab_btn_meet).setBackgroundResource(R.color.salad_green_33_opacity);
        findViewById(R.id.park_feed_tab_btn_info).setBackgroundResource(R.color.salad_green_33_opacity);
    }

    private void setMeetUI() {
        findViewById(R.id.park_feed_tab_btn_meet).setBackgroundResource(R.color.salad_green);
        findViewById(R.id.park_feed_tab_btn_feed).setBackgroundResource(R.color.salad_green_33_opacity);
        findViewById(R.id.park_feed_tab_btn_info).setBackgroundResource(R.color.salad_green_33_opacity);
    }

    @Override
    public int getLayout() {
        return R.layout.activity_park_main;
    }

    @Override
    public String getTopTitle() {
        return park == null ? "" : park.getName();
    }
}

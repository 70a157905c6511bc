/*
 * Shows a paged tutorial popup: a ViewPager filled by TutorialPagerAdapter, with left and right
 * arrow labels that step one page at a time, and a back key that stays off until page index 4 is
 * selected. initUI wires the pager listener and the arrow clicks, shows the popup, then starts
 * endless sway animations on both arrows. checkArrowBehavior hides or shows the arrows on each
 * page change.
 */
package com.dortarex.ui.dialog.inflatable;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.dortarex.R;
import com.dortarex.fw.managers.FlurryManager;
import com.dortarex.ui.adapters.TutorialPagerAdapter;
import com.dortarex.ui.dialog.inflatable.abs.InflatableDialog;

public class PopUpTutorial extends InflatableDialog {

    @Override
    public int getLayout() {
        return R.layout.pop_up_tutorial;
    }

    @Override
    public void initUI(Context context) {
        // Starts a timed analytics view event for this dialog as soon as the UI is built.
        FlurryManager.sendTimedViewEvent(this);
        // Back is blocked so the tutorial cannot be dismissed before page index 4 is reached;
        // nothing here turns it off again once enabled.
        getActivityDialog().setBackEnabled(false);
        final ViewPager viewPager = (ViewPager) getActivityDialog().findViewById(R.id.viewPager);
        viewPager.setAdapter(new TutorialPagerAdapter(getActivityDialog().getFragmentManager()));
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Index 4 is treated as the last page here and in both arrow handlers.
                if(position == 4){
                    getActivityDialog().setBackEnabled(true);
                }
                checkArrowBehavior(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        final TextView rightArrow = (TextView) getActivityDialog().findViewById(R.id.rightArrow);
        final TextView leftArrow = (TextView) getActivityDialog().findViewById(R.id.leftArrow);
        rightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Bounds guard: a right tap on index 4 does nothing, so the pager is never asked
                // for index 5.
                if(viewPager.getCurrentItem() != 4){
                    viewPager.setCurrentItem(viewPager.getCurrentItem()+1);
                }
            }
        });
        leftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same guard at the low end, so a left tap on index 0 is ignored.
                if(viewPager.getCurrentItem() != 0){
                    viewPager.setCurrentItem(viewPager.getCurrentItem()-1);
                }
            }
        });
        // Passes no end action, unlike PopUpViewSite, which animates its buttons in from that
        // callback.
        getActivityDialog().showPopup(null);
        // Moves the right arrow 20 pixels to the right and, with REVERSE, back again every 1500
        // ms, forever; the left arrow mirrors it with -20.
        TranslateAnimation rightAnim = new TranslateAnimation(0,20,0,0);
        rightAnim.setRepeatCount(Animation.INFINITE);
        rightAnim.setRepeatMode(Animation.REVERSE);
        rightAnim.setDuration(1500);

        TranslateAnimation leftAnim = new TranslateAnimation(0,-20,0,0);
        leftAnim.setRepeatCount(Animation.INFINITE);
        leftAnim.setRepeatMode(Animation.REVERSE);
        leftAnim.setDuration(1500);

        rightArrow.startAnimation(rightAnim);
        leftArrow.startAnimation(leftAnim);
    }

    /**
     * The arrows are looked up again rather than captured. At 0 only the left arrow is made
     * invisible and unclickable, and at 4 only the right one; any other index restores both to
     * full opacity and clickability.
     */
    private void checkArrowBehavior(int position){
        TextView rightArrow = (TextView) getActivityDialog().findViewById(R.id.rightArrow);
        TextView leftArrow = (TextView) getActivityDialog().findViewById(R.id.leftArrow);
        if(position == 0){
            leftArrow.setAlpha(0);
            leftArrow.setClickable(false);
        }else if(position == 4){
            rightArrow.setAlpha(0);
            rightArrow.setClickable(false);
        }else{
            leftArrow.setAlpha(1);
            leftArrow.setClickable(true);
            rightArrow.setAlpha(1);
            rightArrow.setClickable(true);
        }
    }
}

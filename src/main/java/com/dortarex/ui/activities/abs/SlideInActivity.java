/*
 * Base for screens that slide in from the right and show a title bar above the subclass layout.
 * Screens are meant to be opened through start, which sets the static isInit flag and plays the
 * slide-in animation. onCreate checks that flag and, when it is unset, sends the user to
 * SplashActivity instead of building the screen. Subclasses supply the content layout and title
 * through getLayout and getTopTitle, and finish plays the matching slide-out.
 */
package com.dortarex.ui.activities.abs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.facebook.AppEventsLogger;
import com.dortarex.R;
import com.dortarex.ui.activities.SplashActivity;
import com.dortarex.ui.views.ActivityTopView;

public abstract class SlideInActivity extends WoofActivity {

    /**
     * Fixed id given to the top bar so that the content can be placed BELOW it.
     */
    private static final int ACTIVITY_TOP_BAR_ID = 98765;
    RelativeLayout allScreenLayout = null;

    /**
     * Static, so in a fresh process it is false until start runs once, and after that it stays
     * true for every subclass.
     */
    private static boolean isInit = false;

    public abstract int getLayout();

    public abstract String getTopTitle();

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.hold, R.anim.quick_out_to_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The redirect goes through the overridden finish, so the slide-out transition plays here
        // too and allScreenLayout stays null.
        if (!isInit) {
            Intent i = new Intent(this, SplashActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addCategory(Intent.CATEGORY_HOME);

            startActivity(i);
            finish();
        } else {
            allScreenLayout = new RelativeLayout(this);
            allScreenLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            allScreenLayout.setBackgroundColor(getResources().getColor(R.color.bg_white));
            View activityInflatedLayout = getLayoutInflater().inflate(getLayout(), null);
            allScreenLayout.addView(activityInflatedLayout);
            setContentView(allScreenLayout);
            ActivityTopView activityTopView = new ActivityTopView(this);
            allScreenLayout.addView(activityTopView);
            RelativeLayout.LayoutParams navigationBarLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            navigationBarLayoutParams.addRule(RelativeLayout.ALIGN_TOP);
            activityTopView.setLayoutParams(navigationBarLayoutParams);
            activityTopView.setId(ACTIVITY_TOP_BAR_ID);

            RelativeLayout.LayoutParams inflatedActivityParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            // The content is placed under the bar by id, so the bar's setId must use the same
            // constant; the views are added before these rules, and RelativeLayout applies the
            // rules at layout time.
            inflatedActivityParams.addRule(RelativeLayout.BELOW, ACTIVITY_TOP_BAR_ID);
            activityInflatedLayout.setLayoutParams(inflatedActivityParams);
            activityTopView.setText(getTopTitle());
        }
    }


    public RelativeLayout getAllScreenLayout() {
        return allScreenLayout;
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppEventsLogger.activateApp(this, getResources().getString(R.string.app_id));
    }

    /**
     * Both start variants set isInit before launching, and that flag is what lets onCreate build
     * the screen.
     */
    public static void start(Activity activity, Class<?> clz) {
        isInit = true;
        activity.startActivity(new Intent(activity, clz));
        activity.overridePendingTransition(R.anim.quick_in_from_right, R.anim.hold);
    }

    /**
     * Only the extras of extrasIntent are copied into the new intent, not its action or flags.
     */
    public static void start(Activity activity, Class<?> clz, Intent extrasIntent) {
        isInit = true;
        Intent intent = new Intent(activity, clz);
        intent.putExtras(extrasIntent);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.quick_in_from_right, R.anim.hold);
    }
}

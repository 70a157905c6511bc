/*
 * Builds every screen of its subclasses as one RelativeLayout that stacks a MainNavigationBar
 * above the layout named by getLayout(). onCreate puts the bar and the content together and then
 * calls initNavBehavior. That method has each bar button hide the soft keyboard and push a
 * fragment through FragmentLoader. The public helpers reach the action-bar button, the image
 * button and the title by looking up ids in the finished view tree, so they work only after
 * onCreate has called setContentView.
 */
package com.dortarex.flavor_base.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.AppEventsLogger;
import com.dortarex.R;
import com.dortarex.common.interfaces.Action;
import com.dortarex.fw.managers.UserManager;
import com.dortarex.ui.activities.ConnectToDogActivity;
import com.dortarex.ui.fragments.ExploreFragment;
import com.dortarex.ui.fragments.FeedFragment;
import com.dortarex.ui.fragments.LiveMapFragment;
import com.dortarex.ui.fragments.NewsFragment;
import com.dortarex.ui.fragments.ProfileFragment;
import com.dortarex.ui.fragments.abs.FragmentLoader;
import com.dortarex.ui.views.MainNavigationBar;

public abstract class FlavourBaseNavigationBarActivity extends Activity {

    /**
     * The layout resource inflated in onCreate. The helpers below look up
     * action_bar_action_button, screen_title and action_bar_action_image_button in the view tree,
     * so they find these views only if the tree contains them.
     */
    public abstract int getLayout();

    /**
     * The fixed view id given to the bar, so that the content's BELOW rule can point at it.
     */
    private static final int NAVIGATION_BAR_ID = 12345678;

    MainNavigationBar navigationBarView;

    private RelativeLayout allScreenLayout = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        allScreenLayout = new RelativeLayout(this);
        allScreenLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        // The layout is inflated with a null parent, so the layout_ attributes on its root are
        // ignored. Its layout params are set by hand further down.
        View activityInflatedLayout = getLayoutInflater().inflate(getLayout(), null);
        allScreenLayout.addView(activityInflatedLayout);
        setContentView(allScreenLayout);
        navigationBarView = new MainNavigationBar(this);
        allScreenLayout.addView(navigationBarView);
        RelativeLayout.LayoutParams navigationBarLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        navigationBarLayoutParams.addRule(RelativeLayout.ALIGN_TOP);
        navigationBarView.setLayoutParams(navigationBarLayoutParams);
        navigationBarView.setId(NAVIGATION_BAR_ID);
        RelativeLayout.LayoutParams inflatedActivityParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // This rule places the content under the bar. It depends on the bar having been given
        // NAVIGATION_BAR_ID first.
        inflatedActivityParams.addRule(RelativeLayout.BELOW, NAVIGATION_BAR_ID);
        activityInflatedLayout.setLayoutParams(inflatedActivityParams);
        // Called last, when navigationBarView exists. Subclasses can override it to wire the
        // buttons differently.
        initNavBehavior(navigationBarView);
    }

    /**
     * In every listener the keyboard is hidden before the fragment is pushed through
     * loadAndPushBack, so no open keyboard stays over the new fragment.
     */
    protected void initNavBehavior(MainNavigationBar navigationBarView) {

        navigationBarView.setFeedOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                FragmentLoader.loadAndPushBack(FlavourBaseNavigationBarActivity.this, new LiveMapFragment());
            }
        });

        navigationBarView.setFeedOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                FragmentLoader.loadAndPushBack(FlavourBaseNavigationBarActivity.this, new FeedFragment());
            }
        });

        navigationBarView.setLiveMapOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                FragmentLoader.loadAndPushBack(FlavourBaseNavigationBarActivity.this, new LiveMapFragment());
            }
        });
        navigationBarView.setProfileOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                // The profile fragment opens only when a current dog is set. Otherwise
                // ConnectToDogActivity starts in profile mode, and the bar's pressed drawable is
                // set through the static call with argument 2.
                if (UserManager.getInstance().getCurrentDog() != null) {
                    FragmentLoader.loadAndPushBack(FlavourBaseNavigationBarActivity.this, new ProfileFragment());
                } else {
                    ConnectToDogActivity.startInProfileMode(FlavourBaseNavigationBarActivity.this);
                    MainNavigationBar.placeToPressedDrawable(2);
                }
            }
        });
        navigationBarView.set4UrDogOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hideKeyboard();
                FragmentLoader.loadAndPushBack(FlavourBaseNavigationBarActivity.this, new NewsFragment());
            }
        });

        navigationBarView.setDogWalkerOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hideKeyboard();
                // ExploreFragment comes from its factory method, while the other fragments are
                // built with their constructors.
                FragmentLoader.loadAndPushBack(FlavourBaseNavigationBarActivity.this, ExploreFragment.newInstance());
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Activates the Facebook app-events logger on every resume, using the app_id string
        // resource as the application id.
        AppEventsLogger.activateApp(this, this.getResources().getString(R.string.app_id));

    }

    /**
     * Makes the shared action button visible, sets its label and replaces its click handler.
     * getActionBarButton(String, OnClickListener) does the same steps.
     */
    public void activateActionBarButton(String text, View.OnClickListener onClickListener) {

        findViewById(R.id.action_bar_action_button).setVisibility(View.VISIBLE);
        Button b = (Button) findViewById(R.id.action_bar_action_button);
        b.setText(text);
        b.setOnClickListener(onClickListener);
    }

    public void getActionBarButton(String text, View.OnClickListener onClickListener) {
        findViewById(R.id.action_bar_action_button).setVisibility(View.VISIBLE);
        Button b = (Button) findViewById(R.id.action_bar_action_button);
        b.setText(text);
        b.setOnClickListener(onClickListener);
    }

    public void setTitle(String text) {
        TextView titleView = (TextView) findViewById(R.id.screen_title);
        titleView.setText(text);
    }

    /**
     * Passes the same index to the bar twice: once to animate the line, with the action to run
     * afterwards, and once to chaneUIMarker.
     */
    public void changeUIMarker(int where, Action afterAnimationAction) {

        navigationBarView.animateLine(where, afterAnimationAction);
        navigationBarView.chaneUIMarker(where);
    }

    public Button getActionBarButton() {
        return (Button) findViewById(R.id.action_bar_action_button);
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager)getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // The token comes from the decor view, so the keyboard closes whichever view in the window
        // has focus. The flags argument is 0.
        imm.hideSoftInputFromWindow(this.getWindow().getDecorView().getWindowToken(), 0);
    }

    public ImageButton getActionBarImageButton() {
        return (ImageButton) findViewById(R.id.action_bar_action_image_button);
    }
}

/*
 * Shows a dog's profile in its own activity by loading a profile fragment into a container, with a
 * slide-in animation and an optional chat button. The static start method decides the route: the
 * current dog's profile is pushed as a fragment inside the calling activity, and any other dog is
 * stored in a static field and opened here. A static flag set by start makes onCreate send the
 * user to the splash screen when the activity was created without going through start. Flurry
 * sessions open in onStart and close in onStop.
 */
package com.dortarex.ui.activities;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.dortarex.R;
import com.dortarex.common.interfaces.Action;
import com.dortarex.common.interfaces.wrappers.AnimationEndPerformer;
import com.dortarex.fw.managers.FlurryManager;
import com.dortarex.fw.managers.QuickBloxManager;
import com.dortarex.fw.managers.UserManager;
import com.dortarex.fw.models.Dog;
import com.dortarex.ui.dialog.DialogGenerator;
import com.dortarex.ui.dialog.inflatable.PopSelectOwnerForChat;
import com.dortarex.ui.fragments.ProfileFragment;
import com.dortarex.ui.fragments.abs.FragmentLoader;

public class ProfileActivity extends Activity {

	/**
	 * Counts pending work: AddProcessCounter adds one and checkProcesses takes one off, reporting
	 * true once the count is zero or below.
	 */
	private int processes = 0;
	private boolean isActive = false;
    protected static Dog dog;
    /**
     * Stays false until start runs in this process; an activity created without it redirects to
     * the splash screen and closes.
     */
    private static boolean isInit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(!isInit) {
            Intent intent = new Intent(this, SplashActivity.class);
            // Clearing the top removes the splash screen's activities above any existing instance,
            // so the app restarts from the splash screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
            finish();
            return;
        }

        setContentView(R.layout.activity_profile);

		if(dog != null) {
			// Compares by reference with the current dog, and shows the message button only for
			// another dog while the chat service is active.
			if(UserManager.getInstance().getCurrentDog() != dog && QuickBloxManager.getInstance().isActive()) {
				((ImageView) findViewById(R.id.action_bar_action_image_button)).setImageResource(R.drawable.btn_message_profile);
				findViewById(R.id.action_bar_action_image_button).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.action_bar_action_image_button).setVisibility(View.INVISIBLE);
			}

			findViewById(R.id.action_bar_action_image_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With several owners a dialog picks one to chat with; with exactly one the
                    // chat opens directly; with none the tap does nothing.
                    if (dog.getOwners().size() > 0) {
                        if (dog.getOwners().size() > 1) {
                            DialogGenerator.generate(ProfileActivity.this, new PopSelectOwnerForChat(dog));
                        } else {
                            ChatMessagesActivity.startWithoutDialogData(ProfileActivity.this, dog.getOwners().get(0));
                        }
                    }
                }
			});
		}

        ((TextView)findViewById(R.id.top_title)).setText(dog.getName());
        isActive = true;

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.profile_fragment_container, new ProfileFragment().init(dog));
        if (isActive) {
            ft.commit();
        }


        // Posted so the animation starts after the current onCreate pass finishes and the layout
        // is attached.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                Animation animation = AnimationUtils.loadAnimation(ProfileActivity.this, R.anim.quick_in_from_right);
                animation.setDuration(400);
                animation.setAnimationListener(new AnimationEndPerformer(new Action() {
                    @Override
                    public void execute() {

                        // On animation end the layout is made visible and its finished animation
                        // is cleared, so it stays in place.
                        if (findViewById(R.id.main_layout) != null) {
                            findViewById(R.id.main_layout).setVisibility(View.VISIBLE);
                            if (findViewById(R.id.main_layout).getAnimation() != null) {
                                findViewById(R.id.main_layout).clearAnimation();
                            }
                        }

                    }
                }));

                findViewById(R.id.main_layout).startAnimation(animation);
            }
        });

    }

    public static void start(Activity activity, Dog dog) {
        isInit = true;

        // Nothing opens when no current dog is set or no dog is given, but the init flag is
        // already set.
        if (UserManager.getInstance().getCurrentDog() == null || dog == null)
            return;

		// The user's own dog is shown as a fragment pushed onto the calling activity's back stack
		// instead of a new activity.
		if(dog.getId() == (UserManager.getInstance().getCurrentDog().getId())) {
            FragmentLoader.loadAndPushBack(activity, new ProfileFragment().init(dog));
			return;
		}
		ProfileActivity.dog = dog;

		Intent intent = new Intent(activity, ProfileActivity.class);
		// The system transition is turned off because onCreate runs its own slide-in animation.
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		activity.startActivity(intent);
	}

	private void AddProcessCounter() {
		processes += 1;
	}
    
    private boolean checkProcesses() {
    	// Pre-decrements, so a count of 1 becomes 0 and returns true, and a count of 2 becomes 1
    	// and returns false.
    	return --processes <= 0;
    }

	@Override
	public void finish() {
		isActive = false;
		super.finish();
		// Swaps in a slide-out-to-the-right exit while the screen beneath holds still, mirroring
		// the slide-in on entry.
		overridePendingTransition(R.anim.hold, R.anim.quick_out_to_right);
	}

    @Override
    protected void onStop() {
        FlurryManager.endSession(this);
        super.onStop();
    }

    @Override
    protected void onStart() {
        FlurryAgent.setLogEnabled(false);
        FlurryManager.startSession(this);
        super.onStart();
    }
}

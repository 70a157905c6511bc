/*
 * Shows a two-page pager with a dogs page at index 0 and a walkers page at index 1, plus an
 * add-walker button that slides into view only on the walkers page. onLoaded fetches the walker
 * list first and the current user's walkable dogs second, and only after both arrive posts
 * initPageViewer, so the adapter is built with both lists set. initPageViewer wires the page
 * listener, the two toggle buttons and the starting page. Alpha 1.0 marks the active side of the
 * toggle and 0.44 dims the other.
 */
package com.dortarex.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.dortarex.R;
import com.dortarex.common.interfaces.TAction;
import com.dortarex.common.utils.standartcallbacks.StandartErrorAction;
import com.dortarex.fw.managers.FlurryManager;
import com.dortarex.fw.managers.UserManager;
import com.dortarex.fw.models.Dog;
import com.dortarex.fw.models.User;
import com.dortarex.fw.serverapi.dog.DogDogWalkersGetAll;
import com.dortarex.fw.serverapi.user.UserGetWalkableDogs;
import com.dortarex.ui.activities.AddWalkerActivity;
import com.dortarex.ui.adapters.DogWalkerPagerAdapter;
import com.dortarex.ui.dialog.DialogGenerator;
import com.dortarex.ui.dialog.inflatable.PopUpNoDog;
import com.dortarex.ui.fragments.abs.BaseWoofFragment;

import java.util.List;

public class DogWalkerFragment extends BaseWoofFragment {

	/**
	 * Page indices passed to init and compared with startScreen; they match the pager positions 0
	 * and 1 used with setCurrentItem.
	 */
	public static final int DOGS = 0;
	public static final int WALKERS = 1;

	/**
	 * Defaults to the walkers page when init is never called.
	 */
	private int startScreen = WALKERS;

	/**
	 * Milliseconds for the add button's slide, shared by the up and down animations.
	 */
	private static final int UP_DOWN_ANIM_DURATION = 700;

	/**
	 * Set by the second request in onLoaded and null until then; isInWalk treats null as not
	 * walking.
	 */
	private List<Dog> dogs;
	private List<User> walkers;

	public DogWalkerFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_dog_walker, container, false);
		return view;
	}

	/**
	 * Returns this so creation can be chained, e.g. new DogWalkerFragment().init(DOGS).
	 * startScreen is read only in initPageViewer, which runs after both requests return.
	 */
	public DogWalkerFragment init(int startScreen) {
		this.startScreen = startScreen;
		return this;
	}

	@Override
	public void onLoaded() {
		// initPageViewer is posted through this handler rather than called straight from the
		// request callback.
		final Handler handler = new Handler();
		// The dogs request starts only inside the walkers callback, so the two run one after the
		// other. If either fails, StandartErrorAction handles it and initPageViewer is never
		// reached.
		new DogDogWalkersGetAll(getView().getContext()).get(new TAction<List<User>>() {
			@Override
			public void execute(List<User> param) {
				walkers = param;
				new UserGetWalkableDogs(getView().getContext()).get(UserManager.getInstance().getCurrentUser(), new TAction<List<Dog>>() {
					@Override
					public void execute(List<Dog> param) {
						dogs = param;
						handler.post(new Runnable() {
							@Override
							public void run() {
                                initPageViewer();
							}
						});
					}
				}, new StandartErrorAction());
			}
		}, new StandartErrorAction());

		getView().findViewById(R.id.add_a_dog_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FlurryManager.sendActionEvent("Add Dog Walker");
				// With no current dog, a no-dog popup is shown instead of opening the add-walker
				// screen.
				if (UserManager.getInstance().getCurrentDog() == null) {
					//inform that user doesn't have any dog
					DialogGenerator.generate(getActivity(), new PopUpNoDog());
				}
				else {
					Intent intent = new Intent(getActivity(), AddWalkerActivity.class);
					startActivity(intent);
					// Slides the new screen in from the right while this one holds still.
					getActivity().overridePendingTransition(R.anim.quick_in_from_right, R.anim.hold);
				}
			}
		});
	}

	/**
	 * Runs from a posted callback, so the view may already be gone; it returns early on a null
	 * view, pager or fragment manager. If building or setting the adapter throws, it also returns,
	 * leaving the toggles and listener unset.
	 */
	private void initPageViewer() {
        if (getView() == null)
            return;

		final ViewPager viewPager = (ViewPager) getView().findViewById(R.id.viewPager);

        if(viewPager == null || getFragmentManager() == null){
            return;
        }

        DogWalkerPagerAdapter tempDogWalkAdapter = null;
        try {
            tempDogWalkAdapter = new DogWalkerPagerAdapter(getView().getContext(), getFragmentManager(), dogs, walkers);
            viewPager.setAdapter(tempDogWalkAdapter);
        }
        catch (Exception ex) {
            return;
        }
        // Copied into a final local so the anonymous listener can capture it.
        final DogWalkerPagerAdapter dogWalkAdapter = tempDogWalkAdapter;
        viewPager.setOnPageChangeListener(
                new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int i, float v, int i1) {

                    }

                    @Override
                    public void onPageSelected(int i) {
                        // Each selected page's fragment is reported as a timed view event.
                        if (dogWalkAdapter != null && dogWalkAdapter.getItem(i) != null) {
                            FlurryManager.sendTimedViewEvent(dogWalkAdapter.getItem(i));
                        }

                        // Page 1 is the walkers page, where the button slides up into place and is
                        // then made visible. Any other page slides it down and hides it.
                        if (i == 1) {
                            // Y runs from 0.16 of the parent's height down to 0. In a
                            // 1000-pixel-tall parent, the button starts 160 px below its place and
                            // ends there.
                            TranslateAnimation up = new TranslateAnimation(
                                    Animation.RELATIVE_TO_PARENT, 0.0f,
                                    Animation.RELATIVE_TO_PARENT, 0.0f,
                                    Animation.RELATIVE_TO_PARENT, 0.16f,
                                    Animation.RELATIVE_TO_PARENT, 0.0f);

                            up.setDuration(UP_DOWN_ANIM_DURATION);
                            up.setInterpolator(new AccelerateDecelerateInterpolator());
                            up.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    if (getView().findViewById(R.id.add_a_dog_button) == null) {
                                        return;
                                    }
                                    // The finished animation is cleared from the button before its
                                    // visibility is set.
                                    if(getView().findViewById(R.id.add_a_dog_button).getAnimation() != null) {
                                        getView().findViewById(R.id.add_a_dog_button).clearAnimation();
                                    }
                                    getView().findViewById(R.id.add_a_dog_button).setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                            getView().findViewById(R.id.add_a_dog_button).startAnimation(up);

                            // Dims the dogs side and highlights the walkers side of the toggle.
                            getView().findViewById(R.id.leftBonePic).setAlpha(0.44f);
                            getView().findViewById(R.id.rightBonePic).setAlpha(1.0f);
                            getView().findViewById(R.id.leftToggleSideText).setAlpha(0.44f);
                            getView().findViewById(R.id.rightToggleSideText).setAlpha(1.0f);
                        }
                        else {
                            // The reverse of the up slide: Y runs from 0 to 0.16 of the parent's
                            // height, ending 160 px lower in a 1000-pixel-tall parent.
                            TranslateAnimation down = new TranslateAnimation(
                                    Animation.RELATIVE_TO_PARENT, 0.0f,
                                    Animation.RELATIVE_TO_PARENT, 0.0f,
                                    Animation.RELATIVE_TO_PARENT, 0.0f,
                                    Animation.RELATIVE_TO_PARENT, 0.16f);

                            down.setDuration(UP_DOWN_ANIM_DURATION);
                            down.setInterpolator(new AccelerateDecelerateInterpolator());
                            down.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    // The view can be gone by the time the 700 ms slide ends.
                                    if (getView() == null) {
                                        return;
                                    }
                                    if(getView().findViewById(R.id.add_a_dog_button).getAnimation() != null) {
                                        getView().findViewById(R.id.add_a_dog_button).clearAnimation();
                                    }
                                    // INVISIBLE keeps the button's layout space, unlike GONE.
                                    getView().findViewById(R.id.add_a_dog_button).setVisibility(View.INVISIBLE);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                            getView().findViewById(R.id.add_a_dog_button).startAnimation(down);

                            getView().findViewById(R.id.leftBonePic).setAlpha(1.0f);
                            getView().findViewById(R.id.rightBonePic).setAlpha(0.44f);
                            getView().findViewById(R.id.leftToggleSideText).setAlpha(1.0f);
                            getView().findViewById(R.id.rightToggleSideText).setAlpha(0.44f);
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int i) {

                    }
                }
        );

		// The toggles only change the page with a smooth scroll. The alpha and button changes come
		// from onPageSelected.
		getView().findViewById(R.id.left_toggle_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FlurryManager.sendActionEvent("Toggle Dogs");
				viewPager.setCurrentItem(0, true);
			}
		});
		getView().findViewById(R.id.right_toggle_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FlurryManager.sendActionEvent("Toggle Dog Walkers");
				viewPager.setCurrentItem(1, true);
			}
		});
		// The dogs page is chosen whenever the current user is walking one of the dogs, even if
		// init asked for walkers. The alphas are set directly here, so the toggle shows the right
		// side whether or not the listener fires for this first selection.
		if (startScreen == DOGS || isInWalk()) {
			getView().findViewById(R.id.leftBonePic).setAlpha(1.0f);
			getView().findViewById(R.id.rightBonePic).setAlpha(0.44f);
			getView().findViewById(R.id.leftToggleSideText).setAlpha(1.0f);
			getView().findViewById(R.id.rightToggleSideText).setAlpha(0.44f);
			viewPager.setCurrentItem(0);
		}
		else if (startScreen == WALKERS) {
			getView().findViewById(R.id.leftBonePic).setAlpha(0.44f);
			getView().findViewById(R.id.rightBonePic).setAlpha(1.0f);
			getView().findViewById(R.id.leftToggleSideText).setAlpha(0.44f);
			getView().findViewById(R.id.rightToggleSideText).setAlpha(1.0f);
			viewPager.setCurrentItem(1);
		}
	}

	/**
	 * Returns true on the first dog whose current walk has a walking user flagged as current. A
	 * null or empty list gives false, and a dog with no walk or no walking user is skipped.
	 */
	private boolean isInWalk() {
		if (dogs == null || dogs.isEmpty()) {
			return false;
		}
		for (Dog dog : dogs) {
			if (dog.getCurrentDogWalk() != null && dog.getCurrentDogWalk().getWalkingUser() != null
					&& dog.getCurrentDogWalk().getWalkingUser().isCurrent()) {
				return true;
			}
		}
		return false;
	}

}

/*
 * Shows a dog's card with its picture, name, breed and age, up to four owners, and a profile
 * button with a label. The button and label bounce in from below once the pop-up is shown. initUI
 * reads the views into fields, fills the dog and owner sections, wires the profile click, and
 * passes the slide-in to showPopup. When the passed dog has no owner list, initUsers fetches the
 * full dog and redraws the owners through a Handler. Closing drops the button and label off screen
 * and shrinks the card to its centre. Only the end of the shrink finishes the dialog.
 */
package com.dortarex.ui.dialog.inflatable;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortarex.R;
import com.dortarex.common.interfaces.Action;
import com.dortarex.common.interfaces.TAction;
import com.dortarex.common.interfaces.wrappers.AnimationEndPerformer;
import com.dortarex.common.utils.DateUtils;
import com.dortarex.common.utils.ImageLoaderUtils;
import com.dortarex.common.utils.WindowUtils;
import com.dortarex.common.utils.standartcallbacks.StandartErrorAction;
import com.dortarex.fw.managers.FlurryManager;
import com.dortarex.fw.managers.UserManager;
import com.dortarex.fw.models.Dog;
import com.dortarex.fw.serverapi.dog.DogGet;
import com.dortarex.fw.serverapi.dog.DogPoke;
import com.dortarex.ui.activities.ProfileActivity;
import com.dortarex.ui.dialog.inflatable.abs.InflatableDialog;

import java.util.Date;

public class PopUpDogWithOwners extends InflatableDialog {

	private ImageButton profileBtn;
	private TextView profileText;
	/**
	 * Replaced by the fetched copy in initUsers when owners were missing, so later profile opens
	 * and pokes use that copy.
	 */
	private Dog dog;
	private View popupLayout;
	private int ANIMATION_DURATION = 400;
	/**
	 * Counts taps on the dog picture for the life of this pop-up. It is never reset.
	 */
	private int clickCount = 0;

	public PopUpDogWithOwners(Dog dog) {
		this.dog = dog;
	}

	@Override
	public int getLayout() {
		return R.layout.pop_up_dog_with_owners;
	}

	@Override
	public void initUI(final Context context) {
		// With no dialog nothing is set up, so the view fields stay null and performCloseAnimation
		// falls through to its early exit.
		if (getActivityDialog() != null) {
			getActivityDialog().setCloseOnBackgroundPress(true);
			profileBtn = (ImageButton) getActivityDialog().findViewById(R.id.view_profile_btn);
			profileText = (TextView) getActivityDialog().findViewById(R.id.view_profile_text);
			popupLayout = getActivityDialog().findViewById(R.id.popup_layout);
			// These calls need the views of the inflated layout. The profile fields are set first
			// because the showPopup callback animates them.
			initDog();
			initUsers();
			initOnClick();
			// animation of popup
			getActivityDialog().showPopup(new Action() {
				@Override
				public void execute() {
					profileBtn.setVisibility(View.VISIBLE);
					profileText.setVisibility(View.VISIBLE);
					Point p = WindowUtils.getScreenSize(context);
					ObjectAnimator oa1 = ObjectAnimator.ofFloat(profileBtn, "y", new float[] { (float) p.y, profileBtn.getY() });
					oa1.setInterpolator(new BounceInterpolator());
					oa1.setDuration(1000);
					// The label runs 1040 ms against the button's 1000 ms, so it settles just
					// after the button rather than in lockstep.
					ObjectAnimator oa2 = ObjectAnimator.ofFloat(profileText, "y", new float[] { (float) p.y, profileText.getY() });
					oa2.setInterpolator(new BounceInterpolator());
					oa2.setDuration(1040);
					oa2.start();
					oa1.start();
				}
			});
		}
	}

	private void initOnClick() {
		getActivityDialog().findViewById(R.id.view_profile_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicks are ignored unless the user has a current dog. Otherwise the event is
				// logged, then the profile screen opens for the dog shown here.
				if (UserManager.getInstance().getCurrentDog() != null) {
					FlurryManager.sendActionEvent("View Profile");
					ProfileActivity.start(getActivityDialog(), dog);
				}
			}
		});
	}

	private void initDog() {

		ImageView petIm = (ImageView) getActivityDialog().findViewById(R.id.pop_up_header);
		getActivityDialog().findViewById(R.id.pop_up_header).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				clickCount++;

				// Taps one to three do nothing. The fourth tap and every later tap each send a
				// poke, so five taps send two pokes. The success callback ignores the returned
				// dog, and errors go to the standard error action.
				if (clickCount >= 4) {
					new DogPoke(getActivityDialog()).poke(dog.getId(), new TAction<Dog>() {
						@Override
						public void execute(Dog param) {
						}
					}, new StandartErrorAction());
				}
			}
		});

		// Male dogs get the blue background and a different name ribbon. Other dogs keep the
		// layout's defaults.
		if (dog.isMale()) {
			getActivityDialog().findViewById(R.id.popup_background_layout).setBackgroundResource(R.drawable.general_popup_bg_blue);
			getActivityDialog().findViewById(R.id.pet_name).setBackgroundResource(R.drawable.ribon_popup_shops);
		}

		// A picture URL counts as missing when it is null, empty or the literal text "null". In
		// that case the placeholder is shown instead of loading.
		if (dog.getPictureUrl() != null && !dog.getPictureUrl().isEmpty() && !dog.getPictureUrl().equals("null")) {
			ImageLoaderUtils.loadPictureNormal(dog.getPictureUrl(), petIm, false);
		} else {
			petIm.setImageResource(R.drawable.dog_placeholder);
		}

		TextView petName = (TextView) getActivityDialog().findViewById(R.id.pet_name);
		petName.setText(dog.getName());

		// The age is now minus the birth date in milliseconds. A dog born one day ago passes
		// 86400000. A missing birth date or breed is left out.
		// A dog without a breed parses with breed id 0, whose cached breed has no name.
		String info = dog.getBreed() == null || dog.getBreed().getName() == null ? "" : dog.getBreed().getName();
		if (dog.getBirthDate() != null) {
			String ageString = DateUtils.getAgeString(new Date().getTime() - dog.getBirthDate().getTime());
			// Breed and age are joined with ", " only when both exist. With only one of them, that
			// one is shown alone, and with neither the text is empty.
			info = info.isEmpty() ? ageString : info + ", " + ageString;
		}

		TextView petInfo = (TextView) getActivityDialog().findViewById(R.id.pet_info);
		petInfo.setText(info);
	}

	private void initUsers() {
		// Owners not loaded yet: fetch the whole dog, replace the field, and call initUsers again.
		// The Handler was created on the thread that made the request, so the views are filled
		// from that thread, not from wherever the callback runs.
		if (dog.getOwners() == null) {
			final Handler handler = new Handler();
			new DogGet(getActivityDialog()).get(dog.getId(), new TAction<Dog>() {
				@Override
				public void execute(Dog param) {
					dog = param;
					handler.post(new Runnable() {
						@Override
						public void run() {
							initUsers();
						}
					});
				}
			}, new StandartErrorAction());
		} else {
			// Each of the four owner slots is filled only when the list has an entry at that
			// index. Two owners fill slots 1 and 2 and leave slots 3 and 4 as laid out. Owners
			// past the fourth are not shown.
			if (dog.getOwners().size() > 0) {
				// The same null, empty or "null" rule as the dog picture decides between loading
				// the URL and showing the user placeholder.
				if (dog.getOwners().get(0).getProfilePicUrl() != null && !dog.getOwners().get(0).getProfilePicUrl().isEmpty() && !dog.getOwners().get(0).getProfilePicUrl().equals("null")) {
					ImageLoaderUtils.loadProfilePicWithUrlVerify(dog.getOwners().get(0).getProfilePicUrl(), (ImageView) getActivityDialog().findViewById(R.id.owner_1_image), false);
				} else {
					((ImageView) getActivityDialog().findViewById(R.id.owner_1_image)).setImageResource(R.drawable.user_placeholder);
				}
				((TextView) getActivityDialog().findViewById(R.id.owner_1_name)).setText(dog.getOwners().get(0).getFirstName());
			}
			if (dog.getOwners().size() > 1) {
				if (dog.getOwners().get(1).getProfilePicUrl() != null && !dog.getOwners().get(1).getProfilePicUrl().isEmpty() && !dog.getOwners().get(1).getProfilePicUrl().equals("null")) {
					ImageLoaderUtils.loadProfilePicWithUrlVerify(dog.getOwners().get(1).getProfilePicUrl(), (ImageView) getActivityDialog().findViewById(R.id.owner_2_image), false);
				} else {
					((ImageView) getActivityDialog().findViewById(R.id.owner_2_image)).setImageResource(R.drawable.user_placeholder);
				}
				((TextView) getActivityDialog().findViewById(R.id.owner_2_name)).setText(dog.getOwners().get(1).getFirstName());
			}

			if (dog.getOwners().size() > 2) {
				if (dog.getOwners().get(2).getProfilePicUrl() != null && !dog.getOwners().get(2).getProfilePicUrl().isEmpty() && !dog.getOwners().get(2).getProfilePicUrl().equals("null")) {
					ImageLoaderUtils.loadProfilePicWithUrlVerify(dog.getOwners().get(2).getProfilePicUrl(), (ImageView) getActivityDialog().findViewById(R.id.owner_3_image), false);
				} else {
					((ImageView) getActivityDialog().findViewById(R.id.owner_3_image)).setImageResource(R.drawable.user_placeholder);
				}
				((TextView) getActivityDialog().findViewById(R.id.owner_3_name)).setText(dog.getOwners().get(2).getFirstName());
			}

			if (dog.getOwners().size() > 3) {
				if (dog.getOwners().get(3).getProfilePicUrl() != null && !dog.getOwners().get(3).getProfilePicUrl().isEmpty() && !dog.getOwners().get(3).getProfilePicUrl().equals("null")) {
					ImageLoaderUtils.loadProfilePicWithUrlVerify(dog.getOwners().get(3).getProfilePicUrl(), (ImageView) getActivityDialog().findViewById(R.id.owner_4_image), false);
				} else {
					((ImageView) getActivityDialog().findViewById(R.id.owner_4_image)).setImageResource(R.drawable.user_placeholder);
				}
				((TextView) getActivityDialog().findViewById(R.id.owner_4_name)).setText(dog.getOwners().get(3).getFirstName());
			}
		}
	}

	@Override
	public boolean shouldPerformCloseAnimationOnFinish() {
		return true;
	}

	@Override
	public void performCloseAnimation() {
		// These fields are set in initUI. If any is missing, the animations have no target, so the
		// dialog finishes at once, or nothing happens when there is no dialog.
		if (popupLayout == null || profileBtn == null || profileText == null) {
			if (getActivityDialog() == null) {
				return;
			}
			getActivityDialog().forceFinishWithNoAnim();
			return;
		}

		// animation of popup
		Point p = WindowUtils.getScreenSize(getActivityDialog());
		// Slides from the current position down to the screen height, accelerating. It reverses
		// the bounce-in, but without the bounce.
		ObjectAnimator oa1 = ObjectAnimator.ofFloat(profileBtn, "y", new float[] { profileBtn.getY(), (float) p.y });
		oa1.setDuration(ANIMATION_DURATION);
		oa1.setInterpolator(new AccelerateInterpolator());
		oa1.start();
		// Once off screen, the button is hidden and any view animation is cleared. The label below
		// gets the same treatment.
		oa1.addListener(new AnimationEndPerformer(new Action() {
			@Override
			public void execute() {
				if (profileBtn != null) {
					profileBtn.setVisibility(View.GONE);
					if (profileBtn.getAnimation() != null) {
						profileBtn.clearAnimation();
					}
				}
			}
		}));

		ObjectAnimator oa2 = ObjectAnimator.ofFloat(profileText, "y", new float[] { profileText.getY(), (float) p.y });
		oa2.setDuration(ANIMATION_DURATION);
		oa2.setInterpolator(new AccelerateInterpolator());
		oa2.start();
		oa2.addListener(new AnimationEndPerformer(new Action() {
			@Override
			public void execute() {
				if (profileText != null) {
					profileText.setVisibility(View.GONE);
					if (profileText.getAnimation() != null) {
						profileText.clearAnimation();
					}
				}
			}
		}));

		// Uses the same 400 ms as the two slides, so the button, the label and the card all end
		// together.
		ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnimation.setDuration(ANIMATION_DURATION);

		popupLayout.startAnimation(scaleAnimation);
		// Only this listener finishes the dialog. It first hides the card and clears its
		// animation, while the slide listeners just hide their own views.
		scaleAnimation.setAnimationListener(new AnimationEndPerformer(new Action() {
			@Override
			public void execute() {
				if (popupLayout != null) {
					popupLayout.setVisibility(View.GONE);
					if (popupLayout.getAnimation() != null) {
						popupLayout.clearAnimation();
					}
				}
				if (getActivityDialog() != null) {
					getActivityDialog().forceFinishWithNoAnim();
				}
			}
		}));
	}
}

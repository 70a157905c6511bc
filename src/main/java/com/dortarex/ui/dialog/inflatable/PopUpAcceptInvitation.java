/*
 * Asks the user to accept or decline an invitation for a dog. initUI wires both buttons, shows the
 * popup with the yes/no bar bouncing up from the bottom edge, and fills in the dog's picture and
 * name. Yes sends the accepted status. If the server reports that status back, the dog is reloaded
 * and made the current dog, the popup closes, and 300 ms later the dog's profile opens from the
 * passed-in context. Any other reported status only closes the popup. No sends the declined
 * status, ignores the reply and closes at once. performCloseAnimation drops the bar while
 * shrinking the popup, then finishes the dialog.
 */
package com.dortarex.ui.dialog.inflatable;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortarex.R;
import com.dortarex.common.interfaces.Action;
import com.dortarex.common.interfaces.TAction;
import com.dortarex.common.interfaces.wrappers.EmptyTAction;
import com.dortarex.common.utils.ImageLoaderUtils;
import com.dortarex.common.utils.WindowUtils;
import com.dortarex.common.utils.standartcallbacks.StandartErrorAction;
import com.dortarex.fw.managers.UserManager;
import com.dortarex.fw.models.Dog;
import com.dortarex.fw.models.DogWalk;
import com.dortarex.fw.models.GalleryImage;
import com.dortarex.fw.models.Invitation;
import com.dortarex.fw.models.User;
import com.dortarex.fw.serverapi.dog.DogDogWalkersGetAll;
import com.dortarex.fw.serverapi.dog.DogDogWalksGetAll;
import com.dortarex.fw.serverapi.dog.DogGet;
import com.dortarex.fw.serverapi.gallery.DogGalleryPicturesGetAll;
import com.dortarex.fw.serverapi.invitation.InvitationsOfUserChangeStatus;
import com.dortarex.ui.activities.ProfileActivity;
import com.dortarex.ui.dialog.inflatable.abs.InflatableDialog;

import java.util.List;

public class PopUpAcceptInvitation extends InflatableDialog {
	
	
	private Dog dog;
	private Invitation invitation;
	/**
	 * Cast to Activity when the profile is opened, so a non-null value must be an Activity; null
	 * skips opening the profile.
	 */
	private final Context lastActivityContext;
	
	
	private View popupLayout;
	/**
	 * Used for both closing animations (bar drop and shrink); the opening bounce uses its own 1000
	 * ms.
	 */
	private int ANIMATION_DURATION = 400;
	
	
	public PopUpAcceptInvitation (Invitation invitation, Context lastActivityContext) {
		this.dog = invitation.getDog();
		this.invitation = invitation;
		this.lastActivityContext = lastActivityContext;
	}
	
	
	@Override
	public int getLayout() {
		return R.layout.pop_up_accept_invitation;
	}

	@Override
	public void initUI(final Context context) {
		setupButtonClick();
		
		getActivityDialog().showPopup(new Action() {
			@Override
			public void execute() {
				getActivityDialog().findViewById(R.id.invitation_yes_no_layout).setVisibility(View.VISIBLE);
				
				// Bounce the yes/no buttons in from the bottom of the screen
				Point p = WindowUtils.getScreenSize(context);
				// Animates y from the screen height, just below the visible area, to the bar's
				// laid-out position, so the bar rises into place.
				ObjectAnimator oa1 = ObjectAnimator.ofFloat(getActivityDialog().findViewById(R.id.invitation_yes_no_layout), "y", new float[] { p.y, getActivityDialog().findViewById(R.id.invitation_yes_no_layout).getY() });
				oa1.setInterpolator(new BounceInterpolator());
				oa1.setDuration(1000);
				oa1.start();
			}
		});
		
		ImageLoaderUtils.loadPictureNormal(dog.getPictureUrl(), (ImageView)getActivityDialog().findViewById(R.id.pop_up_header));
		((TextView)getActivityDialog().findViewById(R.id.invitation_dog_name)).setText(dog.getName() + "?");
	}
	
	private void setupButtonClick() {
		// The server callbacks post their UI work through this Handler, so it runs on the thread
		// that called initUI.
		final Handler handler = new Handler();
		getActivityDialog().findViewById(R.id.buttom_btn_yes).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new InvitationsOfUserChangeStatus(getActivityDialog()).change(invitation, Invitation.STATUS_ACCEPTED, new TAction<Integer>() {
					@Override
					public void execute(Integer param) {
						// The dog is reloaded only when the reported status equals
						// STATUS_ACCEPTED; any other value just closes.
						if (param == Invitation.STATUS_ACCEPTED) {
							new DogGet(getActivityDialog()).get(dog.getId(), new TAction<Dog>() {
								@Override
								public void execute(Dog param) {
									dog = param;
									UserManager.getInstance().setCurrentDog(dog);
									
									// The close animation is posted immediately while the profile
									// launch waits 300 ms, so the popup starts closing before the
									// profile screen opens.
									handler.postDelayed(new Runnable() {
										@Override
										public void run() {
											if (lastActivityContext != null)
												ProfileActivity.start((Activity)lastActivityContext, dog);
										}
									}, 300);

									handler.post(new Runnable() {
										@Override
										public void run() {
											performCloseAnimation();
										}
									});
								}
							}, new StandartErrorAction());
						} else {
							handler.post(new Runnable() {
								@Override
								public void run() {
									performCloseAnimation();
								}
							});
						}
					}
				}, new StandartErrorAction());
			}
		});
		
		getActivityDialog().findViewById(R.id.buttom_btn_no).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The result is discarded by EmptyTAction and the popup closes without waiting for
				// the request; only a failure reaches StandartErrorAction.
				new InvitationsOfUserChangeStatus(getActivityDialog()).change(invitation, Invitation.STATUS_DECLINED, new EmptyTAction<Integer>(), new StandartErrorAction());
				performCloseAnimation();
			}
		});
	}
	
	/**
	 * Requests the current dog's walks, walkers and gallery pictures; every success callback
	 * ignores its list, so only errors have any effect.
	 */
	private void loadDogInfo () {
		new DogDogWalksGetAll(getActivityDialog()).get(UserManager.getInstance().getCurrentDog(), new TAction<List<DogWalk>>() {
			@Override
			public void execute(List<DogWalk> param) {
			}
		}, new StandartErrorAction());
	
		new DogDogWalkersGetAll(getActivityDialog()).get(new TAction<List<User>>() {
			@Override
			public void execute(List<User> param) {
			}
		}, new StandartErrorAction());
		
		new DogGalleryPicturesGetAll(getActivityDialog()).get(UserManager.getInstance().getCurrentDog(), new TAction<List<GalleryImage>>() {
			@Override
			public void execute(List<GalleryImage> param) {
			}
		}, new StandartErrorAction());
	}

	@Override
	public boolean shouldPerformCloseAnimationOnFinish() {
		return true;
	}
	
	@Override
	public void performCloseAnimation() {
		// The bar drops from its current y to the screen height while the popup shrinks at the
		// same time, both over ANIMATION_DURATION.
		Point p = WindowUtils.getScreenSize(getActivityDialog());
		ObjectAnimator oa1 = ObjectAnimator.ofFloat(getActivityDialog().findViewById(R.id.invitation_yes_no_layout), "y", new float[] { getActivityDialog().findViewById(R.id.invitation_yes_no_layout).getY(), p.y });
		oa1.setDuration(ANIMATION_DURATION);
		oa1.setInterpolator(new AccelerateInterpolator());
		oa1.start();
		
		// Scales both axes from 1 to 0 around the popup's center.
		ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnimation.setDuration(ANIMATION_DURATION);
		
		popupLayout = getActivityDialog().findViewById(R.id.popup_layout);
		popupLayout.startAnimation(scaleAnimation);
		// The listener is attached right after the animation starts; it still receives the end
		// event because the animation runs on later frames.
		scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Finishes the dialog once the shrink ends, and only if the dialog still exists at
				// that point.
				if (getActivityDialog() != null)
					getActivityDialog().forceFinishWithNoAnim();
			}
		});
	}
}

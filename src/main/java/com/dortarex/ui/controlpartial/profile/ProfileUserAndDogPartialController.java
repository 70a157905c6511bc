/*
 * Builds the profile header that shows a dog with its people, the follow button, and the follower
 * and following counts. It also wires the clicks on these views. The static generateView stores
 * the dog and the preview callback in static fields. The instance methods refresh, refreshDog and
 * refreshFollowingFoolowers read those same fields later, so generateView, or refreshDog, must run
 * before them. When the shown dog is the signed-in user's current dog, tapping the header opens
 * the profile editor or offers to cancel an ownership request. For any other dog, it shows the
 * follow button and previews the image. Follower and following counts open a follow list for the
 * dog.
 */
package com.dortarex.ui.controlpartial.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortarex.R;
import com.dortarex.WoofApplication;
import com.dortarex.common.interfaces.Action;
import com.dortarex.common.interfaces.TAction;
import com.dortarex.common.utils.standartcallbacks.StandartErrorAction;
import com.dortarex.fw.managers.FlurryManager;
import com.dortarex.fw.managers.UserManager;
import com.dortarex.fw.models.Dog;
import com.dortarex.fw.models.OwnershipRequest;
import com.dortarex.fw.serverapi.dog.DogFollowingCreate;
import com.dortarex.fw.serverapi.dog.DogOwnershipRequest;
import com.dortarex.ui.activities.FollowListActivity;
import com.dortarex.ui.dialog.DialogGenerator;
import com.dortarex.ui.dialog.inflatable.PopUpGreenYesNo;
import com.dortarex.ui.fragments.EditProfileFragment;
import com.dortarex.ui.fragments.LiveMapFragment;
import com.dortarex.ui.fragments.abs.BaseWoofFragment;
import com.dortarex.ui.fragments.abs.FragmentLoader;
import com.dortarex.ui.views.UserAndDogsView;

import java.util.List;

public class ProfileUserAndDogPartialController {
	
	/**
	 * This is static, so every instance and every click listener created so far shares the one dog
	 * set most recently by generateView or refreshDog.
	 */
	private static Dog currentDog;
	
	/**
	 * Preview callback kept from generateView, so refresh can reattach it without being given it
	 * again.
	 */
	private static TAction<Drawable> showPreviewImageAction;
	
	public static View generateView( final BaseWoofFragment fragment, final Dog loadedDog, TAction<Drawable> _showPreviewImageAction ) {

		final Context context = fragment.getView().getContext();
		
		currentDog = loadedDog;
		
		showPreviewImageAction = _showPreviewImageAction;
		
		final View view = View.inflate(context, R.layout.fragment_profile_user_and_dogs, null);
		
		// The follow button replaces the settings button only when both dogs are known and their
		// ids differ. If either dog is null, the layout's own button state is kept.
		if( currentDog != null && UserManager.getInstance().getCurrentDog() != null && UserManager.getInstance().getCurrentDog().getId() != currentDog.getId() ){
			
			view.findViewById(R.id.profile_settings_btn).setVisibility(View.GONE);
			
			view.findViewById(R.id.follow_btn).setVisibility(View.VISIBLE);
			
			view.findViewById( R.id.follow_btn).setOnTouchListener( new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					
					if( UserManager.getInstance() != null && UserManager.getInstance().getCurrentDog() != null ){
						
						// A disabled view does not get its touch listener called, so the dimmed
						// button ignores touches until one of the callbacks below enables it
						// again.
						view.findViewById( R.id.follow_btn).setAlpha(0.5f);
						view.findViewById( R.id.follow_btn).setEnabled(false);
						
						// The Handler is created on the touch-handling thread, so posting to it
						// moves both results back onto that thread, whichever thread the request
						// calls back on.
						final Handler handler = new Handler();
						DogFollowingCreate followCreateRequest = new DogFollowingCreate( context );
						
						followCreateRequest.followDog( UserManager.getInstance().getCurrentDog(), currentDog, new Action() {
							
							@Override
							public void execute() {
								
								handler.post( new Runnable() {
									
									@Override
									public void run() {
										
										view.findViewById( R.id.follow_btn).setAlpha(1f);
										view.findViewById( R.id.follow_btn).setEnabled(true);
										
										// The icon follows isFollowedByMe on the static currentDog
										// as it stands when this runs, not a value captured when
										// the touch happened.
										if( currentDog.isFollowedByMe() ){
											((ImageView) view.findViewById( R.id.follow_btn)).setImageResource( R.drawable.profile_following_btn);
										}else{
											((ImageView) view.findViewById( R.id.follow_btn)).setImageResource( R.drawable.profile_follow_btn);
										}
									}
								});
								
							}
						}, new TAction<String>() {
							
							@Override
							public void execute(String param) {
								handler.post( new Runnable() {
									
									@Override
									public void run() {
										// On failure only the button is restored, and its icon is
										// left as it was.
										view.findViewById( R.id.follow_btn).setAlpha(1f);
										view.findViewById( R.id.follow_btn).setEnabled(true);
										
									}
								});
							}
						});

					}
				
					
					return true;
				}
			});
			
			if( currentDog.isFollowedByMe() ){
				((ImageView) view.findViewById( R.id.follow_btn)).setImageResource( R.drawable.profile_following_btn);
			}else{
				((ImageView) view.findViewById( R.id.follow_btn)).setImageResource( R.drawable.profile_follow_btn);
			}
		}		
		
		((UserAndDogsView) view.findViewById( R.id.profile_users_and_dogs)).setUIByDogForPreview( currentDog );
		
		// The same rule is used in refresh: the user's own dog gets the entity action, and any
		// other dog, or a null one, gets the image preview.
		if( currentDog != null && UserManager.getInstance().getCurrentDog() != null && currentDog.getId() == UserManager.getInstance().getCurrentDog().getId() ){
		
			((UserAndDogsView) view.findViewById( R.id.profile_users_and_dogs)).setOnOoutsideClickAction(new Action() {
				
				@Override
				public void execute() {
					handleOnEntetiesClick(fragment);
				}
			});
		}else{
			
			((UserAndDogsView) view.findViewById( R.id.profile_users_and_dogs)).setOnOoutsideClickAction( new TAction<Drawable>() {
				
				@Override
				public void execute(Drawable param) {
					showPreviewImageAction.execute(param);
				}
			});
			
		}
		
		((TextView) view.findViewById( R.id.profile_followers_count)).setText(
				( currentDog != null && currentDog.getFollowersAmount() != null ? currentDog.getFollowersAmount(): 0  )  + WoofApplication.getContext().getString(R.string.profile_user_and_dog_partial_controller_followers_txt));

		((TextView) view.findViewById( R.id.profile_following_count)).setText(WoofApplication.getContext().getString(R.string.profile_user_and_dog_partial_controller_following_txt) + ( currentDog != null && currentDog.getFollowingsAmount() != null ? currentDog.getFollowingsAmount(): 0));
	
		
		// currentDog is read when the click happens, so after refreshDog the list opens for the
		// newer dog. The isFollowing flag is the only difference between this listener and the
		// next.
		view.findViewById(R.id.profile_followers_count).setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				FlurryManager.sendActionEvent("Followers");
				
				Intent followingActivity = new Intent(fragment.getActivity(),FollowListActivity.class);
				Bundle bundle = new Bundle();
				
				bundle.putBoolean("isFollowing",false);
				bundle.putLong("dogID",currentDog.getId());
				
				followingActivity.putExtras(bundle);
					
				fragment.startActivity(followingActivity);
				fragment.getActivity().overridePendingTransition(R.anim.quick_in_from_right, R.anim.hold);				

			}
		});
		
		
		view.findViewById(R.id.profile_following_count).setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FlurryManager.sendActionEvent("Following");
				
				Intent followingActivity = new Intent(fragment.getActivity(),FollowListActivity.class);
				Bundle bundle = new Bundle();
				
				bundle.putBoolean("isFollowing",true);
				bundle.putLong("dogID",currentDog.getId());
				
				followingActivity.putExtras(bundle);
					
				fragment.startActivity(followingActivity);
				fragment.getActivity().overridePendingTransition(R.anim.quick_in_from_right, R.anim.hold);				
			}
		});
		
		return view;
	}
	
	/**
	 * Owners of the current dog go to the profile editor, which will return to this fragment.
	 * Everyone else is offered the cancellation of their ownership request.
	 */
	private static void handleOnEntetiesClick( final BaseWoofFragment fragment ){
		
		if(UserManager.getInstance().getCurrentDog().isDogOfCurrentUser()){
			FragmentLoader.loadAndPushBack(fragment.getActivity(), (new EditProfileFragment()).setBackFragment(fragment));
		} else {

			displayCancelRequestDialog( fragment.getActivity() );
			
		}
	}
	
	/**
	 * Clears the header and rebuilds it from the static currentDog, then reattaches the click
	 * action by the same rule as generateView. The counts are not updated here.
	 */
	public void refresh( final BaseWoofFragment fragment, View view ){
		
		((UserAndDogsView) view.findViewById( R.id.profile_users_and_dogs)).clear();
		((UserAndDogsView) view.findViewById( R.id.profile_users_and_dogs)).setUIByDogForPreview( currentDog );
		
		if( currentDog != null && UserManager.getInstance().getCurrentDog() != null && currentDog.getId() == UserManager.getInstance().getCurrentDog().getId() ){
			
			((UserAndDogsView) view.findViewById( R.id.profile_users_and_dogs)).setOnOoutsideClickAction(new Action() {
				
				@Override
				public void execute() {
					handleOnEntetiesClick(fragment);
				}
			});
		}else{
			
			((UserAndDogsView) view.findViewById( R.id.profile_users_and_dogs)).setOnOoutsideClickAction( new TAction<Drawable>() {
				
				@Override
				public void execute(Drawable param) {
					showPreviewImageAction.execute(param);
				}
			});
			
		}

		}
	
	/**
	 * Only swaps the shared dog. Nothing on screen changes until refresh or
	 * refreshFollowingFoolowers runs.
	 */
	public void refreshDog( Dog loadedDog ){
		
		currentDog = loadedDog;
		
	}

	/**
	 * Uses the same text layout as generateView: the number comes before the followers text and
	 * after the following text, and a null amount shows as 0.
	 */
	public void refreshFollowingFoolowers( View view ){
		
		((TextView) view.findViewById( R.id.profile_followers_count)).setText(
				( currentDog != null && currentDog.getFollowersAmount() != null ? currentDog.getFollowersAmount(): 0  )  + WoofApplication.getContext().getString(R.string.profile_user_and_dog_partial_controller_followers_txt));

		((TextView) view.findViewById( R.id.profile_following_count)).setText(WoofApplication.getContext().getString(R.string.profile_user_and_dog_partial_controller_following_txt) + ( currentDog != null && currentDog.getFollowingsAmount() != null ? currentDog.getFollowingsAmount(): 0));
	
	}

	private static void displayCancelRequestDialog(final Activity activity){
		
		// Holder so the callbacks can close the dialog created below
		final PopUpGreenYesNo[] popUpGreenYesNo = new PopUpGreenYesNo[1];
		
		final Action closeDialog = new Action() {
			
			@Override
			public void execute() {
				if( popUpGreenYesNo[0] != null ){
					popUpGreenYesNo[0].getActivityDialog().finish();
				}
			}
		};
		
		// Only the first ownership request is offered for cancellation. With none, the method
		// returns without showing a dialog.
		List<OwnershipRequest> ownershipRequests = UserManager.getInstance().getCurrentUser().getOwnershipRequests();
		
		if( ownershipRequests.size() > 0 ){
			
			final OwnershipRequest ownershipRequest = ownershipRequests.get(0);
			
			popUpGreenYesNo[0] = new PopUpGreenYesNo("Ownership Request", "Cancel ownership request?", null, null, new TAction<Action>() {
				
				@Override
				public void execute(Action onFinish) {
					
					// The Yes callback cancels the request on the server. Its onFinish argument is
					// not used.
					new DogOwnershipRequest(activity).cancel(ownershipRequest, new Action() {
						
						@Override
						public void execute() {
							
							// The Handler is created inside runOnUiThread, so its delayed load of
							// the map fragment also runs on the UI thread.
							activity.runOnUiThread( new Runnable() {
								
								@Override
								public void run() {
									
									closeDialog.execute();
									
									new Handler().postDelayed( new Runnable() {
										
										@Override
										public void run() {
											FragmentLoader.loadAndPushBack(activity, new LiveMapFragment());
										}
									}, 500);
								}
							});
						}
					}, new StandartErrorAction());
				}
			}, new Action() {
				
				// The No callback just closes the dialog, and the request is left pending.
				@Override
				public void execute() {
					closeDialog.execute();
				}
			});
			
			DialogGenerator.generate(activity, popUpGreenYesNo[0]);
		}
	}
	
}

/*
 * Shows up to four owners of a dog in a dialog, each with a picture and a first name, and opens a
 * chat with the owner whose picture is tapped. If the dog arrives without an owner list, initUsers
 * fetches the full dog through DogGet and stores it in the dog field. It then posts a rerun of
 * itself through a Handler, so the views are filled on the thread that ran initUI. Tapping a
 * picture calls startChatWith, which launches the chat screen and then finishes the dialog.
 */
package com.dortarex.ui.dialog.inflatable;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortarex.R;
import com.dortarex.common.interfaces.TAction;
import com.dortarex.common.utils.ImageLoaderUtils;
import com.dortarex.common.utils.standartcallbacks.StandartErrorAction;
import com.dortarex.fw.models.Dog;
import com.dortarex.fw.models.User;
import com.dortarex.fw.serverapi.dog.DogGet;
import com.dortarex.ui.activities.ChatMessagesActivity;
import com.dortarex.ui.dialog.inflatable.abs.InflatableDialog;

public class PopSelectOwnerForChat extends InflatableDialog {
	
	
	/**
	 * Replaced by the fetched dog when the owner list is null; the click listeners read the owners
	 * from this field when they are tapped, not when they are set.
	 */
	private Dog dog;
	
	
	public PopSelectOwnerForChat (Dog dog) {
		this.dog = dog;
	}
	
	
	@Override
	public int getLayout() {
		return R.layout.pop_up_select_owner_for_chat;
	}

	@Override
	public void initUI(final Context context) {
		// Without an attached activity dialog nothing is set up, since every view lookup below
		// goes through it.
		if (getActivityDialog() != null) {
			getActivityDialog().setCloseOnBackgroundPress(true);	
		
			initUsers();
		}
	}

	
	private void initUsers () {
		// Only a null list triggers the fetch; an empty list takes the else branch and fills no
		// slot.
		if (dog.getOwners() == null) {
			// Owners not loaded yet: fetch the full dog and retry on the UI thread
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
		}
		else {
			// Each of the four blocks fills one fixed slot (owner_1 to owner_4) and runs only if
			// the list has that many entries. For example, with two owners only slots 1 and 2 get
			// a picture, name and listener, and slots 3 and 4 keep their layout defaults. Owners
			// past the fourth are not shown.
			if (dog.getOwners().size() > 0) {
				// A URL that is null, empty or the literal text "null" gets the placeholder
				// drawable instead of a network load.
				if (dog.getOwners().get(0).getProfilePicUrl() != null && !dog.getOwners().get(0).getProfilePicUrl().isEmpty() && !dog.getOwners().get(0).getProfilePicUrl().equals("null")) {
					ImageLoaderUtils.loadProfilePicWithUrlVerify(dog.getOwners().get(0).getProfilePicUrl(), 
							(ImageView)getActivityDialog().findViewById(R.id.owner_1_image), 
							false);
				}
				else {
					((ImageView)getActivityDialog().findViewById(R.id.owner_1_image)).setImageResource(R.drawable.user_placeholder);
				}
				((TextView)getActivityDialog().findViewById(R.id.owner_1_name)).setText(dog.getOwners().get(0).getFirstName());
				// Only the picture is clickable; the name view gets no listener.
				getActivityDialog().findViewById(R.id.owner_1_image).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						startChatWith(dog.getOwners().get(0));
					}
				});
			}
			
			if (dog.getOwners().size() > 1) {
				if (dog.getOwners().get(1).getProfilePicUrl() != null && !dog.getOwners().get(1).getProfilePicUrl().isEmpty() && !dog.getOwners().get(1).getProfilePicUrl().equals("null")) {
					ImageLoaderUtils.loadProfilePicWithUrlVerify(dog.getOwners().get(1).getProfilePicUrl(), 
							(ImageView)getActivityDialog().findViewById(R.id.owner_2_image), 
							false);
				}
				else {
					((ImageView)getActivityDialog().findViewById(R.id.owner_2_image)).setImageResource(R.drawable.user_placeholder);
				}
				((TextView)getActivityDialog().findViewById(R.id.owner_2_name)).setText(dog.getOwners().get(1).getFirstName());
				getActivityDialog().findViewById(R.id.owner_2_image).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						startChatWith(dog.getOwners().get(1));
					}
				});
			}
			
			if (dog.getOwners().size() > 2) {
				if (dog.getOwners().get(2).getProfilePicUrl() != null && !dog.getOwners().get(2).getProfilePicUrl().isEmpty() && !dog.getOwners().get(2).getProfilePicUrl().equals("null")) {
					ImageLoaderUtils.loadProfilePicWithUrlVerify(dog.getOwners().get(2).getProfilePicUrl(), 
							(ImageView)getActivityDialog().findViewById(R.id.owner_3_image), 
							false);
				}
				else {
					((ImageView)getActivityDialog().findViewById(R.id.owner_3_image)).setImageResource(R.drawable.user_placeholder);
				}
				((TextView)getActivityDialog().findViewById(R.id.owner_3_name)).setText(dog.getOwners().get(2).getFirstName());
				getActivityDialog().findViewById(R.id.owner_3_image).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						startChatWith(dog.getOwners().get(2));
					}
				});
			}
			
			if (dog.getOwners().size() > 3) {
				if (dog.getOwners().get(3).getProfilePicUrl() != null && !dog.getOwners().get(3).getProfilePicUrl().isEmpty() && !dog.getOwners().get(3).getProfilePicUrl().equals("null")) {
					ImageLoaderUtils.loadProfilePicWithUrlVerify(dog.getOwners().get(3).getProfilePicUrl(), 
							(ImageView)getActivityDialog().findViewById(R.id.owner_4_image), 
							false);
				}
				else {
					((ImageView)getActivityDialog().findViewById(R.id.owner_4_image)).setImageResource(R.drawable.user_placeholder);
				}
				((TextView)getActivityDialog().findViewById(R.id.owner_4_name)).setText(dog.getOwners().get(3).getFirstName());
				getActivityDialog().findViewById(R.id.owner_4_image).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						startChatWith(dog.getOwners().get(3));
					}
				});
			}
		}
	}
	
	
	/**
	 * The chat screen is started from the dialog's activity before that activity is finished, so
	 * the dialog closes as the chat opens.
	 */
	public void startChatWith (User user) {
		ChatMessagesActivity.startWithoutDialogData(getActivityDialog(), user);
		getActivityDialog().finish();
	}

	@Override
	public boolean shouldPerformCloseAnimationOnFinish() {
		return true;
	}
}

/*
 * Sends a profile update for the current user to the server, first uploading a local picture when
 * one is given and sending its returned remote URL as the image path. updateUser does all the
 * work; updatePrivacyLevel and updatePhotoOnly fill in the current user's names from UserManager
 * and pass null for the fields they do not set. Results reach the caller only through onSuccess or
 * onFail. A current user must be set in UserManager, because the request path and both wrappers
 * read its id and names.
 */
package com.dortarex.fw.serverapi.user;

import android.content.Context;
import android.os.Build;

import com.dortarex.common.interfaces.TAction;
import com.dortarex.fw.managers.AWSManager;
import com.dortarex.fw.managers.AmazonException;
import com.dortarex.fw.managers.UserManager;
import com.dortarex.fw.models.User;
import com.dortarex.fw.parsers.UserParser;
import com.dortarex.fw.serverapi.abs.AbstractServerControllerConnector;
import com.dortarex.fw.serverapi.abs.RemoteResponseString;
import com.dortarex.fw.serverapi.abs.params.ParamBuilder;

public class UserUpdateSpecific extends AbstractServerControllerConnector {

	public UserUpdateSpecific(Context context) {
		super(context);
	}
	
	public synchronized void updateUser(final String firstName, final String lastName, final String localDevicePicUrl, final Integer mapVisibility, final String deviceToken, 
			final TAction<User> onSuccess, final TAction<String> onFail) {
		
		execute(new Runnable(){
			public void run() {
				
				// Stays null when no local picture is given, and is then passed to addText as null
				// for image_path.
				String amazonUrl = null;
				
				try {
					if(localDevicePicUrl != null) {
						AWSManager amazonManager = new AWSManager();
						amazonUrl = amazonManager.uploadPic(localDevicePicUrl, AWSManager.PicType.TYPE_USER);
					  
					}
				} catch (AmazonException e) {
					// A failed upload ends the run here, so no HTTP request is made; a null
					// exception message becomes an empty string.
					onFail.execute(e.getMessage() != null ? e.getMessage() : "");
					return;
				}				
			
				// Build parameters.
				ParamBuilder params = new ParamBuilder().
						addText("first_name", firstName).addText("last_name", lastName).
						addText("device_token", deviceToken).addText("device_description", Build.MODEL).
						addText("image_path", amazonUrl).addInt("map_visibility", mapVisibility);

				// Do request.
				RemoteResponseString response = performHTTPPost(
						"/users/" + UserManager.getInstance().getCurrentUser().getId(), params);

				// A successful body is parsed as one User for onSuccess; otherwise the response
				// message goes to onFail.
				if(response.isSuccess()) {
					onSuccess.execute(new UserParser().parseToSingle(response.getMessage()));
				} else {
					onFail.execute(response.getMessage());
				}
			}
		});
	}
	
	public synchronized void updatePrivacyLevel(final Integer mapVisibility, final TAction<User> onSuccess, final TAction<String> onFail) {
		// Re-sends the current first and last names with a null picture and device token, so the
		// new map visibility is the only field that differs.
		updateUser(
				UserManager.getInstance().getCurrentUser().getFirstName(),
				UserManager.getInstance().getCurrentUser().getLastName(), 
				null, mapVisibility, null, 
				onSuccess, onFail);
	}
	
	public synchronized void updatePhotoOnly(final String picUrl, final TAction<User> onSuccess, final TAction<String> onFail) {
		User user = UserManager.getInstance().getCurrentUser();
		
		updateUser(
				user.getFirstName(),
				user.getLastName(), 
				picUrl, null, null, 
				onSuccess, onFail);
	}
}

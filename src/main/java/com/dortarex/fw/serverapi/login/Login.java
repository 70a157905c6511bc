/*
 * Signs a user in or up by Facebook, VK or email through the server's login path, then records the
 * returned session data and user fields before calling back. The four public entry points all
 * funnel into the private login method and differ only in the registration flag, the authType
 * code, what fills username and password, the picture URL and which callbacks they pass. A 201
 * reply counts as a first login and may trigger a profile picture download, temp-file save and
 * upload before the new-user callback runs.
 */
package com.dortarex.fw.serverapi.login;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dortarex.WoofApplication;
import com.dortarex.common.interfaces.TAction;
import com.dortarex.common.utils.FacebookUtils;
import com.dortarex.fw.caches.UserCache;
import com.dortarex.fw.managers.UserManager;
import com.dortarex.fw.models.User;
import com.dortarex.fw.serverapi.abs.AbstractServerControllerConnector;
import com.dortarex.fw.serverapi.abs.RemoteResponseString;
import com.dortarex.fw.serverapi.abs.params.ParamBuilder;
import com.dortarex.fw.serverapi.user.UserUpdateSpecific;
import com.dortarex.fw.service.MediaUploadService;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Login extends AbstractServerControllerConnector
{
	/**
	 * Codes sent as auth_type; login also compares authType against them to pick which user field
	 * takes the username and where a first-login picture comes from.
	 */
	public static int FACEBOOK = 0;
    public static int EMAIL = 1;
    public static int VK = 2;

	public Login(Context ctx) {
		super(ctx);
	}

	/**
	 * Passes a null registration flag and sends the Facebook id and token as username and
	 * password.
	 */
	public synchronized void loginToFacebook(final String facebookId, final String facebookToken, final String firstName, final String lastName, final String deviceToken, final TAction<User> onSuccessWithNewUser, final TAction<User> onSuccessWithExistingUser, final TAction<String> onFail)
	{
		login(null, FACEBOOK, facebookId, facebookToken, firstName, lastName, deviceToken, null, onSuccessWithNewUser, onSuccessWithExistingUser, onFail);
	}

    /**
     * Works like the Facebook path, but with the VK code and with picUrl forwarded for the
     * first-login photo; the id arrives in the parameter named facebookId.
     */
    public synchronized void loginToVK(final String facebookId, final String facebookToken, final String firstName, final String lastName, final String deviceToken, final String picUrl, final TAction<User> onSuccessWithNewUser, final TAction<User> onSuccessWithExistingUser, final TAction<String> onFail)
    {
        login(null, VK, facebookId, facebookToken, firstName, lastName, deviceToken, picUrl, onSuccessWithNewUser, onSuccessWithExistingUser, onFail);
    }

	/**
	 * Hands the same onSuccess as both the new-user and the existing-user callback, so the caller
	 * is not told which case occurred. No picture is given, so a 201 reply reaches onSuccess
	 * without an upload.
	 */
	public synchronized void loginEmail(final String username, final String password, final String deviceToken, final TAction<User> onSuccess, final TAction<String> onFail)
	{
        login(false, EMAIL, username, password, null, null, deviceToken, null, onSuccess, onSuccess, onFail);
	}

	/**
	 * Sends is_registration as true. localDevicePicUrl becomes picUrl, so on a 201 reply that
	 * image is loaded, saved and uploaded before onSuccess runs, even when the upload fails.
	 */
	public synchronized void signUpEmail(final String localDevicePicUrl, final String username, final String password, final String firstName, final String lastName, final String deviceToken, final TAction<User> onSuccess, final TAction<String> onFail)
    {
        login(true, EMAIL, username, password, firstName, lastName, deviceToken, localDevicePicUrl, onSuccess, onSuccess, onFail);
    }

	/**
	 * The result goes to onFail when the request fails or the reply lacks a required JSON field;
	 * otherwise it goes to one of the two success callbacks.
	 */
	private synchronized void login(final Boolean isRegistration,
                                    final int authType,
                                    final String username,
                                    final String password,
                                    final String firstName,
                                    final String lastName,
                                    final String deviceToken,
                                    final String picUrl,
                                    final TAction<User> onSuccessWithNewUser,
                                    final TAction<User> onSuccessWithExistingUser,
                                    final TAction<String> onFail)
	{
		execute(new Runnable()
		{
			@Override
			public void run()
			{
				// A null registration flag is sent as false. device_description joins Build.MODEL
				// and Build.VERSION.CODENAME with a space.
				RemoteResponseString rrs = performHTTPPost("login",new ParamBuilder().addBoolean("is_registration", isRegistration == null ? false : isRegistration).addText("username", username).addText("password",password).addText("first_name", firstName).addText("last_name", lastName).addText("device_token", deviceToken).addText("device_description", android.os.Build.MODEL + " " + android.os.Build.VERSION.CODENAME).addInt("auth_type", authType).addInt("os_type", 1));
				if(rrs.isSuccess())
				{
					try
					{
						// in_app_token, id and map_visibility are required, and a missing one
						// throws JSONException. Steps before the failing read have already run: a
						// missing map_visibility, for example, leaves the new token and login type
						// stored in UserManager.
						JSONObject mRootJO = new JSONObject(rrs.getMessage());
						UserManager.getInstance().setInAppToken(mRootJO.getString("in_app_token"));
						UserManager.getInstance().setLoginType(authType);
                        // The cached User for the returned id is updated in place. The names
                        // passed in are copied even when they are null, as they are for email
                        // login.
                        final User user = new UserCache().getObjectWithForceReturn(mRootJO.getLong("id"));
                        user.setFirstName(firstName);
                        user.setLastName(lastName);
                        // Facebook logins store username as the Facebook id and email logins store
                        // it as the email; VK logins set neither.
                        if (authType == FACEBOOK)
                            user.setFacebookId(username);
                        else if (authType == EMAIL)
                            user.setEmail(username);
                        user.setMapVisibility(mRootJO.getInt("map_visibility"));
						// Each xmpp field is copied only when it is present, so a missing one
						// leaves the user's existing value.
						if(mRootJO.has("xmpp_user_id"))
						{
							user.setXmppId(mRootJO.getInt("xmpp_user_id"));
						}

						if(mRootJO.has("xmpp_user_name"))
						{
							user.setXmppUserName(mRootJO.getString("xmpp_user_name"));
						}

						if(mRootJO.has("xmpp_password"))
						{
							user.setXmppPassword(mRootJO.getString("xmpp_password"));
						}

						// The user becomes the current user before any callback runs and before
						// any photo upload starts.
						UserManager.getInstance().setCurrentUser(user);

						if(rrs.getStatus() == 201)//that means first login
						{
                            if (authType == FACEBOOK) {
                                // The Facebook picture is located by the Facebook id that was set
                                // from username above.
                                Bitmap bmp = ImageLoader.getInstance().loadImageSync(FacebookUtils.getPicUrlById(user.getFacebookId()));
                                String localDevicePicUrl = WoofApplication.getContext().getCacheDir() + "/temp" + new Date().getTime() + ".png";
                                MediaUploadService.saveFileToTemp(bmp, localDevicePicUrl);
                                // Both upload callbacks continue with onSuccessWithNewUser,
                                // passing the logged-in user rather than the upload's result, so a
                                // failed photo upload still completes the login.
                                new UserUpdateSpecific(WoofApplication.getContext()).updatePhotoOnly(localDevicePicUrl, new TAction<User>() {
                                    @Override
                                    public void execute(User dd) {
                                        onSuccessWithNewUser.execute(user);
                                    }
                                }, new TAction<String>() {
                                    @Override
                                    public void execute(String dd) {
                                        onSuccessWithNewUser.execute(user);
                                    }
                                });
                            }
                            else if (authType == VK) {
                                // With a null picUrl, the new-user callback runs at once with no
                                // upload.
                                if (picUrl != null) {
                                    Bitmap bmp = ImageLoader.getInstance().loadImageSync(picUrl);
                                    String localDevicePicUrl = WoofApplication.getContext().getCacheDir() + "/temp" + new Date().getTime() + ".png";
                                    MediaUploadService.saveFileToTemp(bmp, localDevicePicUrl);
                                    new UserUpdateSpecific(WoofApplication.getContext()).updatePhotoOnly(localDevicePicUrl, new TAction<User>() {
                                        @Override
                                        public void execute(User dd) {
                                            onSuccessWithNewUser.execute(user);
                                        }
                                    }, new TAction<String>() {
                                        @Override
                                        public void execute(String dd) {
                                            onSuccessWithNewUser.execute(user);
                                        }
                                    });
                                }
                                else
                                    onSuccessWithNewUser.execute(user);
                            }
                            else if (authType == EMAIL) {
                                // For email sign-up, picUrl carries the local picture path. Email
                                // login passes null and so lands here without an upload.
                                if (picUrl == null)
                                    onSuccessWithNewUser.execute(user);
                                else {
                                    Bitmap bmp = ImageLoader.getInstance().loadImageSync(picUrl);
                                    String localDevicePicUrl = WoofApplication.getContext().getCacheDir() + "/temp" + new Date().getTime() + ".png";
                                    MediaUploadService.saveFileToTemp(bmp, localDevicePicUrl);
                                    new UserUpdateSpecific(WoofApplication.getContext()).updatePhotoOnly(localDevicePicUrl, new TAction<User>() {
                                        @Override
                                        public void execute(User dd) {
                                            onSuccessWithNewUser.execute(user);
                                        }
                                    }, new TAction<String>() {
                                        @Override
                                        public void execute(String dd) {
                                            onSuccessWithNewUser.execute(user);
                                        }
                                    });
                                }
                            }
						}
						else
						{
							// Any successful status other than 201 is treated as an existing
							// account.
							onSuccessWithExistingUser.execute(user);
						}
					}
					catch(JSONException e)
					{
						// The whole reply body, not the exception text, is passed to onFail.
						onFail.execute(rrs.getMessage());
					}
				}
				else
				{
					onFail.execute(rrs.getMessage());
				}
			}
		});
	}

    private void uploadPictureAndContinue(User user, final TAction<User> onSuccessWithExistingUser) {
        FacebookUtils.getPicUrlById(user.getFacebookId());
    }

    /**
     * Returns true only when the URL is non-null, non-empty and not the literal text null; an
     * empty string or the text null both count as no picture.
     */
    private boolean checkProfilePictureExist(User user) {
        return user.getProfilePicUrl() != null && !user.getProfilePicUrl().equals("") && !user.getProfilePicUrl().equals("null");
    }
}

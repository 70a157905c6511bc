/*
 * Runs one Facebook SDK task chosen by the COMMAND_EXTRA int, reports the result through static
 * callbacks that callers must set before starting it, and then finishes. The login command opens a
 * new session with the user_friends permission, reads the profile, and passes a FacebookUser
 * carrying the access token to loginAction. The friends command opens the active session, builds a
 * name-sorted User list, stores it in UserManager, and passes it to friendsAction.
 * onActivityResult forwards the login UI's result to the session, which then fires these
 * callbacks.
 */
package com.dortarex.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.internal.SessionTracker;
import com.facebook.model.GraphUser;
import com.dortarex.R;
import com.dortarex.WoofApplication;
import com.dortarex.common.interfaces.TAction;
import com.dortarex.common.utils.FacebookUtils;
import com.dortarex.common.utils.RLog;
import com.dortarex.common.utils.standartcallbacks.StandartErrorAction;
import com.dortarex.fw.managers.EnvHolder;
import com.dortarex.fw.managers.UserManager;
import com.dortarex.fw.models.User;
import com.dortarex.fw.serverapi.facebookGraphApi.GetFriends;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class FacebookActivity extends Activity {

	/**
	 * A missing extra reads as COMMAND_NOTHING, and the switch's default branch finishes the
	 * activity at once.
	 */
	public static final String COMMAND_EXTRA = "command_extra";

	public static final int COMMAND_NOTHING = 0;
	public static final int COMMAND_LOGIN = 1;
	public static final int COMMAND_GET_FRIENDS = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_facebook);

		int command = getIntent().getIntExtra(COMMAND_EXTRA, COMMAND_NOTHING);

		switch (command) {
			case COMMAND_GET_FRIENDS:
				// Makes the action bar transparent only for the friends fetch.
				findViewById(R.id.action_bar_layout).setBackgroundColor(Color.parseColor("#00000000"));
				
				getFriendFromFacebook();
				break;

			case COMMAND_LOGIN:
				loginToFacebook();
				break;

			default:
				finish();
				break;
		}
	}
	
	/**
	 * Logs the Base64 SHA digest of each signing certificate, taken from the "com.dortarex"
	 * package in the global environment and from this app's own package otherwise; the result is
	 * only logged.
	 */
	private void genHash() {

		PackageInfo info = null;
		try {
			if (new EnvHolder().isGlobal()) {
				info = getPackageManager().getPackageInfo("com.dortarex", PackageManager.GET_SIGNATURES);
			} else {
				info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			}
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		for (Signature signature : info.signatures) {
			MessageDigest md = null;
			try {
				md = MessageDigest.getInstance("SHA");
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
			md.update(signature.toByteArray());
			RLog.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
		}
	}

	private void loginToFacebook() {

		List<String> permissions = Arrays.asList("user_friends");

		openActiveSession2(this, true, new Session.StatusCallback() {
			@Override
			public void call(final Session session, SessionState state, Exception exception) {
				if (session.isOpened()) {
					Request.newMeRequest(session, new Request.GraphUserCallback() {
						@Override
						public void onCompleted(GraphUser user, Response response) {

							// An incomplete profile only raises a toast, and the flow still goes
							// on: the FacebookUser gets the token, and loginAction runs with a
							// null id and names if user is null.
							if (user == null || user.getId() == null || user.getFirstName() == null || user.getLastName() == null) {
								Toast.makeText(FacebookActivity.this, "there was a problem with facebook sign-in - please try again later", Toast.LENGTH_SHORT).show();
							}

							FacebookUser facebookUser = new FacebookUser();
							
							facebookUser.setFacebookToken(session.getAccessToken());

							if (user != null) {

								facebookUser.setFacebookId(user.getId());
								facebookUser.setFirstName(user.getFirstName());
								facebookUser.setLastName(user.getLastName());

							}

							if (loginAction != null) {
								loginAction.execute(facebookUser);
							}
							
							// The activity finishes after every profile response, whether or not a
							// callback was set.
							FacebookActivity.this.finish();
						}
					}).executeAsync();
				} else {
					RLog.d("AAA", session.getState().name());
				}
			}
		}, permissions);

		// Runs right after the session open begins, whatever that open's outcome.
		genHash();
	}

	private void getFriendFromFacebook() {

		Session.openActiveSession(this, true, new Session.StatusCallback() {

			@Override
			public void call(Session session, SessionState state, Exception exception) {
				if (session.isOpened()) {
					Request frindsRequest = Request.newMyFriendsRequest(Session.getActiveSession(), new Request.GraphUserListCallback() {
						@Override
						public void onCompleted(List<GraphUser> users, Response response) {

							List<User> friends = new ArrayList<User>();
							if (users != null) {

								for (GraphUser graphUser : users) {
									RLog.d("AAA", graphUser.getName() + "  " + graphUser.getId());
									User u = new User();
									// The temporary id is the negated current time in
									// milliseconds, so it is always negative.
									u.setId(-new Date().getTime());
									u.setFirstName(graphUser.getFirstName());
									u.setLastName(graphUser.getLastName());
									u.setProfilePicUrl(FacebookUtils.getPicUrlById(graphUser.getId()));

									u.setFacebookId(graphUser.getId());
									u.setVkId("");
									u.setLoginType(User.FACEBOOK_LOGIN);

									friends.add(u);
								}

								// The list is sorted by name in ascending order, and only when the
								// request returned users.
								Collections.sort(friends, new Comparator<User>() {
									@Override
									public int compare(User lhs, User rhs) {
										return lhs.getName().compareTo(rhs.getName());
									}
								});
							}

							if (friends != null) {
								UserManager.getInstance().setFacebookFriends(friends);
							}

							if (friendsAction != null) {
								friendsAction.execute(friends);
							}
							
							FacebookActivity.this.finish();
						}
					});

					// The fields parameter limits the response to id and the two name parts, and
					// it is set before executeAsync sends the request.
					Request request = frindsRequest;
					Bundle parameters = request.getParameters();
					String fields = "id,first_name,last_name";
					parameters.putString("fields", fields);

					request.executeAsync();
					// A second fetch through GetFriends uses the same token, but its result is
					// only logged, and errors go to StandartErrorAction.
					new GetFriends(WoofApplication.getContext()).get(session.getAccessToken(), new TAction<List<User>>() {
						@Override
						public void execute(List<User> param) {
							RLog.d("wow", "wow");
						}
					}, new StandartErrorAction());
				} else {
					RLog.d("AAA", session.getState().name());
				}
			}

		});

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result from the login UI is forwarded to the active session; if the session is still
		// not open afterwards, the activity finishes without calling either callback.
		Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
		if (Session.getActiveSession().isOpened()) {
			Log.i("AAA", "restarted");
			Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
		} else {
			Log.i("AAA", "Ahh?");
			finish();
		}
	}

	/**
	 * These static callbacks stay set between launches until a caller replaces them.
	 */
	public static TAction<FacebookUser> loginAction = null;
	public static TAction<List<User>> friendsAction = null;

	public static TAction<FacebookUser> getLoginAction() {
		return loginAction;
	}

	public static void setLoginAction(TAction<FacebookUser> loginAction) {
		FacebookActivity.loginAction = loginAction;
	}

	public static TAction<List<User>> getFriendsAction() {
		return friendsAction;
	}

	public static void setFriendsAction(TAction<List<User>> friendsAction) {
		FacebookActivity.friendsAction = friendsAction;
	}

	private Session mCurrentSession;
	private SessionTracker mSessionTracker;

	/**
	 * Builds a fresh Session instead of reusing a cached one, makes it active, and opens it for
	 * read when it has a loaded token or the login UI is allowed; otherwise it returns null. Its
	 * only caller passes true, so it always opens.
	 */
	private static Session openActiveSession2(final Activity activity, boolean allowLoginUI, Session.StatusCallback callback, List<String> permissions) {
		Session.OpenRequest openRequest = new Session.OpenRequest(activity).setPermissions(permissions).setCallback(callback);
		Session session = new Session.Builder(activity).build();
		if (SessionState.CREATED_TOKEN_LOADED.equals(session.getState()) || allowLoginUI) {
			Session.setActiveSession(session);
			session.openForRead(openRequest);
			return session;
		}
		return null;
	}

	/**
	 * A User that also carries the session's access token to loginAction.
	 */
	public static class FacebookUser extends User {
		public String facebookToken;

		public String getFacebookToken() {
			return facebookToken;
		}

		public void setFacebookToken(String facebookToken) {
			this.facebookToken = facebookToken;
		}
	}

}

/*
 * Covers app start-up and sign-in: the splash with and without a stored session, Facebook, VK and
 * email sign-in and sign-up, and the forgotten-password popup. It also covers the launch extras
 * MainActivity acts on, the outgoing-call broadcast, log-out, the current user and dog being kept,
 * and the first location fix. Screens are chained by hand: next waits for and consumes the intent
 * a screen started, and open checks that intent's target before building it. The private idle
 * advances the looper clock and also waits in real time, so answers from other threads get posted.
 */
package com.dortarex.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dortarex.R;
import com.dortarex.WoofTestCase;
import com.dortarex.fw.managers.LocManager;
import com.dortarex.fw.managers.UserManager;
import com.dortarex.ui.activities.ConnectToDogActivity;
import com.dortarex.ui.activities.EmailSignInActivity;
import com.dortarex.ui.activities.FacebookActivity;
import com.dortarex.ui.activities.MainActivity;
import com.dortarex.ui.activities.ParkActivity;
import com.dortarex.ui.activities.SettingsActivity;
import com.dortarex.ui.activities.SplashActivity;
import com.dortarex.ui.dialog.ActivityDialog;
import com.dortarex.ui.views.WoofDialogPB;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.model.VKApiUser;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class StartAndSignInTest extends WoofTestCase {

	/** Frames follow the clock, so the splash's endless cloud animation runs only as time passes. */
	private SplashActivity splash(Intent intent) {
		// The pause is set on the shadow as a whole, so it also applies to the screens the test
		// builds later.
		ShadowChoreographer.setPaused(true);
		return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
	}

	private SplashActivity loginButtons() throws Exception {
		SplashActivity splash = splash(null);
		// The email button becoming visible shows that the splash has settled on sign-in rather
		// than moving on.
		waitFor(() -> splash.findViewById(R.id.email_btn).getVisibility() == View.VISIBLE);
		return splash;
	}

	private Intent next(Activity from) throws Exception {
		Intent[] next = new Intent[1];
		// The one-slot array lets the lambda keep what it took. Each poll removes an intent, so
		// the result is the one the successful poll removed.
		waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		return next[0];
	}

	private <T extends Activity> T open(Class<T> type, Intent intent) {
		// Checking the class first fails with both names when the app started a different screen,
		// instead of building the wrong one.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private String popUpText(Activity from) throws Exception {
		// Errors and prompts come up as an ActivityDialog that the screen starts, and its body
		// text is returned.
		return ((TextView) open(ActivityDialog.class, next(from)).findViewById(R.id.pop_up_body)).getText().toString();
	}

	private void idle(long millis) throws Exception {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		// The real-time sleep lets work on other threads post to the main looper. idle() then runs
		// what they posted, without moving the clock.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private boolean requested(String start) {
		// Log entries read "METHOD /path body", so a prefix such as "POST /login" matches every
		// login.
		return server.requests().stream().anyMatch(r -> r.startsWith(start));
	}

	private Intent mainFor(int action, long objectId) {
		// The id is narrowed to int to match the extra type that getIntExtra reads back.
		return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
				.putExtra(MainActivity.ACTION_EXTRA, action).putExtra(MainActivity.OBJECT_ID_EXTRA, (int) objectId);
	}

	/**
	 * Only latitude differs between fixes. One degree is about 111 km, so a 0.0001 degree step, as
	 * from 32.08 to 32.0801, is about 11 m.
	 */
	private Location fix(String provider, double lat) {
		Location location = new Location(provider);
		location.setLatitude(lat);
		location.setLongitude(34.78);
		location.setAccuracy(10);
		return location;
	}

	/** A new process: no fix seen yet and nothing posted. */
	private LocationManager freshLocation() throws Exception {
		for (String name : Arrays.asList("locationUpdated", "lastLat", "lastLon")) {
			Field f = LocManager.class.getDeclaredField(name);
			f.setAccessible(true);
			// LocManager keeps these as static fields, so they are reset through reflection. The
			// boolean gets false, and the rest get a boxed 0.0, which only a double field accepts.
			f.set(null, f.getType() == boolean.class ? (Object) false : (Object) 0.0);
		}
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
		// The network provider is enabled so the fixes simulated for it are delivered.
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		return lm;
	}

	// A stored session goes on to MainActivity, and the device's push token reaches the server.
	@Test
	public void storedSessionOpensMainAndSavesTheDeviceToken() throws Exception {
		long me = signedInUser("ann@woof.io", "Ann");
		SplashActivity splash = splash(null);
		open(MainActivity.class, next(splash));
		// The splash finishing shows it handed over instead of staying behind MainActivity.
		waitFor(splash::isFinishing);
		String token = UserManager.getInstance().getDeviceToken();
		// The space after the id keeps, for example, user 1 from matching a request to /users/12.
		waitFor(() -> server.requests().stream().anyMatch(r -> r.startsWith("POST /users/" + me + " ") && r.contains("device_token=" + token)));
	}

	// Without a session the splash ends on the sign-in buttons.
	@Test
	public void noSessionShowsTheSignInButtons() throws Exception {
		SplashActivity splash = loginButtons();
		assertEquals(View.VISIBLE, splash.findViewById(R.id.vk_btn).getVisibility());
		assertEquals(View.VISIBLE, splash.findViewById(R.id.facebook_btn).getVisibility());
		// Nothing was started, so the splash did not move on.
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	// A getMe failure leaves the app on the splash, with an error shown.
	@Test
	public void rejectedSessionStaysOnTheSplash() throws Exception {
		// Sets up a stored session whose getMe call is expected to fail.
		UserManager.getInstance().setInAppToken("expired");
		UserManager.getInstance().setLoginType(1);
		SplashActivity splash = splash(null);
		waitFor(() -> requested("GET /users/me "));
		// Half a second lets the failure come back before the popup is read.
		idle(500);
		assertEquals(splash.getString(R.string.connect_error), popUpText(splash));
		assertFalse(splash.isFinishing());
	}

	// Facebook sign-in of a known user, friends fetched, then MainActivity.
	@Test
	public void facebookSignInReachesMain() throws Exception {
		long me = server.addFacebookUser("fb-1", "Fay", "Book");
		Session.setSignedInUser("fb-token", new GraphUser("fb-1", "Fay", "Book"), Arrays.asList(new GraphUser("fb-2", "Fred", "Friend")));
		SplashActivity splash = loginButtons();
		splash.findViewById(R.id.facebook_btn).performClick();
		// The splash starts FacebookActivity twice before MainActivity. Each open checks the class
		// and runs the screen so the flow can go on.
		open(FacebookActivity.class, next(splash));
		open(FacebookActivity.class, next(splash));
		open(MainActivity.class, next(splash));
		// The Facebook id goes as username and the session token as password, for an existing
		// user.
		assertTrue(requested("POST /login is_registration=false&username=fb-1&password=fb-token"));
		assertEquals(me, (long) UserManager.getInstance().getCurrentUser().getId());
		// The friend list comes from the one given to the session above.
		assertEquals("Fred", UserManager.getInstance().getSocialFriends().get(0).getFirstName());
	}

	// A refused Facebook sign-in closes FacebookActivity and logs nobody in.
	@Test
	public void refusedFacebookSignInSendsNothing() throws Exception {
		Session.setSignedInUser(null, null, null);
		SplashActivity splash = loginButtons();
		splash.findViewById(R.id.facebook_btn).performClick();
		FacebookActivity facebook = open(FacebookActivity.class, next(splash));
		idle(100);
		assertTrue(facebook.isFinishing());
		assertFalse(requested("POST /login"));
	}

	// A new VK user signs in, the VK photo becomes the profile picture, then MainActivity.
	@Test
	public void vkSignInUploadsThePhotoAndReachesMain() throws Exception {
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "vk.png");
		// An 8 by 8 PNG in the cache becomes the VK profile photo, reached through a file URL.
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, 1), "png", photo);
		VKApiUser vk = new VKApiUser();
		vk.id = 55;
		vk.first_name = "Vera";
		vk.photo_max = "file://" + photo.getAbsolutePath();
		VKApi.setSignedInUser("vk-token", vk, null);
		SplashActivity splash = loginButtons();
		splash.findViewById(R.id.vk_btn).performClick();
		// The VK button shows an alert, and its positive button starts the sign-in.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		open(MainActivity.class, next(splash));
		// The numeric VK id 55 goes as username and the VK token as password.
		assertTrue(requested("POST /login is_registration=false&username=55&password=vk-token"));
		long me = UserManager.getInstance().getCurrentUser().getId();
		// The profile update must carry an image_path starting with http rather than the local
		// file URL. The whole request log is the failure message.
		assertTrue(server.requests().toString(), server.requests().stream().anyMatch(
				r -> r.startsWith("POST /users/" + me + " ") && r.contains("image_path=http") && r.contains("User")));
		// The VK token ends up in the default shared preferences.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(splash).getAll().toString().contains("vk-token"));
	}

	/** The splash's sign-in spinner, while it shows. */
	private Dialog spinner() {
		// The shown-dialogs list can include dialogs already dismissed, hence the isShowing check.
		// A result of null means no spinner is up.
		return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof WoofDialogPB && d.isShowing()).findFirst().orElse(null);
	}

	// With no VK account the SDK's refusal is shown, nothing is sent and the spinner goes; after a
	// refused Facebook sign-in Back takes the spinner away; then the same splash still signs in by email.
	@Test
	public void refusedVkAndFacebookSignInsLeaveTheSplashUsable() throws Exception {
		VKApi.setSignedInUser(null, null, null);
		SplashActivity splash = loginButtons();
		splash.findViewById(R.id.vk_btn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(100);
		// The refusal text set for the missing VK account is shown in the latest alert.
		assertEquals("User denied your request", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(requested("POST /login"));
		assertNull(spinner());
		Session.setSignedInUser(null, null, null);
		splash.findViewById(R.id.facebook_btn).performClick();
		waitFor(open(FacebookActivity.class, next(splash))::isFinishing);
		// After FacebookActivity finishes, the spinner must still be up. Otherwise spinner()
		// returns null and this call throws.
		spinner().onBackPressed();
		assertNull(spinner());
		server.addUser("ann@woof.io", "pw1", "Ann", "Tester");
		splash.findViewById(R.id.email_btn).performClick();
		EmailSignInActivity email = open(EmailSignInActivity.class, next(splash));
		((EditText) email.findViewById(R.id.user_name)).setText("ann@woof.io");
		((EditText) email.findViewById(R.id.password)).setText("pw1");
		email.findViewById(R.id.btn_login_with_email).performClick();
		// A successful email sign-in starts the splash again, not MainActivity.
		assertEquals(SplashActivity.class.getName(), next(email).getComponent().getClassName());
	}

	// A wrong password shows the server's error; the right one restarts the splash signed in.
	@Test
	public void emailSignInShowsTheServerErrorThenSignsIn() throws Exception {
		server.addUser("ann@woof.io", "pw1", "Ann", "Tester");
		SplashActivity splash = loginButtons();
		splash.findViewById(R.id.email_btn).performClick();
		EmailSignInActivity email = open(EmailSignInActivity.class, next(splash));
		((EditText) email.findViewById(R.id.user_name)).setText("ann@woof.io");
		((EditText) email.findViewById(R.id.password)).setText("wrong");
		email.findViewById(R.id.btn_login_with_email).performClick();
		// The popup shows the server's error text as it is.
		assertEquals("Wrong email or password", popUpText(email));
		((EditText) email.findViewById(R.id.password)).setText("pw1");
		email.findViewById(R.id.btn_login_with_email).performClick();
		assertEquals(SplashActivity.class.getName(), next(email).getComponent().getClassName());
		assertTrue(email.isFinishing());
		// A token is stored only on the successful attempt.
		assertTrue(UserManager.getInstance().getInAppToken() != null);
	}

	// Sign-up needs a first name before any request; a full form creates the user and asks for a dog.
	@Test
	public void emailSignUpChecksTheFirstNameThenConnectsADog() throws Exception {
		// Built on its own, without the splash, because sign-up needs no earlier screen.
		EmailSignInActivity email = Robolectric.buildActivity(EmailSignInActivity.class).setup().get();
		email.findViewById(R.id.btn_new_user).performClick();
		((EditText) email.findViewById(R.id.signup_email)).setText("nina@woof.io");
		((EditText) email.findViewById(R.id.signup_password)).setText("pw2");
		email.findViewById(R.id.btn_sign_up_with_email).performClick();
		assertEquals(email.getString(R.string.please_enter_first_name), popUpText(email));
		// The missing first name is caught on the device: the popup shows and no login reaches the
		// log.
		assertFalse(requested("POST /login"));
		((EditText) email.findViewById(R.id.signup_first_name)).setText("Nina");
		email.findViewById(R.id.btn_sign_up_with_email).performClick();
		open(ConnectToDogActivity.class, next(email));
		// The request has is_registration=true, and the email's @ is URL-encoded as %40.
		assertTrue(requested("POST /login is_registration=true&username=nina%40woof.io&password=pw2&first_name=Nina"));
		assertEquals("Nina", UserManager.getInstance().getCurrentUser().getFirstName());
	}

	// The forgotten-password popup sends the email and closes.
	@Test
	public void forgottenPasswordIsSent() throws Exception {
		server.addUser("ann@woof.io", "pw1", "Ann", "Tester");
		EmailSignInActivity email = Robolectric.buildActivity(EmailSignInActivity.class).setup().get();
		email.findViewById(R.id.btn_forgot_password).performClick();
		ActivityDialog popup = open(ActivityDialog.class, next(email));
		// 1.5 s of looper time let the popup open before its field is typed into.
		idle(1500);
		((EditText) popup.findViewById(R.id.email_edit)).setText("ann@woof.io");
		popup.findViewById(R.id.send_layout).performClick();
		waitFor(() -> requested("POST /forgot_password email=ann%40woof.io"));
		// Once the request is logged, another second lets the popup close and the toast appear.
		idle(1000);
		assertTrue(popup.isFinishing());
		assertEquals(email.getString(R.string.password_sent_to_mail), ShadowToast.getTextOfLatestToast());
	}

	// The bootstrap hands the launch extras to MainActivity and sets the user's dog.
	@Test
	public void bootstrapHandsTheExtrasOn() throws Exception {
		long me = signedInUser("ann@woof.io", "Ann");
		long dog = server.addDog(me, "Rex", 1, true);
		Intent main = next(splash(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)
				.putExtra(MainActivity.ACTION_EXTRA, 14).putExtra(MainActivity.OBJECT_ID_EXTRA, 9)));
		// Only the extras of the started intent are compared, and MainActivity is not built.
		assertEquals(14, main.getIntExtra(MainActivity.ACTION_EXTRA, -1));
		assertEquals(9, main.getIntExtra(MainActivity.OBJECT_ID_EXTRA, -1));
		assertEquals(dog, (long) UserManager.getInstance().getCurrentDog().getId());
	}

	// Action 14 opens the named park once, even when the first location fix reloads the screen.
	@Test
	public void actionExtraOpensTheParkOnce() throws Exception {
		signedInUser("ann@woof.io", "Ann");
		long park = server.addPark("Green Park", 32.1, 34.8);
		// With the location state cleared, the fix below is the first this process sees.
		LocationManager lm = freshLocation();
		MainActivity main = open(MainActivity.class, mainFor(14, park));
		assertEquals(ParkActivity.class.getName(), next(main).getComponent().getClassName());
		assertTrue(requested("GET /parks/" + park + " "));
		shadowOf(lm).simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 32.08));
		idle(500);
		// Nothing starts after the fix, so the park opened only for the launch extra.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	// Codes that name no screen leave MainActivity on the live map.
	@Test
	public void actionWithoutScreenStaysOnTheMap() throws Exception {
		signedInUser("ann@woof.io", "Ann");
		MainActivity main = open(MainActivity.class, mainFor(7, 1));
		idle(500);
		assertNull(shadowOf(main).getNextStartedActivity());
		// The fragment in the main container must be the live map.
		assertTrue(main.getFragmentManager().findFragmentById(R.id.main_fragment_container)
				instanceof com.dortarex.ui.fragments.LiveMapFragment);
	}

	// A picture action (5) for a user without a dog opens no picture and leaves MainActivity on the live map.
	@Test
	public void pictureActionWithoutADogStaysOnTheMap() throws Exception {
		signedInUser("ann@woof.io", "Ann");
		MainActivity main = open(MainActivity.class, mainFor(5, 1));
		idle(500);
		assertNull(shadowOf(main).getNextStartedActivity());
		// Any request starting "GET /dogs/" would mean a dog was fetched for the picture.
		assertFalse(requested("GET /dogs/"));
		assertTrue(main.getFragmentManager().findFragmentById(R.id.main_fragment_container)
				instanceof com.dortarex.ui.fragments.LiveMapFragment);
	}

	// An outgoing call to the app's code is cancelled and the app opens.
	@Test
	public void phoneBroadcastOpensTheSplash() throws Exception {
		String[] result = { "not run" };
		// The number goes as both the phone-number extra and the initial result data. The final
		// receiver records the result data after all other receivers have run, so null means the
		// app cleared it.
		RuntimeEnvironment.getApplication().sendOrderedBroadcast(
				new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "*#9663#"), null,
				new android.content.BroadcastReceiver() {
					@Override
					public void onReceive(android.content.Context context, Intent intent) {
						result[0] = getResultData();
					}
				}, null, Activity.RESULT_OK, "*#9663#", null);
		// Running the main looper delivers the broadcast before anything is checked.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), started.getComponent().getClassName());
		// Started from outside an activity, the splash carries FLAG_ACTIVITY_NEW_TASK.
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertNull(result[0]);
	}

	// Log out from the settings: session and stored data gone, MainActivity returns to the splash.
	@Test
	public void logOutReturnsToTheSplash() throws Exception {
		signedInUser("ann@woof.io", "Ann");
		// getMe first fills the current user, so MainActivity starts signed in.
		new com.dortarex.fw.serverapi.user.UserGet(RuntimeEnvironment.getApplication()).getMe(u -> {}, e -> {});
		waitFor(() -> UserManager.getInstance().getCurrentUser() != null);
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		// This button is the way into SettingsActivity.
		main.get().findViewById(R.id.btn_notifications).performClick();
		SettingsActivity settings = open(SettingsActivity.class, next(main.get()));
		settings.findViewById(R.id.settings_log_out).performClick();
		assertTrue(settings.isFinishing());
		// The UserManager instance is reset, so the checks below run against a fresh manager and
		// not the one in memory.
		resetStatic("com.dortarex.fw.managers.UserManager", "instance");
		assertNull(UserManager.getInstance().getInAppToken());
		assertNull(UserManager.getInstance().getCurrentUser());
		// Pausing and resuming lets MainActivity notice the ended session and hand over to the
		// splash.
		main.pause().resume();
		assertEquals(SplashActivity.class.getName(), next(main.get()).getComponent().getClassName());
		assertTrue(main.get().isFinishing());
	}

	// The user and dog that getMe set are read back after a restart.
	@Test
	public void currentUserAndDogSurviveARestart() throws Exception {
		long me = signedInUser("ann@woof.io", "Ann");
		long dog = server.addDog(me, "Rex", 1, true);
		boolean[] done = { false };
		new com.dortarex.fw.serverapi.user.UserGet(RuntimeEnvironment.getApplication()).getMe(u -> done[0] = true, e -> {});
		// done is set only by the success callback, so the asserts below run after getMe has
		// stored the user and dog.
		waitFor(() -> done[0]);
		// The reset makes the reads below come from a fresh UserManager.
		resetStatic("com.dortarex.fw.managers.UserManager", "instance");
		assertEquals(me, (long) UserManager.getInstance().getCurrentUser().getId());
		assertEquals("Ann", UserManager.getInstance().getCurrentUser().getFirstName());
		assertEquals(dog, (long) UserManager.getInstance().getCurrentDog().getId());
		assertEquals("Rex", UserManager.getInstance().getCurrentDog().getName());
	}

	// The first fix is posted once and passed to the listeners; a fix 11 m on is ignored.
	@Test
	public void firstLocationFixIsPostedOnce() throws Exception {
		signedInUser("ann@woof.io", "Ann");
		LocationManager lm = freshLocation();
		open(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		com.mapbox.mapboxsdk.geometry.LatLng[] heard = new com.mapbox.mapboxsdk.geometry.LatLng[1];
		com.dortarex.common.interfaces.CoordinatesUpdateListener listener = latLng -> heard[0] = latLng;
		// The listener list is static on LocManager, so the listener is removed at the end of the
		// test.
		LocManager.addCoordinatesUpdateListener(listener);
		shadowOf(lm).simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 32.08));
		waitFor(() -> requested("POST /users/me/location lat=32.08&lng=34.78"));
		assertEquals(32.08, heard[0].getLatitude(), 1e-9);
		// A different provider does not make this later fix count as a first fix.
		shadowOf(lm).simulateLocation(fix(LocationManager.GPS_PROVIDER, 32.0801));
		idle(500);
		assertEquals(1, server.requests().stream().filter(r -> r.startsWith("POST /users/me/location")).count());
		LocManager.removeCoordinatesUpdateListener(listener);
	}
}

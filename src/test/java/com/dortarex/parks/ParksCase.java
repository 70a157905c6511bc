/*
 * Drives Robolectric screens the way a device would for the app's end-to-end tests. next turns the
 * last intent a screen started into a built, set-up activity, pauses and stops the screen it came
 * from, and keeps each controller in shown so that back can restart and resume that screen later.
 * mainScreen runs the after-login step from a bare activity and follows it to the main screen, and
 * tapPark and openPark go on from there to a park's marker on the live map. pickPhoto plays out
 * the gallery, upload service and crop round trip, and idle moves the main looper's clock forward
 * so posted work runs. Screens have to be reached through next for back to find them.
 */
package com.dortarex.parks;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.dortarex.R;
import com.dortarex.WoofTestCase;
import com.dortarex.common.utils.AfterLoginPerformer;
import com.dortarex.fw.managers.LocManager;
import com.dortarex.fw.models.Park;
import com.dortarex.fw.service.MediaUploadService;
import com.dortarex.ui.activities.MainActivity;
import com.dortarex.ui.fragments.LiveMapFragment;
import com.dortarex.ui.fragments.abs.FragmentLoader;
import com.mapbox.mapboxsdk.overlay.Marker;
import com.mapbox.mapboxsdk.views.MapView;
import com.soundcloud.android.crop.CropImageActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Follows the screens the app opens, as Android would. */
@Config(qualifiers = "w400dp-h1600dp")
abstract class ParksCase extends WoofTestCase {

	/**
	 * Controllers of the screens built by next, keyed by their activity. back looks a screen up
	 * here, so only screens reached through next can be brought back. JUnit makes a new test
	 * instance for each test, so each test starts with an empty map.
	 */
	private final java.util.Map<Activity, ActivityController<?>> shown = new java.util.HashMap<>();
	/**
	 * Set by tapPark. openPark takes the next screen from it, so it must be set before openPark is
	 * called on its own.
	 */
	MainActivity main;

	/** Builds the screen that the given one started last; the given one goes to the background, as on a device. */
	@SuppressWarnings("unchecked")
	<T extends Activity> T next(Activity from) throws Exception {
		// The start may come from posted work, so only a peek is waited on. getNextStartedActivity
		// then removes the intent from the queue, so a later call sees the start that follows.
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		// The class comes from the intent's component name, and the activity is built with that
		// same intent so its extras reach the new screen. setup takes the activity through create,
		// start and resume.
		ActivityController<T> c = Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup();
		// Only screens built here are in the map. A screen built elsewhere, such as the one in
		// mainScreen, is left running as it is.
		if (shown.containsKey(from))
			shown.get(from).pause().stop();
		shown.put(c.get(), c);
		return c.get();
	}

	/** Picks a new picture from the gallery in the source dialog the screen shows, and crops it as the crop screen does. */
	void pickPhoto(Activity a) throws Exception {
		// The latest dialog has to be the photo-source dialog that the caller's click opened.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_upload_from_gallery).performClick();
		// An 800 by 600 PNG written to the screen's cache directory, so the code that reads the
		// picked file gets a real image.
		File png = new File(a.getCacheDir(), "photo.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Answers the gallery request that the click started, with the file's URI as the result
		// data.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		Intent upload;
		// Skips queued service starts until the upload service's start. The loop expects that
		// start to be in the queue.
		while (!(upload = shadowOf(a).getNextStartedService()).getComponent().getClassName().equals(MediaUploadService.class.getName()))
			; // a walk's service may have been started before
		// handleIntent runs the upload service's work directly on this thread.
		Robolectric.buildIntentService(MediaUploadService.class, upload).handleIntent();
		// 100 ms of looper time lets work posted after the upload run before the crop intent is
		// read.
		idle(100);
		Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
		CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
		cropper.findViewById(R.id.btn_done).performClick();
		// Hands the crop screen's result, set by its done button, back to the caller as though the
		// crop screen had finished.
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
		// Emptying the queue means the caller's next call to next sees only starts that happen
		// later.
		while (shadowOf(a).getNextStartedActivity() != null) // the picker and the crop screen were started too
			;
	}

	/** Brings the given screen back to the front, as when the one over it finishes. */
	void back(Activity to) {
		// The screen on top is not finished here; callers finish it themselves before coming back.
		shown.get(to).restart().resume();
	}

	/** The row shown for the adapter position, once the list is laid out (the screen is tall enough to show a few). */
	View row(ListView lv, int position) throws Exception {
		idle(50); // a pending layout first
		// getChildAt counts only the rows laid out on screen, so the position is shifted by the
		// first visible one. A row off screen stays null until it is scrolled into view.
		waitFor(() -> lv.getChildAt(position - lv.getFirstVisiblePosition()) != null);
		return lv.getChildAt(position - lv.getFirstVisiblePosition());
	}

	/** Opens the main screen as the app does after sign-in; its default page is the live map. */
	MainActivity mainScreen() throws Exception {
		return mainScreen(new Intent());
	}

	/** The same, for the given launch intent (a notification's carries the screen to open). */
	MainActivity mainScreen(Intent launch) throws Exception {
		// A bare Activity carries the launch intent into continueAfterLogin, and next builds
		// whatever screen that call starts.
		Activity splash = Robolectric.buildActivity(Activity.class, launch).setup().get();
		new AfterLoginPerformer().continueAfterLogin(splash);
		return next(splash);
	}

	/** From the live map at the park's spot, taps the park's marker and opens the screen it starts. */
	<T extends Activity> T tapPark(long parkId, double lat, double lng) throws Exception {
		// Set before mainScreen so that the location is already in place when the map first loads.
		LocManager.setLastLat(lat); // where the device was last seen
		LocManager.setLastLon(lng);
		main = mainScreen();
		return openPark(parkId);
	}

	/** Taps the park's marker on the live map of the main screen and opens the screen it starts. */
	<T extends Activity> T openPark(long parkId) throws Exception {
		// The map page and its map view exist only after the main screen has loaded them, so both
		// are waited on before the cast below.
		waitFor(() -> FragmentLoader.getCurrentFragment() instanceof LiveMapFragment && FragmentLoader.getCurrentFragment().getView().findViewById(R.id.mapview) != null);
		MapView map = (MapView) FragmentLoader.getCurrentFragment().getView().findViewById(R.id.mapview);
		// A one-element array lets the lambda store the match. If several markers carry the id,
		// the last one scanned wins.
		Marker[] park = new Marker[1];
		waitFor(() -> {
			// The whole marker list is rescanned each time the condition is checked, until some
			// marker carries a Park with the given id.
			for (Marker m : map.getAllMarkers())
				if (m.getRelatedObject() instanceof Park && ((Park) m.getRelatedObject()).getId() == parkId)
					park[0] = m;
			return park[0] != null;
		});
		map.tapMarker(park[0]);
		// The marker tap's start is taken from main, so main must hold the screen that shows this
		// map.
		return next(main);
	}

	/**
	 * Moves the main looper's clock forward by the given time and runs every task due by then, so
	 * delayed posts fire without waiting in real time.
	 */
	static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}

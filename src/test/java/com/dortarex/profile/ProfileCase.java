/*
 * Shared helpers for the profile tests, built on WoofTestCase. next and mainScreen turn the
 * intents Robolectric records into built activities. pick and pickPhoto play the user's part in
 * the search pickers and in the gallery-and-crop flow, and assertUploaded, touch and idle check
 * uploads, send a raw touch and advance the main looper clock. Android starts no screens here, so
 * every move between activities goes through next.
 */
package com.dortarex.profile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.dortarex.R;
import com.dortarex.WoofTestCase;
import com.dortarex.common.utils.AfterLoginPerformer;
import com.dortarex.flavor_base.fw.serverapi.abs.FlavourBaseAbstractServerControllerConnector;
import com.dortarex.fw.service.MediaUploadService;
import com.dortarex.ui.activities.MainActivity;
import com.dortarex.ui.activities.abs.TopSearchActivity;
import com.soundcloud.android.crop.CropImageActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Follows the screens the app opens, as Android would. */
abstract class ProfileCase extends WoofTestCase {

	/** Builds the screen that the given one started last. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T next(Activity from) throws Exception {
		// getNextStartedActivity takes the recorded intent off the shadow's list. If the screen
		// started nothing, it returns null and the next line throws NullPointerException.
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Building with the intent hands its extras to the new activity, and setup runs it up to
		// visible. The cast to T is unchecked, so a different screen fails only at the caller.
		return (T) Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
	}

	/** Opens the main screen as the app does after sign-in. */
	MainActivity mainScreen() throws Exception {
		// A bare Activity acts as the launching screen, so whatever AfterLoginPerformer starts is
		// recorded on it.
		Activity splash = Robolectric.buildActivity(Activity.class).setup().get();
		new AfterLoginPerformer().continueAfterLogin(splash);
		waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		return next(splash);
	}

	/** Narrows a searchable list to one entry and picks it. */
	void pick(TopSearchActivity<?> picker, String prefix) throws Exception {
		ListView list = picker.getListView();
		waitFor(() -> list.getAdapter() != null);
		picker.getEditText().setText(prefix);
		// The 100 ms let the typed prefix filter the list, and the prefix must match exactly one
		// entry.
		idle(100);
		assertEquals(1, list.getAdapter().getCount());
		list.getAdapter().getView(0, null, list).performClick();
		picker.findViewById(R.id.top_search_ok_btn).performClick();
	}

	/** Picks a new picture from the gallery in the image source dialog, then crops it, as the user does. */
	static void pickPhoto(Activity a) throws Exception {
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_upload_from_gallery).performClick();
		File png = new File(a.getCacheDir(), "picked.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// Writes an 800 by 600 PNG into the cache. Its file URI is then returned as the
			// gallery's result.
			Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		// The upload service started by that result is run at once on this thread. The 10 ms of
		// looper time that follow let the crop screen be requested.
		Robolectric.buildIntentService(MediaUploadService.class, shadowOf(a).getNextStartedService()).handleIntent();
		idle(10);
		Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
		CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
		cropper.findViewById(R.id.btn_done).performClick();
		// The cropper's own result intent is passed back to complete the flow. Clearing the
		// started list keeps these intents from being picked up by a later next().
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
		shadowOf(a).clearNextStartedActivities();
	}

	/** The picture was uploaded to the server, which serves it back. */
	static void assertUploaded(String url) throws Exception {
		// The URL must point at the configured server, and the bytes served must decode to a
		// bitmap.
		assertTrue(url, url.startsWith(FlavourBaseAbstractServerControllerConnector.serverUrl));
		try (InputStream in = new URL(url).openStream()) {
			assertNotNull(BitmapFactory.decodeStream(in));
		}
	}

	/** Touches a view whose code listens for touches rather than clicks. */
	static void touch(View v) {
		// Sends only ACTION_DOWN, at point (1, 1), with the down time and event time both set to
		// now.
		v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
	}

	static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}

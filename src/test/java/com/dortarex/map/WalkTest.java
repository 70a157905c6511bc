/*
 * Covers a walk started from the live map: starting with and without a location, tracking,
 * reminders, pictures, ending and the summary, and resuming. Most tests call walkingTracked(),
 * which runs walking() and then the service it started, because positions are only posted while
 * that service runs. fix() supplies the positions, and idle() moves the clock that the service's
 * timers use. Requests are checked by prefix with count() or by regex with requested(). endWalk()
 * presses the end button and opens the WalkSummeryActivity that follows.
 */
package com.dortarex.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dortarex.R;
import com.dortarex.fw.service.MediaUploadService;
import com.dortarex.ui.activities.SplashActivity;
import com.dortarex.ui.activities.WalkSummeryActivity;
import com.dortarex.ui.views.WoofMapBox;

import it.sephiroth.android.library.widget.HListView;

import java.io.FileOutputStream;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Walks from the live map: start, tracking, reminders, pictures, the end and its summary, and resuming. */
public class WalkTest extends MapCase {

	/**
	 * Entries are method, path, a space and the body, so a prefix can stop at the path or include
	 * part of the body.
	 */
	private long count(String prefix) {
		return server.requests().stream().filter(r -> r.startsWith(prefix)).count();
	}

	@SuppressWarnings("unchecked")
	private static List<Object> path(View map) throws Exception {
		// Reads the map view's private path list through reflection; its size is the number of
		// tracked points the map draws.
		java.lang.reflect.Field f = WoofMapBox.class.getDeclaredField("path");
		f.setAccessible(true);
		return (List<Object>) f.get(map);
	}

	private View walkingTracked() throws Exception {
		View v = walking();
		// walking() leaves the service start queued; running it here is what makes later positions
		// get posted.
		assertNotNull(walkService());
		return v;
	}

	private WalkSummeryActivity endWalk(View v) throws Exception {
		v.findViewById(R.id.bottom_live_map_walk_bar_end_walk).performClick();
		// Peek leaves the intent on the queue for next() to take.
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		return next(main);
	}

	@Test
	public void startWalkWithoutALocationOnlyAsksToWait() throws Exception {
		annWithRex();
		// No position was sent, so start only shows the no-location toast.
		liveMap().getView().findViewById(R.id.btn_map_start_walk).performClick();
		idle(1000);
		assertEquals(main.getString(R.string.dog_walk_partial_controller_no_location_toast_txt), ShadowToast.getTextOfLatestToast());
		assertEquals(0, count("POST /dogs/" + rex + "/dog_walks"));
		assertNull(walkService());
	}

	@Test
	public void gpsOffAsksToTurnItOnThenStartsTheWalk() throws Exception {
		annWithRex();
		View v = liveMap().getView();
		fix(55.7510, 37.6180);
		waitFor(() -> requested("POST /users/me/location .*"));
		// GPS is turned off after the first position, so the location is known but the provider is
		// disabled when start is pressed.
		shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		v.findViewById(R.id.btn_map_start_walk).performClick();
		// The popup asks to turn GPS on; yes opens location settings and the walk starts anyway,
		// as the asserts below show.
		popup().findViewById(R.id.yes_button).performClick();
		waitFor(() -> v.findViewById(R.id.bottom_live_map_walk_bar).getVisibility() == View.VISIBLE);
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
		assertEquals(1, count("POST /dogs/" + rex + "/dog_walks lat=55.751&lng=37.618"));
	}

	@Test
	public void walkIsTrackedAlongItsPathAndEndsInTheSummary() throws Exception {
		View v = walkingTracked();
		assertEquals(1, count("POST /dogs/" + rex + "/dog_walks lat=55.751&lng=37.618"));
		// Each step lets 6 s pass and then sends a position further north; the service must post
		// each one exactly once.
		for (String lat : new String[] { "55.753", "55.755" }) {
			idle(6000);
			fix(Double.parseDouble(lat), 37.62);
			waitFor(() -> count("POST /dog_walks/ lat=" + lat + "&lng=37.62") == 1);
		}
		assertEquals(2, path(v.findViewById(R.id.mapview)).size());
		WalkSummeryActivity summary = endWalk(v);
		// The stop request carries the last position, 55.755.
		assertTrue(requested("POST /dogs/" + rex + "/dog_walks/\\d+ lat=55.755&.*stop=true"));
		assertEquals(main.getString(R.string.walk_summery_activity_done_txt), ((TextView) summary.findViewById(R.id.done_share_btn)).getText().toString());
		// Ending the walk stops the walk service.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName().endsWith("DogWalkService"));
	}

	private long walkOnServer(long user, double lat, double lng) throws Exception {
		// Starts the walk on the server directly, with no app involved.
		return new JSONObject(serverCall(user, "POST", "dogs/" + rex + "/dog_walks", "lat=" + lat + "&lng=" + lng)).getLong("id");
	}

	@Test
	public void ownWalkResumesWithItsPathAndKeepsBeingTracked() throws Exception {
		annWithRex();
		long walk = walkOnServer(ann, 55.7510, 37.6180);
		// Adds a point to the walk through the dog_walks endpoint, naming it as the dog id and
		// walk id joined by a colon.
		serverCall(ann, "POST", "dog_walks", "dogs_and_walks_ids=" + rex + ":" + walk + "&lat=55.752&lng=37.619");
		View v = liveMap().getView();
		waitFor(() -> v.findViewById(R.id.bottom_live_map_walk_bar).getVisibility() == View.VISIBLE && path(v.findViewById(R.id.mapview)).size() >= 2);
		assertEquals(View.VISIBLE, v.findViewById(R.id.bottom_live_map_walk_bar_end_walk).getVisibility());
		assertNotNull(walkService());
		for (String lat : new String[] { "55.76", "55.77" }) {
			idle(6000);
			fix(Double.parseDouble(lat), 37.62);
			waitFor(() -> count("POST /dog_walks/ lat=" + lat) == 1);
		}
		// The prefix ends in a space, so it matches only the start posted by walkOnServer; the app
		// resumed that walk instead of starting another.
		assertEquals(1, count("POST /dogs/" + rex + "/dog_walks "));
	}

	@Test
	public void coOwnersWalkShowsWhoIsWalkingWithoutTheEndButton() throws Exception {
		annWithRex();
		long bob = server.addUser("bob@dogs.test", "pw", "Bob", "Walker");
		long req = new JSONObject(serverCall(bob, "POST", "dogs/" + rex + "/ownership_requests", "")).getLong("id");
		serverCall(ann, "POST", "dogs/" + rex + "/ownership_requests/" + req, "status=3");
		walkOnServer(bob, 55.7510, 37.6180);
		View v = liveMap().getView();
		waitFor(() -> v.findViewById(R.id.walking_with_textview).getVisibility() == View.VISIBLE);
		assertEquals("Rex" + main.getString(R.string.dog_walk_partial_controller_is_walking_txt) + "Bob",
				((TextView) v.findViewById(R.id.walking_with_textview)).getText().toString());
		// Only the walker's device ends the walk: the co-owner gets no end button and the service
		// never starts.
		assertEquals(View.INVISIBLE, v.findViewById(R.id.bottom_live_map_walk_bar_end_walk).getVisibility());
		assertNull(walkService());
	}

	/** The reminders posted so far (the walk's own foreground notification aside). */
	private List<Notification> reminders() {
		// Keeps only notifications with the go-back text, which drops the walk's own notification.
		List<Notification> all = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		all.removeIf(n -> !main.getString(R.string.dog_walk_service_go_back_txt).equals(n.extras.getString(Notification.EXTRA_TEXT)));
		return all;
	}

	@Test
	public void forgottenWalkIsRemindedFiveMinutesAfterTheLastFix() throws Exception {
		walkingTracked();
		// After 4 min a position comes in; 4 min later it is only 4 min old, so no reminder; 61 s
		// more pass five minutes since that position and one reminder appears.
		idle(4 * 60000);
		fix(55.7530, 37.6200);
		idle(4 * 60000);
		assertTrue(reminders().isEmpty());
		idle(60000 + 1000);
		assertEquals(1, reminders().size());
		Notification n = reminders().get(0);
		assertEquals(main.getString(R.string.dog_walk_service_finish_walk_notification_txt), n.extras.getString(Notification.EXTRA_TITLE));
		// The sound URI is built from the package name and the raw resource id.
		assertEquals("android.resource://com.dortarex/" + R.raw.dog_bark, String.valueOf(n.sound));
		// Tapping the reminder reopens the app through the splash screen.
		assertEquals(SplashActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	/** The device's media scanner, which Android asks about a camera's output file for apps of the code's era. */
	public static class MediaScanner extends android.content.ContentProvider {
		@Override
		public android.os.Bundle call(String method, String path, android.os.Bundle extras) {
			android.os.Bundle out = new android.os.Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new java.io.File(path)));
			return out;
		}

		public boolean onCreate() { return true; }
		public android.database.Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, android.content.ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, android.content.ContentValues v, String s, String[] a) { return 0; }
	}

	/** Takes a picture with the camera the map opens; returns the crop screen the app then shows. */
	private Activity takePicture(View v) throws Exception {
		// Registers the provider under the media store's authority for this test only.
		Robolectric.buildContentProvider(MediaScanner.class).create(MediaStore.AUTHORITY);
		v.findViewById(R.id.btn_map_camera).performClick();
		Intent camera = shadowOf(main).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// Writes a 64×1 PNG at the output path the app put in the camera intent.
		try (FileOutputStream out = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
			Bitmap.createBitmap(64, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The result has no data intent, so the app has to find the picture at the path it chose.
		shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
		Intent upload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(MediaUploadService.class.getName(), upload.getComponent().getClassName());
		// Runs the upload service by hand, as walkService() does; the crop screen is then started
		// on the main screen.
		Robolectric.buildService(MediaUploadService.class, upload).create().startCommand(0, 1);
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		return next(main);
	}

	@Test
	public void pictureTakenDuringTheWalkIsUploadedToIt() throws Exception {
		View v = walkingTracked();
		Activity crop = takePicture(v);
		crop.findViewById(R.id.btn_done).performClick();
		// The crop screen's result is handed back by hand, with the code and data it set.
		shadowOf(main).receiveResult(crop.getIntent(), shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
		TextView pictures = (TextView) v.findViewById(R.id.number_of_pictures_indicator);
		waitFor(() -> pictures.getText().toString().equals("1"));
		// The gallery post ties the picture to the walk through dog_walk_id.
		assertTrue(requested("POST /dogs/" + rex + "/gallery image_path=.*&dog_walk_id=\\d+"));
		HListView gallery = (HListView) endWalk(v).findViewById(R.id.image_gallery_list_view);
		assertEquals(View.VISIBLE, gallery.getVisibility());
		assertEquals(1, gallery.getAdapter().getCount());
	}

	@Test
	public void walkCannotEndWhileAPictureIsUploadingThenEndsOnceItIsIn() throws Exception {
		View v = walkingTracked();
		Activity crop = takePicture(v);
		// The crop screen is still open, so ending is refused with a toast.
		v.findViewById(R.id.bottom_live_map_walk_bar_end_walk).performClick();
		assertEquals(main.getString(R.string.live_map_fragment_still_uploading_txt), ShadowToast.getTextOfLatestToast());
		idle(1000);
		// After a second of looper time there is still no stop request, and the end button stays
		// enabled.
		assertFalse(requested(".*stop=true.*"));
		assertTrue(v.findViewById(R.id.bottom_live_map_walk_bar_end_walk).isEnabled());
		crop.findViewById(R.id.btn_done).performClick();
		shadowOf(main).receiveResult(crop.getIntent(), shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
		waitFor(() -> ((TextView) v.findViewById(R.id.number_of_pictures_indicator)).getText().toString().equals("1"));
		endWalk(v);
		assertTrue(requested("POST /dogs/" + rex + "/dog_walks/\\d+ .*stop=true"));
	}

	@Test
	public void walkEndsAfterThePicturesCropIsCancelled() throws Exception {
		View v = walkingTracked();
		Activity crop = takePicture(v);
		// Cancelling the crop still returns a result, which lets the walk end normally.
		crop.findViewById(R.id.btn_cancel).performClick();
		shadowOf(main).receiveResult(crop.getIntent(), shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
		endWalk(v);
		assertTrue(requested("POST /dogs/" + rex + "/dog_walks/\\d+ .*stop=true"));
	}

	@Test
	public void summarySavesPoopMoodPlaceAndComment() throws Exception {
		WalkSummeryActivity summary = endWalk(walkingTracked());
		// Each choice gets 1.5 s of looper time before the next tap.
		summary.findViewById(R.id.mini_btn).performClick();
		idle(1500);
		summary.findViewById(R.id.devil_btn).performClick();
		idle(1500);
		summary.findViewById(R.id.yard_btn).performClick();
		idle(1500);
		((EditText) summary.findViewById(R.id.walk_comment)).setText("Chased a cat");
		summary.findViewById(R.id.done_share_btn).performClick();
		waitFor(summary::isFinishing);
		// mini_btn, devil_btn and yard_btn appear as poop_type, mood and place_of_walk, and the
		// form-encoded comment follows them.
		assertTrue(requested("POST /dogs/" + rex + "/dog_walks/\\d+ stop=true&poop_type=2&mood=2&place_of_walk=4&comment=Chased\\+a\\+cat"));
	}

	@Test
	public void summaryThatFailsToSaveSaysSoAndStays() throws Exception {
		WalkSummeryActivity summary = endWalk(walkingTracked());
		summary.findViewById(R.id.devil_btn).performClick();
		// Stopping the server makes the save request fail.
		server.stop();
		summary.findViewById(R.id.done_share_btn).performClick();
		waitFor(() -> summary.getString(R.string.walk_summery_activity_error_txt).equals(ShadowToast.getTextOfLatestToast()));
		// A failed save leaves the summary open.
		assertFalse(summary.isFinishing());
	}
}

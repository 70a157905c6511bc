/*
 * Drives the dog walkers screen through its views against the test server, then checks both the
 * screen and the request log. The log is read as strings of method, path, a space and the body.
 * Each test first builds accounts, dogs and walks with annWalksLucky, mostly by calling the server
 * directly as Dan or Ann. walkersScreen then reaches the screen from the live map and keeps the
 * map's walking list in the walking field for later checks. The @Before method empties the walk
 * service's static state, so a walk left by an earlier test cannot reach the "now walking" box.
 */
package com.dortarex.parks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dortarex.R;
import com.dortarex.fw.managers.LocManager;
import com.dortarex.ui.activities.AddWalkerActivity;
import com.dortarex.ui.adapters.SingleUserListAdapter;
import com.dortarex.ui.fragments.DogWalkerFragment;
import com.dortarex.ui.fragments.abs.FragmentLoader;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The dog walkers screen, which the live map's "now walking" box opens during a walk. */
public class DogWalkerTest extends ParksCase {

	/**
	 * Ids that annWalksLucky fills in; tests use them to build the exact request strings they
	 * expect.
	 */
	long ann, rex, dan, lucky;
	/**
	 * The live map's list of walked dogs, set by walkersScreen; the redraw test watches its
	 * adapter after the screen has been left.
	 */
	ListView walking;

	/** Ann owns Rex and walks Dan's Lucky, started on another device 17 km away. */
	void annWalksLucky() throws Exception {
		ann = signedInUser("ann@x.org", "Ann");
		rex = server.addDog(ann, "Rex", 1, true);
		dan = server.addUser("dan@x.org", "secret", "Dan", "Owner");
		lucky = server.addDog(dan, "Lucky", 3, false);
		// Dan, as Lucky's owner, adds Ann as one of Lucky's walkers, so the walk that follows is
		// started by a user who does not own the dog.
		serverCall(dan, "POST", "dogs/" + lucky + "/dog_walkers", "user_id=" + ann);
		// far from where her device is, so the map's nearby dogs leave this walk to the walk requests
		serverCall(ann, "POST", "dogs/" + lucky + "/dog_walks", "lat=55.60&lng=37.61");
	}

	/** The walk service keeps its walks in static fields, which outlive a test. */
	@Before
	public void noWalkInService() throws Exception {
		// Both push runnables are reset by name, as is the walk list below, because static fields
		// keep their values from one test to the next in the same run.
		resetStatic("com.dortarex.fw.service.DogWalkService", "shortPushRunnable");
		resetStatic("com.dortarex.fw.service.DogWalkService", "longPushRunnable");
		// getDeclaredField with setAccessible reaches the field whatever its access; get(null)
		// works because it is static, and the list is emptied in place.
		Field f = Class.forName("com.dortarex.fw.service.DogWalkService").getDeclaredField("walkingDogsInService");
		f.setAccessible(true);
		((java.util.List<?>) f.get(null)).clear();
	}

	/** Opens the walkers screen from the live map's "now walking" box. */
	View walkersScreen() throws Exception {
		// The device is put at 55.75, 37.61. The walk was started at 55.60, 37.61, and 0.15
		// degrees of latitude is about 16.7 km, so Lucky is far from the device. This position
		// also shows up later as lat=55.75&lng=37.61 in the start-walk request.
		LocManager.setLastLat(55.75);
		LocManager.setLastLon(37.61);
		main = mainScreen();
		// The first wait needs the map fragment to exist and hold the box; the second, below,
		// waits until the box is shown, and only then is it tapped.
		waitFor(() -> FragmentLoader.getCurrentFragment() != null && FragmentLoader.getCurrentFragment().getView().findViewById(R.id.now_walking_box) != null);
		View map = FragmentLoader.getCurrentFragment().getView();
		waitFor(() -> map.findViewById(R.id.now_walking_box).getVisibility() == View.VISIBLE);
		map.findViewById(R.id.now_walking_box).performClick();
		// Row 0 of the map's dogs list is tapped; in these tests it is Lucky's, the only walk
		// running when the screen opens.
		walking = (ListView) map.findViewById(R.id.dogs_list_view);
		waitFor(() -> walking.getAdapter() != null);
		row(walking, 0).performClick();
		// Returns only once the walker fragment is current and its pager exists, so callers can
		// look up its views right away.
		waitFor(() -> FragmentLoader.getCurrentFragment() instanceof DogWalkerFragment && FragmentLoader.getCurrentFragment().getView().findViewById(R.id.viewPager) != null);
		return FragmentLoader.getCurrentFragment().getView();
	}

	@Test
	public void ownerAddsAWalkerFoundBySearchAndRemovesHim() throws Exception {
		annWalksLucky();
		long bob = server.addUser("bob@x.org", "secret", "Bob", "Walker");
		server.addUser("carl@x.org", "secret", "Carl", "Other");
		View screen = walkersScreen();
		screen.findViewById(R.id.right_toggle_button).performClick();
		idle(1000);
		screen.findViewById(R.id.add_a_dog_button).performClick();
		// Confirming the walker added below posts to Rex, Ann's own dog, not to Lucky, as the
		// request assertion further down shows.
		AddWalkerActivity add = next(main);
		ListView users = add.getListView();
		// Dan, Bob and Carl exist besides Ann, so a count of 3 means the whole list has loaded.
		waitFor(() -> users.getAdapter() != null && users.getAdapter().getCount() == 3); // all but Ann
		row(users, 1).performClick(); // Carl picked, then a search for Bob
		((EditText) add.findViewById(R.id.top_search_edit_text)).setText("Bob");
		waitOffLooper(() -> ((SingleUserListAdapter) users.getAdapter()).getSelectedUser() == null); // the request thread's reload clears it
		users.layout(0, 0, users.getWidth(), users.getHeight() + 1); // a layout pass before the posted swap runs sees the shown list unchanged
		// Only Bob matches the search text, so the list shrinks to one row and row 0 is Bob.
		waitFor(() -> users.getAdapter().getCount() == 1);
		row(add.getListView(), 0).performClick();
		add.findViewById(R.id.top_search_ok_btn).performClick();
		next(add).findViewById(R.id.yes_button).performClick();
		waitFor(add::isFinishing);
		assertTrue(server.requests().contains("POST /dogs/" + rex + "/dog_walkers user_id=" + bob));
		// back returns to the walkers screen, whose list must now show Bob as Rex's only walker.
		back(main);
		ListView walkers = (ListView) screen.findViewById(R.id.walkersListView);
		waitFor(() -> walkers.getAdapter() != null && walkers.getAdapter().getCount() == 1);
		assertEquals("Bob Walker", ((TextView) row(walkers, 0).findViewById(R.id.user_name)).getText().toString());

		// A long press on the walker row asks for confirmation. Yes sends a DELETE, whose logged
		// string ends in a space because the request has no body.
		row(walkers, 0).performLongClick();
		Activity confirm = next(main);
		confirm.findViewById(R.id.yes_button).performClick();
		waitFor(confirm::isFinishing);
		assertTrue(server.requests().contains("DELETE /dogs/" + rex + "/dog_walkers/" + bob + " "));
		back(main);
		// Once the last walker is gone, the empty placeholder shows and the adapter count is 0.
		waitFor(() -> screen.findViewById(R.id.walkers_empty_place_holder).getVisibility() == View.VISIBLE);
		assertEquals(0, walkers.getAdapter().getCount());
	}

	@Test
	public void theNowWalkingTimesStopBeingRedrawnOnceTheLiveMapIsLeft() throws Exception {
		annWalksLucky();
		walkersScreen();
		// A one-element array lets the anonymous observer raise a count the test can read, since
		// captured locals must be effectively final.
		int[] redraws = { 0 };
		walking.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				redraws[0]++;
			}
		});
		idle(3000);
		// Any onChanged call during those 3 seconds would mean the map's walk times were still
		// being refreshed after the map was left.
		assertEquals(0, redraws[0]);
	}

	@Test
	public void walkerStartsAndEndsWalksAddsAPictureAndLeavesADog() throws Exception {
		annWalksLucky();
		// Bella is a second dog of Dan's whom Ann walks but who has no walk yet. Her row therefore
		// offers a start, while Lucky's offers an end.
		long bella = server.addDog(dan, "Bella", 3, false);
		serverCall(dan, "POST", "dogs/" + bella + "/dog_walkers", "user_id=" + ann);
		View screen = walkersScreen();
		waitFor(() -> screen.findViewById(R.id.dogsListView) != null);
		ListView dogs = (ListView) screen.findViewById(R.id.dogsListView);
		waitFor(() -> dogs.getAdapter() != null && dogs.getAdapter().getCount() == 2);
		// lets the screen's on-resume refresh land before the rows are used
		waitFor(() -> server.requests().stream().anyMatch(r -> r.startsWith("GET /dogs/" + bella + "/dog_walks/current")));
		// The sleep and idle give the answer to that refresh time to arrive and be applied, so the
		// row views read next hold their final state.
		Thread.sleep(300);
		idle(100);
		View luckyRow = row(dogs, 0), bellaRow = row(dogs, 1);
		assertEquals("Lucky", ((TextView) luckyRow.findViewById(R.id.pet_name)).getText().toString());
		assertEquals(View.VISIBLE, luckyRow.findViewById(R.id.buttons_for_end_walk).getVisibility());
		assertEquals(View.VISIBLE, bellaRow.findViewById(R.id.buttons_for_start_walk).getVisibility());

		bellaRow.findViewById(R.id.start_walk_btn).performClick();
		waitFor(() -> bellaRow.findViewById(R.id.buttons_for_end_walk).getVisibility() == View.VISIBLE);
		// The start request carries the device position set in walkersScreen, followed by a
		// timestamp whose value is not checked.
		assertTrue(server.requests().stream().anyMatch(r -> r.startsWith("POST /dogs/" + bella + "/dog_walks lat=55.75&lng=37.61&timestamp=")));
		bellaRow.findViewById(R.id.camera_btn).performClick();
		pickPhoto(main);
		// The id of Bella's current walk is read back so the gallery post can be matched to that
		// walk by dog_walk_id.
		long walk = new JSONObject(serverCall(ann, "GET", "dogs/" + bella + "/dog_walks/current", null)).getLong("id");
		// The latest dialog after the photo is picked is taken as the upload's progress dialog;
		// the gallery request is checked once it has closed.
		Dialog progress = ShadowDialog.getLatestDialog();
		waitFor(() -> !progress.isShowing());
		assertTrue(server.requests().stream().anyMatch(r -> r.matches("POST /dogs/" + bella + "/gallery image_path=http.*jpg&title=&dog_walk_id=" + walk)));

		luckyRow.findViewById(R.id.end_walk_btn).performClick();
		Activity summary = next(main);
		assertEquals(main.getString(R.string.walk_summery_activity_done_txt), ((TextView) summary.findViewById(R.id.done_share_btn)).getText().toString());
		// Ending Lucky's walk opens the summary screen and posts to that walk's own path with
		// stop=true among the fields.
		assertTrue(server.requests().stream().anyMatch(r -> r.matches("POST /dogs/" + lucky + "/dog_walks/\\d+ .*stop=true.*")));
		summary.finish();
		back(main);

		// Leaving Bella removes Ann from Bella's walkers on the server and drops the dogs list
		// from 2 rows to 1.
		bellaRow.performLongClick();
		next(main).findViewById(R.id.yes_button).performClick();
		waitFor(() -> dogs.getAdapter().getCount() == 1);
		assertTrue(server.requests().contains("DELETE /dogs/" + bella + "/dog_walkers/" + ann + " "));
	}
}

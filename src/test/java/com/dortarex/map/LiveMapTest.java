/*
 * Checks the live map around a fixed position: which dogs, parks and user locations appear, what
 * their popups show and where tapping leads. aroundGorkyPark fills the server, opens the map
 * fragment, sets a fix and waits for every marker. marker() finds a marker by the related object's
 * name, tap() taps it and returns the popup it opened, and each test then reads text from that
 * popup or checks the screen it started.
 */
package com.dortarex.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.dortarex.R;
import com.dortarex.fw.models.Dog;
import com.dortarex.fw.models.Park;
import com.dortarex.fw.models.UserLocation;
import com.dortarex.ui.activities.ParkFeedActivity;
import com.dortarex.ui.dialog.ActivityDialog;
import com.dortarex.ui.fragments.ProfileFragment;
import com.dortarex.ui.fragments.abs.FragmentLoader;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.overlay.Marker;
import com.mapbox.mapboxsdk.views.MapView;

import org.json.JSONObject;
import org.junit.Test;

/** What the live map shows around the user and where its markers lead. */
public class LiveMapTest extends MapCase {

	/**
	 * The walking dog's owner and the dog itself, kept for the poke test's request and
	 * notification checks.
	 */
	private long dan, bim;
	private MapView map;

	/** Ann at Gorky Park; Dan (public) walks Bim, Ace (no breed, no birth date) and Zed (no breed), Eve (private) walks Kit there; Fay stands nearby. */
	private void aroundGorkyPark() throws Exception {
		annWithRex();
		dan = server.addUser("dan@dogs.test", "pw", "Dan", "Runner");
		// Breed 2 and a birth date, so its popup shows both breed and age.
		bim = walkingDog(dan, "Bim", 2, "2019-05-01", 0, 55.7512);
		// Breed 0 and no birth date, so its popup info stays empty.
		walkingDog(dan, "Ace", 0, null, 0, 55.7514);
		// Breed 0 but the same birth date as the first dog, so its info is the age alone.
		walkingDog(dan, "Zed", 0, "2019-05-01", 0, 55.7516);
		// Map visibility 2 makes this owner private.
		walkingDog(server.addUser("eve@dogs.test", "pw", "Eve", "Hidden"), "Kit", 2, "2019-05-01", 2, 55.7508);
		long fay = server.addUser("fay@dogs.test", "pw", "Fay", "Stroller");
		// This user only posts a location, with no walk, so the map shows a user-location marker
		// for them.
		serverCall(fay, "POST", "users/" + fay + "/location", "lat=55.7505&lng=37.6175");
		server.addPark("Gorky Park", 55.7520, 37.6170);
		map = (MapView) liveMap().getView().findViewById(R.id.mapview);
		fix(55.7510, 37.6180);
		// Waits until every marker set up above is on the map, so the tests can tap any of them.
		waitForTick(() -> marker("Bim") != null && marker("Kit") != null && marker("Gorky Park") != null && marker("Fay") != null && marker("Ace") != null && marker("Zed") != null);
	}

	/**
	 * Adds a dog for the user, sets the owner's map visibility, sets the birth date only when one
	 * is given, and starts a walk. The longitude is fixed and each caller passes its own latitude,
	 * so every marker gets a spot of its own. Returns the dog's id.
	 */
	private long walkingDog(long user, String name, long breed, String birthDate, int mapVisibility, double lat) throws Exception {
		long dog = server.addDog(user, name, breed, false);
		serverCall(user, "POST", "users/" + user, "map_visibility=" + mapVisibility);
		if (birthDate != null)
			serverCall(user, "POST", "dogs/" + dog, "birth_date=" + birthDate);
		serverCall(user, "POST", "dogs/" + dog + "/dog_walks", "lat=" + lat + "&lng=37.6184");
		return dog;
	}

	/** The marker of the dog or park with this name, or of the user location (Fay's) for "Fay". */
	private Marker marker(String name) {
		for (Marker m : map.getAllMarkers()) {
			Object o = m.getRelatedObject();
			// && binds tighter than ||, so each case pairs a type check with its own name test,
			// and any user-location marker matches "Fay" whoever it belongs to.
			if (o instanceof Dog && name.equals(((Dog) o).getName()) || o instanceof Park && name.equals(((Park) o).getName())
					|| o instanceof UserLocation && name.equals("Fay"))
				return m;
		}
		return null;
	}

	private ActivityDialog tap(Marker m) throws Exception {
		map.tapMarker(m);
		return popup();
	}

	@Test
	public void markersLeadToOwnersPrivacyParkAndProfileAndTheMapRecentres() throws Exception {
		aroundGorkyPark();
		ActivityDialog owners = tap(marker("Bim"));
		assertEquals("Bim", ((TextView) owners.findViewById(R.id.pet_name)).getText().toString());
		// The owners are loaded after the popup opens, so the owner name is waited for.
		waitFor(() -> "Dan".equals(((TextView) owners.findViewById(R.id.owner_1_name)).getText().toString()));
		String privateProfile = main.getString(R.string.this_user_is_private);
		// A private owner's dog and a user location both show the private-profile text instead of
		// details.
		assertEquals(privateProfile, ((TextView) tap(marker("Kit")).findViewById(R.id.pop_up_body)).getText().toString());
		assertEquals(privateProfile, ((TextView) tap(marker("Fay")).findViewById(R.id.pop_up_body)).getText().toString());
		// A park marker opens no popup and starts ParkFeedActivity instead.
		map.tapMarker(marker("Gorky Park"));
		assertEquals(ParkFeedActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// Moving the map away first shows that the button recentres on the fix's latitude at zoom
		// 15.
		map.setCenter(new LatLng(0, 0));
		main.findViewById(R.id.btn_map_center_location).performClick();
		assertEquals(55.751, map.getCenter().getLatitude(), 1e-9);
		assertEquals(15, map.getZoom(), 0);
		// The current user's own dog is the marker whose dog isTheCurrentDog, and tapping it loads
		// the profile fragment.
		map.tapMarker(map.getAllMarkers().stream().filter(m -> m.getRelatedObject() instanceof Dog && ((Dog) m.getRelatedObject()).isTheCurrentDog()).findFirst().get());
		waitFor(() -> FragmentLoader.getCurrentFragment() instanceof ProfileFragment);
	}

	@Test
	public void popupLeavesOutTheBreedAndAgeADogLacks() throws Exception {
		aroundGorkyPark();
		String bimInfo = info(tap(marker("Bim"))), zedInfo = info(tap(marker("Zed")));
		ActivityDialog ace = tap(marker("Ace"));
		assertEquals("Ace", ((TextView) ace.findViewById(R.id.pet_name)).getText().toString());
		assertEquals("", info(ace));
		// Both dogs share a birth date, so the breed dog's info is its breed name followed by ", "
		// and the same age text as the dog without a breed.
		assertEquals("Alaskan Malamute, " + zedInfo, bimInfo);
	}

	@Test
	public void popupTellsAPuppysAgeInDays() throws Exception {
		annWithRex();
		// A birth date ten days back falls in the range where the age is given in days.
		walkingDog(server.addUser("dan@dogs.test", "pw", "Dan", "Runner"), "Pup", 0, java.time.LocalDate.now().minusDays(10).toString(), 0, 55.7512);
		map = (MapView) liveMap().getView().findViewById(R.id.mapview);
		fix(55.7510, 37.6180);
		waitForTick(() -> marker("Pup") != null);
		String pupInfo = info(tap(marker("Pup")));
		// The age has one decimal place, as in "10.0 days old", followed by the unit.
		assertTrue(pupInfo, pupInfo.matches("\\d+\\.\\d days old"));
	}

	private static String info(ActivityDialog popup) {
		return ((TextView) popup.findViewById(R.id.pet_info)).getText().toString();
	}

	@Test
	public void dogIsPokedFromItsPopup() throws Exception {
		aroundGorkyPark();
		ActivityDialog owners = tap(marker("Bim"));
		// Four taps on the header still leave the owner with exactly one unread notification,
		// checked below.
		for (int i = 0; i < 4; i++)
			owners.findViewById(R.id.pop_up_header).performClick();
		waitFor(() -> server.requests().contains("GET /dogs/" + bim + "/poke "));
		assertEquals(1, new JSONObject(serverCall(dan, "GET", "users/" + dan + "/notifications/count", null)).getInt("count"));
	}
}

/*
 * Drives the live map's report menu with Robolectric against the test server inherited from
 * MapCase. Each test starts a walk with walking(), taps through ActivityDialog popups, then polls
 * with waitFor until a map marker appears or the server's request log matches. requested() takes
 * its argument as a pattern, so literal pluses are escaped and " .*" matches any body. Reports
 * that another user posts through serverCall near the walker's fix open their popup unprompted.
 * The GlobalBuild shadow makes EnvHolder report GLOBAL_PROD, which reveals the whistle and
 * emergency-call buttons.
 */
package com.dortarex.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dortarex.R;
import com.dortarex.flavor_base.fw.manager.FlavourBaseEnvHolder;
import com.dortarex.fw.managers.EnvHolder;
import com.dortarex.fw.managers.LocManager;
import com.dortarex.fw.models.Poisoner;
import com.dortarex.fw.models.Whistle;
import com.dortarex.fw.parsers.PoisonerParser;
import com.dortarex.fw.parsers.WhistleParser;
import com.dortarex.fw.serverapi.poisoner.PoisonerSendThnakYou;
import com.dortarex.fw.serverapi.whistle.WhistleSendThnakYou;
import com.dortarex.ui.activities.AddParkActivity;
import com.dortarex.ui.dialog.ActivityDialog;
import com.mapbox.mapboxsdk.overlay.Marker;
import com.mapbox.mapboxsdk.views.MapView;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The report menu of a walk on the live map: poisoners, whistles and the emergency call (global build), new parks. */
public class ReportTest extends MapCase {

	/**
	 * Walks every marker on the walk's map view and returns the first whose related object is an
	 * instance of type, or null when there is none. Callers poll it inside waitFor because a
	 * marker appears only after the app handles the server's answer.
	 */
	private Marker markerOf(View v, Class<?> type) {
		for (Marker m : ((MapView) v.findViewById(R.id.mapview)).getAllMarkers())
			if (type.isInstance(m.getRelatedObject()))
				return m;
		return null;
	}

	@Test
	public void poisonerReportIsPostedAndShownOnTheMap() throws Exception {
		View v = walking();
		v.findViewById(R.id.btn_map_whistle).performClick();
		ActivityDialog select = popup();
		// In the default build the select popup hides both the whistle option and the emergency
		// call, so only the poison report is tapped here.
		assertEquals(View.GONE, select.findViewById(R.id.add_whistle).getVisibility());
		assertEquals(View.GONE, select.findViewById(R.id.btn_emergency_call).getVisibility());
		select.findViewById(R.id.add_poison_report).performClick();
		ActivityDialog report = popup();
		((EditText) report.findViewById(R.id.pop_up_edit_text)).setText("bait");
		report.findViewById(R.id.buttom_btn).performClick();
		// The walk's fixed location is 55.751, 37.618, and those coordinates appear in the logged
		// request below.
		waitFor(() -> markerOf(v, Poisoner.class) != null);
		// The logged form is method, path, a space, then the form-encoded body.
		assertTrue(requested("POST /poisoners lat=55.751&lng=37.618&comment=bait"));
		assertEquals("bait", ((Poisoner) markerOf(v, Poisoner.class).getRelatedObject()).getTitle());
	}

	/**
	 * The report lands about 0.001 degrees from the walker and opens its popup without any tap.
	 */
	@Test
	public void newPoisonerNearAWalkPopsUpAndCanBeThanked() throws Exception {
		View v = walking();
		long bob = server.addUser("bob@dogs.test", "pw", "Bob", "Walker");
		// The comment is sent form-encoded, and the popup shows it decoded, with spaces instead of
		// pluses.
		long id = new JSONObject(serverCall(bob, "POST", "poisoners", "lat=55.752&lng=37.619&comment=Meat+with+pins")).getLong("id");
		ActivityDialog report = popup();
		assertEquals("Meat with pins", ((TextView) report.findViewById(R.id.pop_up_text_view)).getText().toString());
		assertEquals(main.getString(R.string.pop_up_inspector_reported_by_txt) + "Bob", ((TextView) report.findViewById(R.id.reported_by)).getText().toString());
		// The popup's bottom button sends the thank, logged as a POST to the report's own path.
		report.findViewById(R.id.buttom_btn).performClick();
		waitFor(() -> requested("POST /poisoners/" + id + " .*"));
		// Reading the nearby reports back as the reporter shows exactly one like counted on the
		// first one.
		assertEquals(1, new org.json.JSONArray(serverCall(bob, "GET", "location_services/poisoners_nearby?lat=55.75&lng=37.61", null))
				.getJSONObject(0).getInt("likes_count"));
		// Walking out of its range and back shows its marker again, but not its popup.
		for (double lat : new double[] { 59.94, 55.751 }) {
			idle(6000);
			fix(lat, 37.618);
			// The marker check runs only after LocManager holds the new latitude, so it sees the
			// moved position.
			waitFor(() -> LocManager.getInstance().getLastLat() == lat);
			waitForTick(() -> (markerOf(v, Poisoner.class) == null) == (lat == 59.94));
		}
		// No activity was started while returning, so the popup did not open a second time.
		assertNull(shadowOf(main).peekNextStartedActivity());
	}

	/**
	 * thanksUnthanks toggles. Round one marks both reports as liked, and round two withdraws the
	 * like again.
	 */
	@Test
	public void aThankIsWithdrawnWhenSentAgain() throws Exception {
		annWithRex();
		long bob = server.addUser("bob@dogs.test", "pw", "Bob", "Walker");
		// Both models are parsed from the server's own replies, so the senders act on the report
		// ids the server assigned.
		Poisoner poisoner = new PoisonerParser().parseToSingle(serverCall(bob, "POST", "poisoners", "lat=55.752&lng=37.619&comment=Bait"));
		Whistle whistle = new WhistleParser().parseToSingle(serverCall(bob, "POST", "whistle", "lat=55.752&lng=37.619&comment="));
		AtomicInteger sent = new AtomicInteger();
		for (int i = 1; i <= 2; i++) {
			// sent counts success callbacks from both senders. Errors are swallowed, so a failed
			// call shows up only as a waitFor timeout.
			new PoisonerSendThnakYou(RuntimeEnvironment.getApplication()).thanksUnthanks(poisoner, sent::incrementAndGet, e -> {});
			new WhistleSendThnakYou(RuntimeEnvironment.getApplication()).thanksUnthanks(whistle, sent::incrementAndGet, e -> {});
			// One success per sender per round, so the target is 2 after round one and 4 after
			// round two.
			int n = 2 * i;
			waitFor(() -> sent.get() == n);
			assertEquals(i == 1, poisoner.isDidLikeByUser());
			assertEquals(i == 1, whistle.isDidLikeByUser());
		}
	}

	/** The build as EnvHolder would report a global environment. */
	@Implements(EnvHolder.class)
	public static class GlobalBuild {
		@Implementation
		protected FlavourBaseEnvHolder.Environment getEnvironment() {
			return FlavourBaseEnvHolder.Environment.GLOBAL_PROD;
		}
	}

	@Test
	@Config(shadows = GlobalBuild.class, instrumentedPackages = "com.dortarex.fw.managers.EnvHolder")
	public void globalBuildRaisesAWhistle() throws Exception {
		View v = walking();
		v.findViewById(R.id.btn_map_whistle).performClick();
		ActivityDialog select = popup();
		assertEquals(View.VISIBLE, select.findViewById(R.id.add_whistle).getVisibility());
		select.findViewById(R.id.add_whistle).performClick();
		ActivityDialog whistle = popup();
		((EditText) whistle.findViewById(R.id.pop_up_edit_text)).setText("Lost brown spaniel");
		whistle.findViewById(R.id.buttom_btn).performClick();
		waitFor(() -> markerOf(v, Whistle.class) != null);
		// Spaces become pluses in the form body, and the pluses are escaped because requested()
		// matches a pattern.
		assertTrue(requested("POST /whistle lat=55.751&lng=37.618&comment=Lost\\+brown\\+spaniel"));
	}

	@Test
	public void whistleNearAWalkPopsUpAndCanBeThanked() throws Exception {
		walking();
		long bob = server.addUser("bob@dogs.test", "pw", "Bob", "Walker");
		// A whistle posted with an empty comment still opens a popup naming its reporter.
		long id = new JSONObject(serverCall(bob, "POST", "whistle", "lat=55.752&lng=37.619&comment=")).getLong("id");
		ActivityDialog whistle = popup();
		assertEquals(main.getString(R.string.pop_up_inspector_reported_by_txt) + "Bob", ((TextView) whistle.findViewById(R.id.reported_by)).getText().toString());
		whistle.findViewById(R.id.buttom_btn).performClick();
		waitFor(() -> requested("POST /whistle/" + id + " .*"));
	}

	@Test
	@Config(shadows = GlobalBuild.class, instrumentedPackages = "com.dortarex.fw.managers.EnvHolder")
	public void globalBuildDialsTheNearestEmergencyVet() throws Exception {
		View v = walking();
		idle(6000);
		// The walker moves to 59.94, 30.31 before opening the menu, so the number dialed belongs
		// to the emergency vet nearest that fix.
		fix(59.94, 30.31);
		waitFor(() -> LocManager.getInstance().getLastLat() == 59.94);
		v.findViewById(R.id.btn_map_whistle).performClick();
		ActivityDialog select = popup();
		select.findViewById(R.id.btn_emergency_call).performClick();
		// The select popup starts the dial intent, so the intent is read from that dialog's
		// shadow, not from main.
		Intent dial = shadowOf(select).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// getSchemeSpecificPart strips the tel: scheme and leaves only the number.
		assertEquals("+78121234567", dial.getData().getSchemeSpecificPart());
	}

	/**
	 * Returns the first logged park submission, or null. The trailing space in the prefix
	 * separates the path from the body, so longer paths do not match.
	 */
	private String addedPark() {
		return server.requests().stream().filter(r -> r.startsWith("POST /approvals/parks ")).findFirst().orElse(null);
	}

	@Test
	public void newParkIsFoundByAddressAndSuggestedWithItsFacilities() throws Exception {
		View v = walking();
		v.findViewById(R.id.btn_map_whistle).performClick();
		ActivityDialog select = popup();
		select.findViewById(R.id.add_park).performClick();
		AddParkActivity add = next(select);
		EditText address = (EditText) add.findViewById(R.id.address_edit_text);
		// The address field is first filled from the walk's fix, with five decimals, followed by
		// the place name.
		waitFor(() -> address.getText().toString().startsWith("55.75100, 37.61800, Moscow"));
		((EditText) add.findViewById(R.id.name_edit_text)).setText("Kazan Dog Run");
		address.setText("Kazan");
		add.findViewById(R.id.find_btn).performClick();
		MapView map = (MapView) add.findViewById(R.id.mapview);
		// Searching the address recenters the add-park map on the place that was found, and its
		// coordinates are then sent with the park.
		waitFor(() -> map.getCenter().getLatitude() == 55.7961);
		// Facility toggles 1 and 6 are the two flags sent as true (has_water and has_shadow).
		// Every other has_ flag stays false.
		add.findViewById(R.id.park_thing_1).performClick();
		add.findViewById(R.id.park_thing_6).performClick();
		add.findViewById(R.id.submit_btn).performClick();
		ActivityDialog confirm = next(add);
		idle(1000);
		confirm.findViewById(R.id.yes_button).performClick();
		waitFor(() -> addedPark() != null);
		assertEquals("POST /approvals/parks name=Kazan+Dog+Run&lat=55.7961&lng=49.1064&radius=0.1&address=Kazan&has_facilities=false&has_water=true&has_fence=false&has_bench=false&has_grass=false"
				+ "&has_shadow=true&has_sand=false", addedPark());
		// After a successful submission the add-park screen closes itself.
		waitFor(add::isFinishing);
	}
}

/*
 * Tests the services screens reached from the Explore page's services tile, through their views
 * against the test server. servicesScreen signs Ann in, has her post 22 vets, places the device
 * and opens the services activity. tapTile then opens a category, and the tests check the list,
 * paging, search, map, service page and back handling. addServiceForm opens the add-service form
 * for tests of its hours and category tiles. Checks compare shown text with the request strings
 * the server logs and with data read back through serverCall.
 */
package com.dortarex.parks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dortarex.R;
import com.dortarex.fw.managers.LocManager;
import com.dortarex.fw.models.Service;
import com.dortarex.ui.activities.ServiceActivity;
import com.dortarex.ui.activities.ServicesActivity;
import com.dortarex.ui.activities.WebkitActivity;
import com.dortarex.ui.fragments.ExploreFragment;
import com.dortarex.ui.fragments.abs.FragmentLoader;
import com.mapbox.mapboxsdk.overlay.Marker;
import com.mapbox.mapboxsdk.views.MapView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Dog services, from the Explore page's services tile. */
public class ServicesTest extends ParksCase {

	long ann;

	/** Ann at 55.70, 37.60 with 22 vets to the north of her, 100 m apart. */
	ServicesActivity servicesScreen() throws Exception {
		ann = signedInUser("ann@x.org", "Ann");
		server.addDog(ann, "Rex", 1, true);
		for (int i = 0; i < 22; i++)
			serverCall(ann, "POST", "approvals/services", "name=Vet " + i + "&categories=1&lat=" + (55.7 + i * 0.0009) + "&lng=37.6&phone=%2B7 495 000&url=vet" + i + ".example");
		LocManager.setLastLat(55.70);
		LocManager.setLastLon(37.60);
		main = mainScreen();
		// The wait below shows this navigation button leads to the Explore fragment, whose
		// services tile is then tapped.
		main.findViewById(R.id.navigation_bar_dog_walker_button).performClick();
		waitFor(() -> FragmentLoader.getCurrentFragment() instanceof ExploreFragment && FragmentLoader.getCurrentFragment().getView().findViewById(R.id.dogServiceLayout) != null);
		FragmentLoader.getCurrentFragment().getView().findViewById(R.id.dogServiceLayout).performClick();
		return next(main);
	}

	/** Taps the tile once the categories are in: the tap then shows the progress dialog at once. */
	static void tapTile(Activity a, int tile) throws Exception {
		// Taps for at most 10 seconds until the latest dialog differs from the one seen before. A
		// tap made before the categories load shows nothing, so a single tap could be lost.
		long end = System.currentTimeMillis() + 10000;
		Dialog shown = ShadowDialog.getLatestDialog();
		while (ShadowDialog.getLatestDialog() == shown && System.currentTimeMillis() < end) {
			a.findViewById(tile).performClick();
			idle(50);
			Thread.sleep(20);
		}
	}

	@Test
	public void vetsAreListedNearestFirstPageByPageSearchedAndMapped() throws Exception {
		ServicesActivity s = servicesScreen();
		tapTile(s, R.id.btn_vet);
		ListView list = (ListView) s.findViewById(R.id.list_view);
		waitFor(() -> list.getAdapter() != null);
		// The first page is asked for with Ann's position only.
		assertTrue(server.requests().contains("GET /services/categories/1 lat=55.7&lng=37.6"));
		assertEquals("Vet 0", ((TextView) row(list, 0).findViewById(R.id.service_name)).getText().toString());
		assertEquals("Vet 1", ((TextView) row(list, 1).findViewById(R.id.service_name)).getText().toString());
		// Vet 1 is about 100 m away, shown as 0.1 with the km suffix.
		assertEquals("0.1" + s.getString(R.string.profile_walk_stats_partial_controller_km_txt), ((TextView) row(list, 1).findViewById(R.id.service_distance)).getText().toString());
		// Selecting and building row 19 reaches the end of the first page of 20, which fetches the
		// next page with after=20.
		list.setSelection(19);
		row(list, 19);
		waitFor(() -> list.getAdapter().getCount() == 23); // with the clinic the server knows in the city
		assertTrue(server.requests().contains("GET /services/categories/1 after=20&lat=55.7&lng=37.6"));

		((EditText) s.findViewById(R.id.search_edit_text)).setText("Vet 2");
		waitFor(() -> list.getAdapter().getCount() == 3); // Vet 2, Vet 20 and Vet 21
		assertTrue(server.requests().contains("GET /services/categories/1 text=Vet+2&lat=55.7&lng=37.6"));

		// The action bar button switches to the map, which holds a marker for Ann and one per
		// found service.
		s.findViewById(R.id.action_bar_action_image_button).performClick();
		assertEquals(View.VISIBLE, s.findViewById(R.id.map_frame).getVisibility());
		MapView map = (MapView) s.findViewById(R.id.mapview);
		assertEquals(4, map.getAllMarkers().size()); // you and the three found
		// Vet 20's marker is found through its related Service object; tapping it opens that
		// service's page.
		Marker vet20 = map.getAllMarkers().stream().filter(m -> m.getRelatedObject() instanceof Service && ((Service) m.getRelatedObject()).getName().equals("Vet 20")).findFirst().get();
		map.tapMarker(vet20);
		ServiceActivity page = next(s);
		assertEquals("Vet 20", page.getTopTitle());
	}

	@Test
	public void backLeavesAListForTheTilesThenClosesTheScreen() throws Exception {
		ServicesActivity s = servicesScreen();
		tapTile(s, R.id.btn_vet);
		ListView list = (ListView) s.findViewById(R.id.list_view);
		waitFor(() -> list.getAdapter() != null);
		// The first back only hides the list and brings back the tiles; the second finishes the
		// screen.
		s.onBackPressed();
		assertFalse(s.isFinishing());
		waitFor(() -> list.getVisibility() == View.GONE && s.findViewById(R.id.btn_vet).getVisibility() == View.VISIBLE);
		s.onBackPressed();
		assertTrue(s.isFinishing());
	}

	@Test
	public void serviceIsRatedCalledAndItsSiteOpened() throws Exception {
		ServicesActivity s = servicesScreen();
		tapTile(s, R.id.btn_vet);
		ListView list = (ListView) s.findViewById(R.id.list_view);
		waitFor(() -> list.getAdapter() != null);
		row(list, 1).performClick();
		ServiceActivity page = next(s);
		assertEquals("Vet 1", page.getTopTitle());
		// The id comes from the adapter's item, so the rating request and the read-back use the
		// same service.
		long id = ((Service) list.getAdapter().getItem(1)).getId();

		// Rate opens the choices, 5 is picked, and a second tap on rate sends rating=5.
		page.findViewById(R.id.rate_btn).performClick();
		page.findViewById(R.id.rate_5).performClick();
		page.findViewById(R.id.rate_btn).performClick();
		waitFor(() -> server.requests().contains("POST /services/" + id + "/rating rating=5"));
		assertTrue(serverCall(ann, "GET", "services/" + id, null).contains("\"rating\":5"));

		page.findViewById(R.id.phone_number).performClick();
		Intent call = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The call intent drops the spaces from +7 495 000, giving tel:+7495000.
		assertEquals("tel:+7495000", call.getDataString());

		page.findViewById(R.id.website).performClick();
		WebkitActivity site = next(page);
		WebView web = (WebView) site.findViewById(R.id.webkit_component);
		assertEquals("http://vet1.example", shadowOf(web).getLastLoadedUrl());
		site.findViewById(R.id.web_kit_copy_open_in_browser).performClick();
		assertEquals("http://vet1.example", shadowOf(site).getNextStartedActivity().getDataString());
	}

	/** The add-service form, opened from the services screen's action bar. */
	private Activity addServiceForm() throws Exception {
		ServicesActivity s = servicesScreen();
		// The action bar button is tapped only once visible, since it starts hidden on this
		// screen.
		waitFor(() -> s.findViewById(R.id.action_bar_action_image_button).getVisibility() == View.VISIBLE);
		s.findViewById(R.id.action_bar_action_image_button).performClick();
		return next(s);
	}

	@Test
	public void newServiceIsSentWithItsHoursAndCategories() throws Exception {
		Activity add = addServiceForm();
		EditText address = (EditText) add.findViewById(R.id.address_edit_text);
		// The address field is filled from the device position with five decimals.
		waitFor(() -> address.getText().toString().startsWith("55.70000, 37.60000"));
		add.findViewById(R.id.submit_btn).performClick(); // with no name nor category the server refuses it
		waitFor(() -> add.getString(R.string.please_select_a_name_and_a_category).equals(ShadowToast.getTextOfLatestToast()));
		((EditText) add.findViewById(R.id.name_edit_text)).setText("Paw Spa");
		((EditText) add.findViewById(R.id.phone_edit_text)).setText("+7 495 111");
		((EditText) add.findViewById(R.id.site_edit_text)).setText("pawspa.example");
		add.findViewById(R.id.park_thing_5).performClick(); // beauty
		add.findViewById(R.id.park_thing_4).performClick(); // shops

		add.findViewById(R.id.hours_text_view).performClick();
		Activity hours = next(add);
		// Day group 1 opens at 10:30, set on the system time dialog and confirmed with its
		// positive button.
		hours.findViewById(R.id.open_time_1).performClick();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(10, 30);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Group 2 becomes all day and group 3 closed.
		hours.findViewById(R.id.all_day_2_check_box).performClick();
		hours.findViewById(R.id.close_3_checkbox).performClick();
		hours.findViewById(R.id.done_btn).performClick();
		hours.finish();
		back(add);
		// Group 1 shows as Mon-Fri 10:30 to 18:00, the close time left unchanged, and group 2 as
		// Sat 24/7; the closed group 3 is not shown.
		assertEquals("Mon-Fri : 10:30 - 18:00, Sat : 24/7", ((TextView) add.findViewById(R.id.hours_text_view)).getText().toString());

		add.findViewById(R.id.submit_btn).performClick();
		Activity done = next(add);
		assertEquals(add.getString(R.string.your_service_sent_for_review), ((TextView) done.findViewById(R.id.pop_up_body)).getText().toString());
		JSONObject spa = new JSONArray(serverCall(ann, "GET", "services/search?text=Paw+Spa", null)).getJSONObject(0);
		// The server stores the address with ", Moscow" added, next to the url and phone as typed.
		assertEquals("55.70000, 37.60000, Moscow|pawspa.example|+7 495 111", spa.getString("address") + "|" + spa.getString("url") + "|" + spa.getString("phone"));
		// Each open group is sent as start, end and day range; replace turns any \/ written by
		// toString back into / before the compare.
		assertEquals("[{\"start_time\":\"10:30\",\"end_time\":\"18:00\",\"day\":\"1-5\"},{\"start_time\":\"24/7\",\"end_time\":\"24/7\",\"day\":\"6\"}]",
				new JSONArray(spa.getString("open_times")).toString().replace("\\/", "/"));
		// The categories come back as Shops then Beauty, though Beauty was tapped first.
		assertEquals("Shops Beauty", spa.getJSONArray("service_categories").getJSONObject(0).getString("code") + " " + spa.getJSONArray("service_categories").getJSONObject(1).getString("code"));
	}

	@Test
	public void clubsTileShowsItsImageAndAnotherWhenPicked() throws Exception {
		Activity add = addServiceForm();
		ImageView clubs = (ImageView) add.findViewById(R.id.park_thing_12).findViewById(R.id.park_thing_image);
		Drawable normal = clubs.getDrawable();
		add.findViewById(R.id.park_thing_12).performClick();
		// Picking the clubs tile swaps its image for one made from a different resource id.
		assertTrue(normal != null && clubs.getDrawable() != null
				&& shadowOf(clubs.getDrawable()).getCreatedFromResId() != shadowOf(normal).getCreatedFromResId());
	}

	@Test
	public void allDaysHoursSurviveReopeningTheEditor() throws Exception {
		Activity add = addServiceForm();
		TextView text = (TextView) add.findViewById(R.id.hours_text_view);
		text.performClick();
		Activity hours = next(add);
		hours.findViewById(R.id.all_days_check_box).performClick();
		hours.findViewById(R.id.done_btn).performClick();
		hours.finish();
		back(add);
		// The all-days text is kept, then the editor is reopened and closed with done; the text
		// must come back unchanged.
		String allDays = text.getText().toString();
		text.performClick();
		Activity again = next(add);
		again.findViewById(R.id.done_btn).performClick();
		again.finish();
		back(add);
		assertEquals(allDays, text.getText().toString());
	}
}

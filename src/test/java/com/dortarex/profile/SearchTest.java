/*
 * Tests dog search through the app's screens against a test server. Each test seeds users and dogs
 * on the server, opens the main screen and drives views by clicking. It then polls with waitFor
 * until list adapters settle before checking rows and the server's request log. Helpers such as
 * signedInUser, next, touch and pick are inherited.
 */
package com.dortarex.profile;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dortarex.R;
import com.dortarex.fw.models.Dog;
import com.dortarex.ui.activities.DogSearchActivity;
import com.dortarex.ui.activities.MainActivity;

import org.junit.Test;

public class SearchTest extends ProfileCase {

	@Test
	public void dogsAreFoundByName() throws Exception {
		long me = signedInUser("ann@x.org", "Ann");
		server.addDog(me, "Rex", 4, true);
		long bob = server.addUser("bob@x.org", "pw", "Bob", "B");
		server.addDog(bob, "Bella", 5, false);
		server.addDog(bob, "Rocky", 6, true);
		MainActivity main = mainScreen();
		main.findViewById(R.id.navigation_bar_dog_walker_button).performClick();
		// Polling first means the click below never lands on a view that is not there yet.
		waitFor(() -> main.findViewById(R.id.userLayout) != null);
		main.findViewById(R.id.userLayout).performClick();
		DogSearchActivity search = next(main);
		ListView list = search.getListView();
		// Two of the three seeded dogs are expected before any text is typed.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		search.getEditText().setText("bel");
		waitFor(() -> list.getAdapter().getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Bella", ((TextView) row.findViewById(R.id.pet_name)).getText().toString());
		assertEquals("Bob", ((TextView) row.findViewById(R.id.owners_name)).getText().toString());
		// The typed text must reach the server as the text parameter, not just filter rows
		// locally.
		assertTrue(server.requests().contains("GET /search/dogs text=bel"));
	}

	@Test
	public void theFeedSearchIsFilteredByBreedCityAndSex() throws Exception {
		long me = signedInUser("ann@x.org", "Ann");
		server.addDog(me, "Rex", 4, true);
		long bob = server.addUser("bob@x.org", "pw", "Bob", "B");
		// addDog's returned id builds the path, so this POST sets city 5 on the dog just created.
		serverCall(bob, "POST", "dogs/" + server.addDog(bob, "Bella", 4, false), "city_id=5");
		serverCall(bob, "POST", "dogs/" + server.addDog(bob, "Benny", 4, true), "city_id=5");
		serverCall(bob, "POST", "dogs/" + server.addDog(bob, "Daisy", 4, false), "city_id=1");
		server.addDog(bob, "Molly", 2, false);
		MainActivity main = mainScreen();
		main.findViewById(R.id.navigation_bar_feed_button).performClick();
		waitFor(() -> main.findViewById(R.id.feed_list_view) != null && ((ListView) main.findViewById(R.id.feed_list_view)).getAdapter() != null);
		ListView list = (ListView) main.findViewById(R.id.feed_list_view);
		touch(main.findViewById(R.id.search_edit_text));
		// The adapter count includes header views, so they are subtracted before comparing with
		// the four seeded dogs.
		waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() == 4);
		main.findViewById(R.id.sliding_menu_btn_female).performClick();
		main.findViewById(R.id.sliding_menu_btn_breed).performClick();
		pick(next(main), "Bea");
		main.findViewById(R.id.sliding_menu_btn_city).performClick();
		pick(next(main), "Kaz");
		assertEquals("Kazan", ((TextView) main.findViewById(R.id.sliding_menu_btn_city)).getText().toString());
		main.findViewById(R.id.sliding_menu_btn_v).performClick();
		// Of the seeded dogs only Bella has city 5 and a false last flag, matching the query
		// checked below.
		waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() == 1);
		assertEquals("Bella", ((Dog) list.getAdapter().getItem(list.getHeaderViewsCount())).getName());
		assertTrue(server.requests().contains("GET /search/dogs text=&breed_id=4&city_id=5&is_male=false"));
	}

	@Test
	public void aSearchListThatFailsLeavesTheFeedAsItWas() throws Exception {
		long me = signedInUser("ann@x.org", "Ann");
		server.addDog(me, "Rex", 4, true);
		MainActivity main = mainScreen();
		// The server stops only after the main screen has loaded, so only the feed search request
		// fails.
		server.stop();
		main.findViewById(R.id.navigation_bar_feed_button).performClick();
		waitFor(() -> main.findViewById(R.id.search_edit_text) != null);
		View field = main.findViewById(R.id.search_edit_text);
		touch(field);
		// The field is disabled while the search request is pending, then enabled again once it
		// fails.
		assertFalse(field.isEnabled());
		waitFor(field::isEnabled);
		assertTrue(main.findViewById(R.id.refresher).isEnabled());
		assertEquals(View.VISIBLE, main.findViewById(R.id.feed_ad_picture_btn).getVisibility());
	}
}

/*
 * Checks the dog profile pages against data seeded straight into the test server. On the owner's
 * own profile tab it checks the follower count, stats and gallery. A second test opens another
 * dog's profile from the dog search, follows it and unfollows it, and checks each step in the
 * server's followings list.
 */
package com.dortarex.profile;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dortarex.R;
import com.dortarex.ui.activities.DogSearchActivity;
import com.dortarex.ui.activities.MainActivity;
import com.dortarex.ui.activities.ProfileActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class DogProfileTest extends ProfileCase {

	@Test
	public void myDogsProfileShowsItsWalksFollowersAndGallery() throws Exception {
		long me = signedInUser("ann@x.org", "Ann");
		long rex = server.addDog(me, "Rex", 4, true);
		long bob = server.addUser("bob@x.org", "pw", "Bob", "B");
		// Bob's dog Bella follows Rex, so Rex's follower count starts with 1.
		serverCall(bob, "POST", "dogs/" + server.addDog(bob, "Bella", 5, false) + "/followings", "dog_id=" + rex);
		serverCall(me, "POST", "dogs/" + rex + "/dog_walks", "lat=55.75&lng=37.61");
		// Two gallery pictures, which make up the gallery row checked at the end.
		serverCall(me, "POST", "dogs/" + rex + "/gallery", "title=Park&image_path=http://pics/1.jpg");
		serverCall(me, "POST", "dogs/" + rex + "/gallery", "title=Home&image_path=http://pics/2.jpg");
		MainActivity main = mainScreen();
		main.findViewById(R.id.navigation_bar_profile_button).performClick();
		// The profile fields appear only after the tab has loaded, so the count view is checked
		// for null before its text is read.
		waitFor(() -> main.findViewById(R.id.profile_followers_count) != null
				&& ((TextView) main.findViewById(R.id.profile_followers_count)).getText().toString().startsWith("1"));
		assertEquals("Rex", ((TextView) main.findViewById(R.id.screen_title)).getText().toString());
		assertEquals(View.VISIBLE, main.findViewById(R.id.stats_main_layout).getVisibility());
		ListView list = (ListView) main.findViewById(R.id.profile_list);
		waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount());
		// The first item after the list's headers is the gallery, held as a list with both
		// pictures.
		assertEquals(2, ((List<?>) list.getAdapter().getItem(list.getHeaderViewsCount())).size());
	}

	@Test
	public void anotherDogIsOpenedFromTheSearchThenFollowedAndUnfollowed() throws Exception {
		long me = signedInUser("ann@x.org", "Ann");
		long rex = server.addDog(me, "Rex", 4, true);
		server.addDog(server.addUser("bob@x.org", "pw", "Bob", "B"), "Bella", 5, false);
		MainActivity main = mainScreen();
		// The search screen is built directly, not through next, so it is not kept in shown.
		DogSearchActivity search = Robolectric.buildActivity(DogSearchActivity.class).setup().get();
		ListView list = search.getListView();
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		// A row view made straight from the adapter; clicking its image starts Bella's profile.
		list.getAdapter().getView(0, null, list).findViewById(R.id.image).performClick();
		ProfileActivity profile = next(search);
		assertEquals("Bella", ((TextView) profile.findViewById(R.id.top_title)).getText().toString());
		waitFor(() -> profile.findViewById(R.id.follow_btn) != null);
		View follow = profile.findViewById(R.id.follow_btn);
		assertEquals(View.VISIBLE, follow.getVisibility());
		// Another dog's page shows follow and hides the settings button.
		assertEquals(View.GONE, profile.findViewById(R.id.profile_settings_btn).getVisibility());
		touch(follow);
		// Waiting until the button is enabled again keeps the server check from running before the
		// follow has been stored.
		waitFor(() -> follow.isEnabled());
		assertTrue(serverCall(me, "GET", "dogs/" + rex + "/followings", null).contains("Bella"));
		touch(follow);
		waitFor(() -> follow.isEnabled());
		// The second touch unfollows, which leaves Rex's followings empty.
		assertEquals("[]", serverCall(me, "GET", "dogs/" + rex + "/followings", null));
	}
}

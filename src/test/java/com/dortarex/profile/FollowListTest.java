/*
 * Drives the follow lists end to end against the fake server. Each test seeds users, dogs and
 * follow links through server and serverCall, opens screens the way a user would, and then reads
 * the resulting ListView adapters. The first test checks the signed-in dog's followers and
 * followings from the profile tab. The second checks that a VK friend's dog leads the friend
 * search, and that the search field stays disabled until the first answer arrives. The third
 * filters another dog's followers list by typed text.
 */
package com.dortarex.profile;

import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dortarex.R;
import com.dortarex.fw.managers.UserManager;
import com.dortarex.fw.models.Dog;
import com.dortarex.fw.models.User;
import com.dortarex.fw.serverapi.login.Login;
import com.dortarex.ui.activities.DogSearchActivity;
import com.dortarex.ui.activities.MainActivity;
import com.dortarex.ui.activities.ProfileActivity;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class FollowListTest extends ProfileCase {

	@Test
	public void myDogsFollowersAndFollowingsAreListed() throws Exception {
		long me = signedInUser("ann@x.org", "Ann");
		long rex = server.addDog(me, "Rex", 4, true);
		long bob = server.addUser("bob@x.org", "pw", "Bob", "B");
		for (String name : new String[] { "Bella", "Rocky" })
			serverCall(bob, "POST", "dogs/" + server.addDog(bob, name, 5, false) + "/followings", "dog_id=" + rex);
		// The loop above has Bob's Bella and Rocky follow Rex, giving Rex two followers, and here
		// Rex follows Bob's Ace. A follow is posted by the follower's owner, on the follower's
		// followings path, with the followed dog as dog_id.
		serverCall(me, "POST", "dogs/" + rex + "/followings", "dog_id=" + server.addDog(bob, "Ace", 6, true));
		MainActivity main = mainScreen();
		main.findViewById(R.id.navigation_bar_profile_button).performClick();
		// The count view exists only once the profile tab has loaded, and its text starts with 2
		// only after the followers answer is in. Testing for null first keeps the cast and getText
		// from failing on the earlier polls.
		waitFor(() -> main.findViewById(R.id.profile_followers_count) != null
				&& ((TextView) main.findViewById(R.id.profile_followers_count)).getText().toString().startsWith("2"));
		main.findViewById(R.id.profile_followers_count).performClick();
		Activity followers = next(main);
		assertEquals(followers.getString(R.string.follow_list_activity_followers_txt), ((TextView) followers.findViewById(R.id.header_text_view)).getText());
		ListView list = (ListView) followers.findViewById(R.id.listView);
		assertEquals(2, list.getAdapter().getCount());
		// The profile tab lives inside main, so the second count is clicked on the same screen.
		// The earlier next(main) has already consumed the followers start.
		main.findViewById(R.id.profile_following_count).performClick();
		Activity followings = next(main);
		ListView list2 = (ListView) followings.findViewById(R.id.listView);
		assertEquals("Ace", ((TextView) list2.getAdapter().getView(0, null, list2).findViewById(R.id.pet_name)).getText().toString());
	}

	@Test
	public void friendsDogsAreListedFirstWhenSearchingForFriends() throws Exception {
		long ann = vkUser("vk-ann", "Ann");
		server.addDog(ann, "Rex", 4, true);
		server.addDog(server.addUser("bob@x.org", "pw", "Bob", "B"), "Ace", 5, false);
		// Three dogs: Ann's Rex, Bob's Ace, and Zed, who belongs to the VK user Cy.
		server.addDog(vkUser("vk-cy", "Cy"), "Zed", 6, true);
		// Ann becomes the session user by setting her token and VK login type directly rather than
		// through signedInUser.
		UserManager.getInstance().setInAppToken(server.tokenOf(ann));
		UserManager.getInstance().setLoginType(Login.VK);
		User cy = new User();
		cy.setVkId("vk-cy");
		cy.setLoginType(User.VK_LOGIN);
		// Cy, matched by VK id and VK login type, is set as Ann's only VK friend. This is what
		// should put his dog first.
		UserManager.getInstance().setVkFriends(Arrays.asList(cy));
		MainActivity main = mainScreen();
		main.findViewById(R.id.navigation_bar_profile_button).performClick();
		waitFor(() -> main.findViewById(R.id.profile_following_count) != null);
		main.findViewById(R.id.profile_following_count).performClick();
		Activity followings = next(main);
		followings.findViewById(R.id.search_btn).performClick();
		// The assignment happens inside the block, so the variable is declared outside it for use
		// after the block.
		Activity friends;
		// The server holds its first answer back: the field can't be typed into before the list shows.
		synchronized (serverStore()) {
			friends = next(followings);
			// Waits until the empty-text search has reached the server's log, without depending on
			// the main looper. The following 100 ms of looper time let the screen react before the
			// field is checked.
			waitOffLooper(() -> server.requests().contains("GET /search/dogs text="));
			idle(100);
			assertFalse(friends.findViewById(R.id.search_edit_text).isEnabled());
		}
		ListView list = (ListView) friends.findViewById(R.id.listView);
		// Only two of the three dogs come back. Zed, the friend's dog, must be first even though
		// Ace was added earlier.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		assertTrue(friends.findViewById(R.id.search_edit_text).isEnabled());
		assertEquals("Zed", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.pet_name)).getText().toString());
		((EditText) friends.findViewById(R.id.search_edit_text)).setText("a");
		// Typing reaches the server: the count drops to one, and the log shows the query with
		// text=a.
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertTrue(server.requests().contains("GET /search/dogs text=a"));
	}

	@Test
	public void anotherDogsListIsFilteredByTheTypedName() throws Exception {
		long me = signedInUser("ann@x.org", "Ann");
		long rex = server.addDog(me, "Rex", 4, true);
		long bob = server.addUser("bob@x.org", "pw", "Bob", "B");
		long bella = server.addDog(bob, "Bella", 5, false);
		// Ann's Rex follows Bella here, and the loop below adds Bob's Rocky and Max as followers
		// too, so Bella has three followers.
		serverCall(me, "POST", "dogs/" + rex + "/followings", "dog_id=" + bella);
		for (String name : new String[] { "Rocky", "Max" })
			serverCall(bob, "POST", "dogs/" + server.addDog(bob, name, 5, true) + "/followings", "dog_id=" + bella);
		mainScreen();
		// The dog search is built directly rather than reached by a click. mainScreen is still run
		// first, with its result unused, so the app's post-sign-in steps have already happened.
		DogSearchActivity search = Robolectric.buildActivity(DogSearchActivity.class).setup().get();
		ListView dogs = search.getListView();
		waitFor(() -> dogs.getAdapter() != null && dogs.getAdapter().getCount() == 3);
		// Row 0 must be Bella, since only her profile has the three followers awaited below. The
		// click goes to the row's image, not to the whole row.
		dogs.getAdapter().getView(0, null, dogs).findViewById(R.id.image).performClick();
		ProfileActivity profile = next(search);
		waitFor(() -> profile.findViewById(R.id.profile_followers_count) != null);
		profile.findViewById(R.id.profile_followers_count).performClick();
		Activity followers = next(profile);
		ListView list = (ListView) followers.findViewById(R.id.listView);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		for (String typed : new String[] { "Ro", "ro" }) {
			((EditText) followers.findViewById(R.id.search_edit_text)).setText(typed);
			// Both "Ro" and "ro" leave only Rocky, so matching ignores case. The count is read
			// straight after setText with no wait, so this filtering must finish within the call.
			assertEquals(1, list.getAdapter().getCount());
			assertEquals("Rocky", ((Dog) list.getAdapter().getItem(0)).getName());
		}
		((EditText) followers.findViewById(R.id.search_edit_text)).setText("");
		// After the text is cleared, 10 ms of looper time bring back the full list of three.
		idle(10);
		assertEquals(3, list.getAdapter().getCount());
	}

	private long vkUser(String vkId, String name) throws Exception {
		// Signs up or logs in a VK user through the login endpoint, with 0 as the caller, and
		// returns the id from the JSON answer.
		return new JSONObject(serverCall(0, "POST", "login", "auth_type=2&username=" + vkId + "&password=t&first_name=" + name)).getLong("id");
	}
}

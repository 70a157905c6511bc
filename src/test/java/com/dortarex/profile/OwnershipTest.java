/*
 * Exercises ownership requests from both sides. The dog's owner accepts, declines, and meets an
 * already withdrawn request in the news tab, and the requester cancels a pending request from the
 * profile tab. Requests are seeded with serverCall as the requesting user. Rows are found by the
 * user name they show. Outcomes are checked in the server's request log and by reading the dog or
 * the request list back from the server.
 */
package com.dortarex.profile;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dortarex.R;
import com.dortarex.fw.managers.UserManager;
import com.dortarex.ui.activities.MainActivity;
import com.dortarex.ui.fragments.LiveMapFragment;
import com.dortarex.ui.fragments.abs.FragmentLoader;

import org.json.JSONObject;
import org.junit.Test;

public class OwnershipTest extends ProfileCase {

	@Test
	public void requestsAreAcceptedAndDeclinedFromTheNewsTab() throws Exception {
		long me = signedInUser("bob@x.org", "Bob");
		long rex = server.addDog(me, "Rex", 4, true);
		for (String name : new String[] { "Ann", "Cy" })
			serverCall(server.addUser(name + "@x.org", "pw", name, "A"), "POST", "dogs/" + rex + "/ownership_requests", "");
		// The loop above creates Ann and Cy as new users, and each sends Bob's Rex an ownership
		// request with an empty body.
		MainActivity main = mainScreen();
		main.findViewById(R.id.navigation_bar_4_ur_dog_button).performClick();
		// getChildCount counts the row views actually laid out, and those are what row() searches.
		waitFor(() -> main.findViewById(R.id.notifications_list_view) != null && ((ListView) main.findViewById(R.id.notifications_list_view)).getChildCount() == 2);
		ListView list = (ListView) main.findViewById(R.id.notifications_list_view);
		View ann = row(list, "Ann"), cy = row(list, "Cy");
		ann.findViewById(R.id.image_notification_accept).performClick();
		// Accepting is expected to log status=3 and then hide the row's spinner. Declining, below,
		// logs status=2 in the same way.
		waitFor(() -> server.requests().toString().contains("status=3") && ann.findViewById(R.id.pb).getVisibility() == View.GONE);
		cy.findViewById(R.id.image_notification_decline).performClick();
		waitFor(() -> server.requests().toString().contains("status=2") && cy.findViewById(R.id.pb).getVisibility() == View.GONE);
		String dog = serverCall(me, "GET", "dogs/" + rex, null);
		// Only Ann, who was accepted, appears in Rex's data. The quotes require a whole JSON
		// string, not part of a longer one.
		assertTrue(dog.contains("\"Ann\"") && !dog.contains("\"Cy\""));
	}

	@Test
	public void aWithdrawnRequestKeepsItsButtonsAndShowsNoSpinner() throws Exception {
		long me = signedInUser("bob@x.org", "Bob");
		long rex = server.addDog(me, "Rex", 4, true);
		long ann = server.addUser("ann@x.org", "pw", "Ann", "A");
		long req = new JSONObject(serverCall(ann, "POST", "dogs/" + rex + "/ownership_requests", "")).getLong("id");
		// Ann updates her own request with status=1 before Bob's screen loads. This gives the row
		// the state that the test name calls withdrawn.
		serverCall(ann, "POST", "dogs/" + rex + "/ownership_requests/" + req, "status=1");
		MainActivity main = mainScreen();
		main.findViewById(R.id.navigation_bar_4_ur_dog_button).performClick();
		waitFor(() -> main.findViewById(R.id.notifications_list_view) != null && ((ListView) main.findViewById(R.id.notifications_list_view)).getChildCount() == 1);
		View row = row((ListView) main.findViewById(R.id.notifications_list_view), "Ann");
		row.findViewById(R.id.image_notification_accept).performClick();
		// The current dog's ownership requests being filled marks that the accept answer was
		// handled. The extra 500 ms let the row redraw before the spinner and the accept button
		// are checked.
		waitFor(() -> UserManager.getInstance().getCurrentDog().getOwnershipRequests() != null);
		idle(500);
		assertEquals(View.GONE, row.findViewById(R.id.pb).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.image_notification_accept).getVisibility());
	}

	@Test
	public void myPendingRequestIsCancelledFromTheProfileTab() throws Exception {
		long bob = server.addUser("bob@x.org", "pw", "Bob", "B");
		long rex = server.addDog(bob, "Rex", 4, true);
		long me = signedInUser("ann@x.org", "Ann");
		serverCall(me, "POST", "dogs/" + rex + "/ownership_requests", "");
		MainActivity main = mainScreen();
		// The profile tab's dog circle depends on the current dog, so that is awaited before the
		// tab is opened.
		waitFor(() -> UserManager.getInstance().getCurrentDog() != null);
		main.findViewById(R.id.navigation_bar_profile_button).performClick();
		waitFor(() -> main.findViewById(R.id.dog_circle) != null);
		main.findViewById(R.id.dog_circle).performClick();
		Activity popup = next(main);
		idle(2000);
		popup.findViewById(R.id.yes_button).performClick();
		// Confirming takes the app to the live map and clears the current dog. Ann's requests on
		// the server then come back as an empty JSON array.
		waitFor(() -> FragmentLoader.getCurrentFragment() instanceof LiveMapFragment);
		assertNull(UserManager.getInstance().getCurrentDog());
		assertEquals("[]", serverCall(me, "GET", "users/me/ownership_requests", null));
	}

	/**
	 * Returns the first laid-out row whose user name contains the text, so "Ann" would also match
	 * a longer name. Throwing AssertionError fails the test and names the missing row.
	 */
	static View row(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++)
			if (((TextView) list.getChildAt(i).findViewById(R.id.user_name)).getText().toString().contains(text))
				return list.getChildAt(i);
		throw new AssertionError("no row " + text);
	}
}

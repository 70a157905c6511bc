/*
 * Walks the join-a-dog flow. It goes from ConnectToDogActivity to JoinToDogActivity, searches for
 * Bob's Bella, presses join and confirms in the popup. It then expects an ownership request for
 * Bella on the server and a start of MainActivity.
 */
package com.dortarex.profile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dortarex.R;
import com.dortarex.ui.activities.ConnectToDogActivity;
import com.dortarex.ui.activities.JoinToDogActivity;
import com.dortarex.ui.activities.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class JoinDogTest extends ProfileCase {

	@Test
	public void askingToJoinADogSendsTheRequestThenOpensTheApp() throws Exception {
		long bob = server.addUser("bob@x.org", "pw", "Bob", "B");
		server.addDog(bob, "Rex", 4, true);
		long bella = server.addDog(bob, "Bella", 5, false);
		signedInUser("ann@x.org", "Ann");
		ConnectToDogActivity connect = Robolectric.buildActivity(ConnectToDogActivity.class).setup().get();
		connect.findViewById(R.id.btn_my_sog_is_Already_on_dortarex).performClick();
		JoinToDogActivity join = next(connect);
		((EditText) join.findViewById(R.id.search_edit_text)).setText("bel");
		ListView list = (ListView) join.findViewById(R.id.listView);
		// "bel" should leave only Bella of Bob's two dogs. The wait covers the list filling after
		// typing.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		list.getAdapter().getView(0, null, list).findViewById(R.id.btn_join_dog).performClick();
		waitFor(() -> shadowOf(join).peekNextStartedActivity() != null);
		Activity popup = next(join);
		// Two seconds of looper time let the popup finish opening before its header is read.
		idle(2000);
		assertEquals("Bella", ((TextView) popup.findViewById(R.id.pop_up_header)).getText().toString());
		popup.findViewById(R.id.ok_button).performClick();
		idle(2000);
		// Log entries read "METHOD /path body", so the trailing space marks an empty body on the
		// request to Bella's id.
		assertTrue(server.requests().contains("POST /dogs/" + bella + "/ownership_requests "));
		assertEquals(MainActivity.class.getName(), shadowOf(join).getNextStartedActivity().getComponent().getClassName());
	}
}

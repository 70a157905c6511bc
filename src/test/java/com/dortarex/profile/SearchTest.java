package com.dortarex.profile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.dortarex.R;
import com.dortarex.ui.activities.DogSearchActivity;
import com.dortarex.ui.activities.MainActivity;
import com.dortarex.ui.activities.ProfileActivity;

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
		waitFor(() -> main.findViewById(R.id.userLayout) != null);
		main.findViewById(R.id.userLayout).performClick();
		DogSearchActivity search = next(main);
		ListView list = search.getListView();
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		search.getEditText().setText("bel");
		waitFor(() -> list.getAdapter().getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Bella", ((TextView) row.findViewById(R.id.pet_name)).getText().toString());
		assertEquals("Bob", ((TextView) row.findViewById(R.id.owners_name)).getText().toString());
		assertTrue(server.requests().contains("GET /search/dogs text=bel"));
	}
}

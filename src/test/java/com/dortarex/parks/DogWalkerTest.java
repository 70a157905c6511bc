package com.dortarex.parks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dortarex.R;
import com.dortarex.fw.managers.LocManager;
import com.dortarex.ui.activities.AddWalkerActivity;
import com.dortarex.ui.fragments.DogWalkerFragment;
import com.dortarex.ui.fragments.abs.FragmentLoader;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;

/** The dog walkers screen, which the live map's "now walking" box opens during a walk. */
public class DogWalkerTest extends ParksCase {

	long ann, rex;

	@Before
	public void noWalkInService() throws Exception {
		for (String name : new String[] { "shortPushRunnable", "longPushRunnable" }) {
			Field f = Class.forName("com.dortarex.fw.service.DogWalkService").getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, null);
		}
		Field f = Class.forName("com.dortarex.fw.service.DogWalkService").getDeclaredField("walkingDogsInService");
		f.setAccessible(true);
		((java.util.List<?>) f.get(null)).clear();
	}

	/** Signs the user in while walking the dog, and opens the walkers screen from the live map. */
	View walkersScreen(long user, long dog) throws Exception {
		serverCall(user, "POST", "dogs/" + dog + "/dog_walks", "lat=55.75&lng=37.61");
		LocManager.setLastLat(55.75);
		LocManager.setLastLon(37.61);
		main = mainScreen();
		waitFor(() -> FragmentLoader.getCurrentFragment() != null && FragmentLoader.getCurrentFragment().getView() != null);
		View map = FragmentLoader.getCurrentFragment().getView();
		waitFor(() -> map.findViewById(R.id.now_walking_box).getVisibility() == View.VISIBLE);
		map.findViewById(R.id.now_walking_box).performClick();
		ListView walking = (ListView) map.findViewById(R.id.dogs_list_view);
		waitFor(() -> walking.getAdapter() != null);
		row(walking, 0).performClick();
		waitFor(() -> FragmentLoader.getCurrentFragment() instanceof DogWalkerFragment);
		return FragmentLoader.getCurrentFragment().getView();
	}

	@Test
	public void ownerAddsAWalkerFoundBySearchAndRemovesHim() throws Exception {
		ann = signedInUser("ann@x.org", "Ann");
		rex = server.addDog(ann, "Rex", 1, true);
		long bob = server.addUser("bob@x.org", "secret", "Bob", "Walker");
		server.addUser("carl@x.org", "secret", "Carl", "Other");
		View screen = walkersScreen(ann, rex);
		screen.findViewById(R.id.right_toggle_button).performClick();
		idle(1000);
		screen.findViewById(R.id.add_a_dog_button).performClick();
		AddWalkerActivity add = next(main);
		waitFor(() -> add.getListView().getAdapter() != null && add.getListView().getAdapter().getCount() == 2);
		((EditText) add.findViewById(R.id.top_search_edit_text)).setText("Bob");
		waitFor(() -> add.getListView().getAdapter().getCount() == 1);
		row(add.getListView(), 0).performClick();
		add.findViewById(R.id.top_search_ok_btn).performClick();
		next(add).findViewById(R.id.yes_button).performClick();
		waitFor(add::isFinishing);
		assertTrue(server.requests().contains("POST /dogs/" + rex + "/dog_walkers user_id=" + bob));
		back(main);
		ListView walkers = (ListView) screen.findViewById(R.id.walkersListView);
		waitFor(() -> walkers.getAdapter() != null && walkers.getAdapter().getCount() == 1);
		assertEquals("Bob Walker", ((TextView) row(walkers, 0).findViewById(R.id.user_name)).getText().toString());

		row(walkers, 0).performLongClick();
		Activity confirm = next(main);
		confirm.findViewById(R.id.yes_button).performClick();
		waitFor(confirm::isFinishing);
		assertTrue(server.requests().contains("DELETE /dogs/" + rex + "/dog_walkers/" + bob + " "));
		back(main);
		waitFor(() -> walkers.getAdapter().getCount() == 0);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.walkers_empty_place_holder).getVisibility());
	}
}

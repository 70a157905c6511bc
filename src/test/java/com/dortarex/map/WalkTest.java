package com.dortarex.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.dortarex.R;
import com.dortarex.ui.activities.WalkSummeryActivity;
import com.dortarex.ui.fragments.LiveMapFragment;
import com.dortarex.ui.views.WoofMapBox;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class WalkTest extends MapCase {

	private long ann, rex;

	private long count(String prefix) {
		return server.requests().stream().filter(r -> r.startsWith(prefix)).count();
	}

	@SuppressWarnings("unchecked")
	private static List<Object> path(View map) throws Exception {
		java.lang.reflect.Field f = WoofMapBox.class.getDeclaredField("path");
		f.setAccessible(true);
		return (List<Object>) f.get(map);
	}

	@Test
	public void startWalkWithoutALocationOnlyAsksToWait() throws Exception {
		ann = signedInUser("ann@dogs.test", "Ann");
		rex = server.addDog(ann, "Rex", 1, true);
		LiveMapFragment map = liveMap();
		map.getView().findViewById(R.id.btn_map_start_walk).performClick();
		idle(1000);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.dog_walk_partial_controller_no_location_toast_txt), ShadowToast.getTextOfLatestToast());
		assertEquals(0, count("POST /dogs/" + rex + "/dog_walks"));
		assertNull(walkService());
	}

	@Test
	public void walkStartsTracksThePathAndEndsInTheSummary() throws Exception {
		ann = signedInUser("ann@dogs.test", "Ann");
		rex = server.addDog(ann, "Rex", 1, true);
		org.robolectric.shadows.ShadowLog.stream = System.out;
		LiveMapFragment map = liveMap();
		View v = map.getView();
		fix(55.7510, 37.6180);
		waitFor(() -> count("POST /users/me/location") == 1);
		v.findViewById(R.id.btn_map_start_walk).performClick();
		waitFor(() -> v.findViewById(R.id.bottom_live_map_walk_bar).getVisibility() == View.VISIBLE);
		assertEquals(1, count("POST /dogs/" + rex + "/dog_walks lat=55.751&lng=37.618"));
		assertNotNull(walkService());
		idle(6000);
		fix(55.7530, 37.6200);
		idle(100);
		for (String r : server.requests()) System.out.println("REQ " + r);
		System.out.println("LIS " + getStatic("com.dortarex.fw.managers.LocManager", "coordinatesUpdateListeners") + getStatic("com.dortarex.fw.service.DogWalkService", "walkingDogsInService"));
		com.dortarex.fw.models.Dog cd = com.dortarex.fw.caches.DogCache.getInstance().getObjectById(rex);
		System.out.println("CACHE " + cd + " " + (cd == null ? null : cd.getCurrentDogWalk()) + " cur=" + com.dortarex.fw.managers.UserManager.getInstance().getCurrentDog());
		System.out.println("LOC " + com.dortarex.fw.managers.LocManager.getInstance().getLastLat());
		waitFor(() -> count("POST /dog_walks/ lat=55.753&lng=37.62") == 1);
		idle(6000);
		fix(55.7550, 37.6230);
		waitFor(() -> count("POST /dog_walks/ lat=55.755&lng=37.623") == 1);
		assertEquals(2, path(v.findViewById(R.id.mapview)).size());

		v.findViewById(R.id.bottom_live_map_walk_bar_end_walk).performClick();
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		assertTrue(server.requests().stream().anyMatch(r -> r.startsWith("POST /dogs/" + rex + "/dog_walks/") && r.endsWith("stop=true")));
		WalkSummeryActivity summary = next(main);
		assertEquals("Done", ((android.widget.TextView) summary.findViewById(R.id.done_share_btn)).getText().toString());
	}
}

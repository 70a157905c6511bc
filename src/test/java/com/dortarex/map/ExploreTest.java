package com.dortarex.map;

import android.view.View;

import com.dortarex.R;
import com.dortarex.ui.fragments.LiveMapFragment;

import org.junit.Test;

public class ExploreTest extends MapCase {
	@Test
	public void explore() throws Exception {
		long me = signedInUser("ann@example.com", "Ann");
		server.addDog(me, "Rex", 1, true);
		LiveMapFragment map = liveMap();
		fix(55.75, 37.61);
		idle(3000);
		System.out.println("START VIS " + map.getView().findViewById(R.id.btn_map_start_walk).getVisibility());
		map.getView().findViewById(R.id.btn_map_start_walk).performClick();
		idle(3000);
		waitFor(() -> server.requests().stream().anyMatch(r -> r.contains("dog_walks")));
		idle(3000);
		android.content.Intent si;
		while ((si = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			System.out.println("SERVICE " + si + " " + si.getExtras());
			org.robolectric.Robolectric.buildService(com.dortarex.fw.service.DogWalkService.class, si).create().startCommand(0, 1);
		}
		idle(3000);
		fix(55.76, 37.62);
		idle(3000);
		fix(55.77, 37.62);
		idle(3000);
		map.getView().findViewById(R.id.bottom_live_map_walk_bar_end_walk).performClick();
		waitFor(() -> server.requests().stream().anyMatch(r -> r.contains("stop")));
		idle(1000);
		System.out.println("NEXT " + org.robolectric.Shadows.shadowOf(main).getNextStartedActivity());
		for (String r : server.requests()) System.out.println("REQ " + r);
	}
}

package com.dortarex.parks;

import android.view.View;
import android.widget.*;
import android.support.v4.view.ViewPager;
import com.dortarex.R;
import com.dortarex.ui.activities.ParkFeedActivity;
import com.dortarex.ui.adapters.ParkFeedPagerAdapter;
import org.junit.Test;

public class ScratchTest extends ParksCase {
	@Test
	public void posts() throws Exception {
		long me = signedInUser("ann@example.com", "Ann");
		server.addDog(me, "Rex", 1, true);
		long park = server.addPark("Gorky", 55.73, 37.60);
		ParkFeedActivity a; try { a = tapPark(park, 55.73, 37.60);} finally { }
		a.findViewById(R.id.park_feed_tab_btn_feed).performClick();
		idle(2000);
		View feed = ((ParkFeedPagerAdapter) ((ViewPager) a.findViewById(R.id.viewPager)).getAdapter()).getItem(2).getView();
		((EditText) feed.findViewById(R.id.park_events_fragment_header_edit_text)).setText("hello");
		feed.findViewById(R.id.park_events_fragment_header_vi).performClick();
		waitFor(() -> server.requests().stream().filter(r -> r.startsWith("GET /parks/" + park + "/posts")).count() == 2);
		idle(1000);
		ListView lv = (ListView) feed.findViewById(R.id.feed_list_view);
		System.out.println("COUNT " + lv.getAdapter().getCount());
		for (String r : server.requests()) System.out.println("REQ " + r);
	}
}

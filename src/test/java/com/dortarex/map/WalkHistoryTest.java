/*
 * Builds a dog with two finished walks by two co-owners on the test server and opens the dog's
 * profile from the main screen. It then checks the walk statistics, the balloon list, the
 * king-of-the-walks ranking, the walk summary with its share link, and deleting a walk.
 * profileWithTwoWalks() must run first in every test, because it fills walks, bob and balloons,
 * which balloon() and the assertions read. The whole class runs with a 2000dp screen-height
 * qualifier.
 */
package com.dortarex.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.dortarex.R;
import com.dortarex.ui.activities.WalkSummeryActivity;
import com.dortarex.ui.dialog.ActivityDialog;
import com.dortarex.ui.fragments.ProfileFragment;
import com.dortarex.ui.fragments.abs.FragmentLoader;

import java.lang.reflect.Field;

import it.sephiroth.android.library.widget.HListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Past walks on the dog's profile: stats, balloons, king of the walks, a walk's summary and sharing, deleting. */
@Config(qualifiers = "h2000dp")
public class WalkHistoryTest extends MapCase {

	/**
	 * walks[0] holds the first owner's hour-long walk and walks[1] holds bob's 20-minute walk,
	 * both as server ids.
	 */
	private final long[] walks = new long[2];
	private HListView balloons;
	private long bob;

	/** Today Ann walked Rex for 1 h, then his co-owner Bob for 20 min; opens Rex's profile from the main screen. */
	private View profileWithTwoWalks() throws Exception {
		annWithRex();
		bob = server.addUser("bob@dogs.test", "pw", "Bob", "Walker");
		// Bob requests co-ownership of rex, and the owner answers with status=3, after which bob
		// posts walks for rex.
		long req = new JSONObject(serverCall(bob, "POST", "dogs/" + rex + "/ownership_requests", "")).getLong("id");
		serverCall(ann, "POST", "dogs/" + rex + "/ownership_requests/" + req, "status=3");
		long now = System.currentTimeMillis();
		for (int i = 0; i < 2; i++) {
			// Worked out: for i=0 the walk starts 3 h ago, by the first owner, and lasts 60 min.
			// For i=1 it starts 1 h ago, by bob, and lasts 20 min. Both walks end before now.
			long start = now - (i == 0 ? 3 : 1) * 3600000L, walker = i == 0 ? ann : bob;
			walks[i] = new JSONObject(serverCall(walker, "POST", "dogs/" + rex + "/dog_walks", "lat=55.75&lng=37.61&timestamp=" + start)).getLong("id");
			// The second call sends the end point 0.01 degrees north with stop=true, which
			// finishes the walk started by the first call.
			serverCall(walker, "POST", "dogs/" + rex + "/dog_walks/" + walks[i], "lat=55.76&lng=37.61&stop=true&timestamp=" + (start + (i == 0 ? 60 : 20) * 60000L));
		}
		liveMap();
		main.findViewById(R.id.navigation_bar_profile_button).performClick();
		waitFor(() -> FragmentLoader.getCurrentFragment() instanceof ProfileFragment && FragmentLoader.getCurrentFragment().getView() != null);
		View profile = FragmentLoader.getCurrentFragment().getView();
		// Three adapter rows means the header plus the two walks. The assignment inside the lambda
		// keeps the list for balloon().
		waitFor(() -> (balloons = (HListView) profile.findViewById(R.id.dog_walk_baloons_list)) != null && balloons.getAdapter() != null
				&& balloons.getAdapter().getCount() == 3 && balloons.isShown());
		return profile;
	}

	/** The balloon shown for the adapter's row i (0 is the header). */
	private View balloon(int i) {
		// Goes through the list's first child, the container holding the balloons, so index i
		// lines up with adapter row i.
		return ((ViewGroup) balloons.getChildAt(0)).getChildAt(i);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void walksShowInStatsAndBalloonsAndOpenTheirSummaryToShare() throws Exception {
		View profile = profileWithTwoWalks();
		assertEquals("2", text(profile.findViewById(R.id.walk_stats_partial_view_amount), R.id.walk_stats_value_1));
		// Balloon 1 is bob's walk, the newer one. Balloon 2 is the first owner's hour-long walk.
		assertEquals("Bob", text(balloon(1), R.id.baloon_name));
		// With 60 minutes against 20, the first owner ranks first and bob second.
		assertEquals("Ann", text(profile, R.id.king_og_the_walks_name_1));
		assertEquals("Bob", text(profile, R.id.king_og_the_walks_name_2));
		balloon(2).performClick();
		WalkSummeryActivity summary = next(main);
		waitFor(() -> text(summary.getWindow().getDecorView(), R.id.length_text).equals("1.0"));
		summary.findViewById(R.id.done_share_btn).performClick();
		waitFor(() -> shadowOf(summary).peekNextStartedActivity() != null);
		Intent share = shadowOf(summary).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		String text = share.getStringExtra(Intent.EXTRA_TEXT);
		// The share intent is wrapped in a chooser, so the text is read from its EXTRA_INTENT.
		assertTrue(text, text.startsWith(summary.getString(R.string.walk_summery_activity_share_txt) + "Rex - http://"));
		// The link must end with a path that was sent as a PUT. substring(4) drops "PUT " and trim
		// removes the empty body's trailing space.
		assertTrue(server.requests().stream().anyMatch(r -> r.startsWith("PUT /") && text.endsWith(r.substring(4).trim())));
	}

	@Test
	public void theKingOfTheWalksShowsTheWalksThatArrive() throws Exception {
		View profile = profileWithTwoWalks();
		TextView first = (TextView) profile.findViewById(R.id.king_og_the_walks_name_1);
		assertEquals("Ann", first.getText().toString());
		// Bob's 2 h walk arrives with the next visit.
		long start = System.currentTimeMillis() - 3 * 3600000L;
		long walk = new JSONObject(serverCall(bob, "POST", "dogs/" + rex + "/dog_walks", "lat=55.75&lng=37.61&timestamp=" + start)).getLong("id");
		serverCall(bob, "POST", "dogs/" + rex + "/dog_walks/" + walk, "lat=55.76&lng=37.61&stop=true&timestamp=" + (start + 120 * 60000L));
		// Leaving for the feed tab and coming back rebuilds the profile, which fetches the walks
		// again.
		main.findViewById(R.id.navigation_bar_feed_button).performClick();
		main.findViewById(R.id.navigation_bar_profile_button).performClick();
		// The view must be a new instance, so the old profile's text cannot satisfy the check.
		waitFor(() -> main.findViewById(R.id.king_og_the_walks_name_1) != first
				&& "Bob".equals(((TextView) main.findViewById(R.id.king_og_the_walks_name_1)).getText().toString()));
		assertEquals(View.VISIBLE, main.findViewById(R.id.king_og_the_walks_badge_1).getVisibility());
	}

	@Test
	public void aSummaryRecreatedAsOnRotationStillTurnsToItsPages() throws Exception {
		profileWithTwoWalks();
		balloon(2).performClick();
		// The summary is built from the started intent by hand, so its controller can recreate it.
		ActivityController<WalkSummeryActivity> c = Robolectric.buildActivity(WalkSummeryActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		c.recreate();
		c.get().findViewById(R.id.poop_summery_btn).performClick();
		// The poop button should turn the pager to page 1 even after recreation.
		assertEquals(1, ((ViewPager) c.get().findViewById(R.id.viewPager)).getCurrentItem());
	}

	@Test
	public void statsStopFlippingOnceTheProfileIsClosed() throws Exception {
		View profile = profileWithTwoWalks();
		ViewFlipper stats = (ViewFlipper) profile.findViewById(R.id.view_flipper);
		// Waiting for child 1 proves flipping ran before the profile is closed.
		waitFor(() -> stats.getDisplayedChild() == 1);
		// The stats controller is read by reflection before the main activity is destroyed, while
		// the fragment can still be reached.
		Field field = ProfileFragment.class.getDeclaredField("proflieWalkStatsPartialController");
		field.setAccessible(true);
		Object statsController = field.get(FragmentLoader.getCurrentFragment());
		controller.pause().stop().destroy();
		controller = null;
		// Flips are spaced by the clock, not the looper: the last one set far back lets the next one through.
		field = statsController.getClass().getDeclaredField("lastFlipTime");
		field.setAccessible(true);
		field.setLong(statsController, 0);
		// Three idle seconds would allow a flip once lastFlipTime is 0. Child 1 staying shown
		// proves the flipping has stopped.
		idle(3000);
		assertEquals(1, stats.getDisplayedChild());
	}

	@Test
	public void shakenBalloonDeletesItsWalkOnConfirm() throws Exception {
		profileWithTwoWalks();
		Adapter adapter = balloons.getAdapter();
		// A long click puts the balloons into delete mode, and the following click on bob's
		// balloon opens the confirm dialog.
		balloon(1).performLongClick();
		balloon(1).performClick();
		ActivityDialog confirm = next(main);
		idle(1000);
		confirm.findViewById(R.id.yes_button).performClick();
		// The delete has an empty body, hence the trailing space after the walk id.
		waitFor(() -> server.requests().contains("DELETE /dogs/" + rex + "/dog_walks/" + walks[1] + " "));
		// The adapter read before the delete drops from 3 rows to 2.
		waitFor(() -> adapter.getCount() == 2);
	}
}

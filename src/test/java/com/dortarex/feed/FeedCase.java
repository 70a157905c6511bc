/*
 * Helpers for the feed tests built on WoofTestCase. signIn seeds Ann, Rex, Bob and Max on the
 * StubServer, then runs the after-login step from a bare activity to reach MainActivity. next
 * builds each screen the app starts from its intent, and row lays a ListView out so the row for a
 * position exists. count matches logged requests by prefix. The main screen's controller is kept
 * so backToMain can pause and resume it.
 */
package com.dortarex.feed;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dortarex.R;
import com.dortarex.WoofTestCase;
import com.dortarex.common.utils.AfterLoginPerformer;
import com.dortarex.fw.models.GalleryImage;
import com.dortarex.ui.activities.MainActivity;
import com.dortarex.ui.fragments.FeedFragment;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Ann (owner of Rex) signed in as the app does after login; Bob owns Max. Follows the screens the app opens. */
abstract class FeedCase extends WoofTestCase {
	/**
	 * These are server ids set by signIn; rex stays 0 when signIn runs without a dog.
	 */
	long ann, rex, bob, max;
	private ActivityController<? extends Activity> main;

	MainActivity signIn(boolean withDog) throws Exception {
		ann = signedInUser("ann@x.org", "Ann");
		if (withDog)
			rex = server.addDog(ann, "Rex", 1, true);
		bob = server.addUser("bob@x.org", "secret", "Bob", "Stone");
		max = server.addDog(bob, "Max", 2, true);
		// A plain activity is enough to start from: continueAfterLogin starts the next screen from
		// it, which next builds as MainActivity.
		Activity splash = Robolectric.buildActivity(Activity.class).setup().get();
		new AfterLoginPerformer().continueAfterLogin(splash);
		return (MainActivity) next(splash);
	}

	/** A picture a little newer than the ones before it. */
	long picture(long dog, String title) throws Exception {
		// Sleeping 3 ms gives each picture a later millisecond than the one before, so time order
		// in the feed matches the order of these calls.
		Thread.sleep(3);
		return server.addPicture(dog, title);
	}

	/** Waits for the activity that from starts and builds it. */
	@SuppressWarnings("unchecked")
	Activity next(Activity from) throws Exception {
		// The peek leaves the intent queued and getNextStartedActivity then takes it, so a later
		// next sees only screens started after this one.
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent i = shadowOf(from).getNextStartedActivity();
		// setup takes the screen through create, start and resume before it is returned.
		ActivityController<? extends Activity> c = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(i.getComponent().getClassName()), i).setup();
		if (c.get() instanceof MainActivity)
			main = c;
		return c.get();
	}

	/** The main screen shown again, as after the screen over it closes. */
	void backToMain() {
		// pause then resume runs the main screen's onPause and onResume as when a screen over it
		// closes; 100 ms of looper time follows for what resume starts.
		main.pause().resume();
		idle(100);
	}

	/** Like next, for a pop-up, after its opening animation. */
	Activity popUp(Activity from) throws Exception {
		Activity a = next(from);
		// 2000 ms of looper time lets the opening animation end before the pop-up's buttons are
		// used.
		idle(2000);
		return a;
	}

	/** Opens the Woofeed tab and waits for its first rows (the search header not counted). */
	ListView feed(Activity main, int rows) throws Exception {
		main.findViewById(R.id.navigation_bar_feed_button).performClick();
		waitFor(() -> main.getFragmentManager().findFragmentById(R.id.main_fragment_container) instanceof FeedFragment);
		ListView lv = (ListView) main.findViewById(R.id.feed_list_view);
		waitFor(() -> lv.getAdapter() != null && lv.getCount() == rows + 1);
		return lv;
	}

	/** Taps a feed row's picture once and follows the full-screen view it opens. */
	Activity openPicture(Activity main, ListView lv, int position) throws Exception {
		row(lv, position).findViewById(R.id.item_image).performClick();
		// 500 ms of looper time pass after the tap before the started screen is looked for.
		idle(500);
		return next(main);
	}

	/** The row shown for the adapter position, after laying the list out tall enough to show it. */
	static View row(ListView lv, int position) {
		// setSelection scrolls the position toward the top, and the 480 by 9000 px measure and
		// layout create enough rows to include it. Near the list's end the first visible position
		// can stay below the selection, hence the subtraction. Laying out the end of the feed also
		// loads its next page, which FeedBrowseTest relies on.
		lv.setSelection(position);
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(9000, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 9000);
		return lv.getChildAt(position - lv.getFirstVisiblePosition());
	}

	static GalleryImage item(ListView lv, int position) {
		// Positions are the list's own, with header rows counted where the list has one.
		return (GalleryImage) lv.getItemAtPosition(position);
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void idle(long millis) {
		// Runs the main looper's tasks that fall due within the given simulated time; no real time
		// passes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/**
	 * This is a prefix match on log lines that read as method, path and parameters, so count("GET
	 * /feed") also counts filtered and paged feed requests.
	 */
	long count(String request) {
		return server.requests().stream().filter(r -> r.startsWith(request)).count();
	}
}

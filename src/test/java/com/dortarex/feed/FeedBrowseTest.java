/*
 * Robolectric tests of the main feed against the local server. Pictures are seeded, then the tests
 * scroll to load the next page and trigger a refresh through the pull listener. Tapping the title
 * switches the feed to followed dogs only, and that filter must carry over to paging, refreshing
 * and returning to the screen. A user with no dog gets the placeholder and no feed request.
 */
package com.dortarex.feed;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import com.dortarex.R;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;

public class FeedBrowseTest extends FeedCase {

	@Test
	public void browsesAllPicturesPageByPageRefreshesAndTogglesToFollowedOnly() throws Exception {
		Activity main = signIn(true);
		// Pictures 5, 10, 15, 20 and 25 are rex's and the other 20 are max's, so the followed-only
		// feed holds 5 pictures.
		for (int i = 1; i <= 25; i++)
			picture(i % 5 == 0 ? rex : max, "pic " + i);
		// Row 0 is not a picture, so row 1 holds "pic 25", the newest, and row 20 holds "pic 6".
		ListView lv = feed(main, 20);
		assertEquals("Woofeed", text(main, R.id.screen_title));
		assertEquals("pic 25", text(row(lv, 1), R.id.item_text));
		assertEquals("Ann Tester & Rex", text(row(lv, 1), R.id.item_header));

		// the last rows come into view: the next page is asked from the last picture's time
		SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
		// The page time is written as ISO 8601 in UTC with milliseconds, then URL-encoded, which
		// is how the request carries it.
		iso.setTimeZone(TimeZone.getTimeZone("GMT"));
		String page = "GET /feed timestamp=" + Uri.encode(iso.format(item(lv, 20).getTimestamp()));
		// Bringing row 20 into view makes the list ask for the next page, starting from that row's
		// picture time.
		row(lv, 20);
		waitFor(() -> lv.getCount() == 26);
		// Requests are recorded with a trailing part after the path, which trim() removes before
		// comparing with the expected line.
		assertEquals(page, server.requests().stream().filter(r -> r.startsWith("GET /feed timestamp")).findFirst().get().trim());
		// With 25 pictures and the leading row, the list holds 26 rows and row 25 is "pic 1", the
		// oldest.
		assertEquals("pic 1", text(row(lv, 25), R.id.item_text));

		picture(max, "new one");
		SwipeRefreshLayout refresher = (SwipeRefreshLayout) main.findViewById(R.id.refresher);
		// The listener is private inside SwipeRefreshLayout, so reflection fetches it and calls it
		// the way a pull gesture would.
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(refresher)).onRefresh();
		// The refresh is finished once the new picture's row is there and the refresher is enabled
		// again.
		waitFor(() -> lv.getCount() == 27 && refresher.isEnabled());
		assertEquals("new one", text(row(lv, 1), R.id.item_text));

		long followed = count("GET /feed dog_id=" + rex);
		main.findViewById(R.id.screen_title_layout).performClick();
		// Tapping the title sends one more request filtered to rex and leaves 6 rows: the leading
		// row plus rex's 5 pictures.
		waitFor(() -> count("GET /feed dog_id=" + rex) == followed + 1 && lv.getCount() == 6);
		// its next page is of the followed dogs too, and there is none
		row(lv, 5);
		// The next page of the followed-only feed keeps the dog filter after the timestamp.
		waitFor(() -> server.requests().stream().anyMatch(r -> r.startsWith("GET /feed timestamp") && r.endsWith("dog_id=" + rex)));
		// idle(200) gives an empty next page time to arrive, so the unchanged count below shows
		// that nothing was added.
		idle(200);
		assertEquals(6, lv.getCount());
		assertEquals("Following", text(main, R.id.screen_title));
		assertEquals("pic 25", text(row(lv, 1), R.id.item_text));
		// Row 5 holds "pic 5", the oldest of rex's pictures.
		assertEquals("pic 5", text(row(lv, 5), R.id.item_text));
	}

	@Test
	public void refreshingOrComingBackToTheFollowedOnlyFeedKeepsItFollowedOnly() throws Exception {
		Activity main = signIn(true);
		picture(rex, "rex 1");
		picture(max, "max 1");
		ListView lv = feed(main, 2);
		long followed = count("GET /feed dog_id=" + rex);
		// After the toggle the list holds the leading row plus "rex 1", and max's picture is gone.
		main.findViewById(R.id.screen_title_layout).performClick();
		waitFor(() -> count("GET /feed dog_id=" + rex) == followed + 1 && lv.getCount() == 2);

		picture(rex, "rex 2");
		picture(max, "max 2");
		SwipeRefreshLayout refresher = (SwipeRefreshLayout) main.findViewById(R.id.refresher);
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(refresher)).onRefresh();
		// The refresh asks for rex's pictures only, so only "rex 2" is added and the count goes
		// from 2 to 3.
		waitFor(() -> refresher.isEnabled());
		assertEquals(3, lv.getCount());
		assertEquals("rex 2", text(row(lv, 1), R.id.item_text));

		// the screen shown again checks the followed dogs' feed for news
		picture(rex, "rex 3");
		picture(max, "max 3");
		// Coming back to the main screen checks again, and adds "rex 3" but not "max 3", for 4
		// rows.
		backToMain();
		waitFor(() -> lv.getCount() != 3);
		assertEquals(4, lv.getCount());
		assertEquals("Following", text(main, R.id.screen_title));
		assertEquals("rex 3", text(row(lv, 1), R.id.item_text));
	}

	@Test
	public void withoutADogTheFeedShowsItsPlaceholderAndAsksNothing() throws Exception {
		// Signing in with false leaves the user without a dog.
		Activity main = signIn(false);
		picture(max, "Max");
		feed(main, 0);
		assertEquals(View.VISIBLE, main.findViewById(R.id.empty_place_holder).getVisibility());
		// No feed request is made at all, even though a picture exists on the server.
		assertEquals(0, count("GET /feed"));
	}
}

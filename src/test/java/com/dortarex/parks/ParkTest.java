/*
 * Tests the park screens through their views against the test server. annAndPark creates Ann, her
 * dog Rex and a park with an address and amenities, and tapPark opens that park from the live map.
 * page switches to a tab and returns the view of one pager page. Tests act on the info, meet or
 * feed pages, then check the shown views, the request strings the server has logged and, where
 * needed, data read back with serverCall. The last test instead reaches the separate park screen
 * through extras given to the main screen.
 */
package com.dortarex.parks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dortarex.R;
import com.dortarex.ui.activities.MainActivity;
import com.dortarex.ui.activities.ParkActivity;
import com.dortarex.ui.activities.ParkCreateOrEditEventActivity;
import com.dortarex.ui.activities.ParkFeedActivity;
import com.dortarex.ui.activities.ProfileActivity;
import com.dortarex.ui.adapters.ParkFeedPagerAdapter;
import com.dortarex.ui.views.ParkThingView;
import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.sleepbot.datetimepicker.time.TimePickerDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** A park from the live map: its info, feed and meets; and the park screen a notification opens. */
public class ParkTest extends ParksCase {

	/**
	 * Ids set by annAndPark and read by every test to build expected requests and paths.
	 */
	long ann, rex, park;

	/** Ann with Rex, and a park she finds on the live map. */
	void annAndPark() throws Exception {
		ann = signedInUser("ann@x.org", "Ann");
		rex = server.addDog(ann, "Rex", 1, true);
		park = server.addPark("Gorky Park", 55.73, 37.60);
		// Ann fills in the park's address and two amenity flags, which the info page shows as the
		// address text and as two ticked ParkThingViews.
		serverCall(ann, "POST", "parks/" + park, "address=Krymsky Val 9&has_water=true&has_grass=true");
	}

	/**
	 * Taps the tab, then asks the pager adapter for the fragment at position and returns its view;
	 * the tests use 0 for info, 1 for meets and 2 for feed.
	 */
	static View page(ParkFeedActivity a, int tab, int position) {
		a.findViewById(tab).performClick();
		return ((ParkFeedPagerAdapter) ((ViewPager) a.findViewById(R.id.viewPager)).getAdapter()).getItem(position).getView();
	}

	@Test
	public void infoShowsTheParkTakesARatingAFavouriteAndOpensADogThere() throws Exception {
		annAndPark();
		long bob = server.addUser("bob@x.org", "secret", "Bob", "B");
		long max = server.addDog(bob, "Max", 2, true);
		// Bob starts a walk 0.0001 degrees off the park in each direction, about 11 m north and 6
		// m east. Max is therefore the one dog the info page lists in the park.
		serverCall(bob, "POST", "dogs/" + max + "/dog_walks", "lat=55.7301&lng=37.6001");
		ParkFeedActivity a = tapPark(park, 55.73, 37.60);
		View info = page(a, R.id.park_feed_tab_btn_info, 0);
		assertEquals("Gorky Park", a.getTopTitle());
		assertEquals("Krymsky Val 9", ((TextView) info.findViewById(R.id.park_info_address)).getText().toString());
		assertTrue(((ParkThingView) info.findViewById(R.id.park_thing_1)).isVi() && ((ParkThingView) info.findViewById(R.id.park_thing_7)).isVi());
		assertFalse(((ParkThingView) info.findViewById(R.id.park_thing_2)).isVi());
		// The dog tiles are the children of the first child of the dogs-in-park container, so
		// their count is what shows Max's arrival.
		ViewGroup dogs = (ViewGroup) ((ViewGroup) info.findViewById(R.id.park_info_dogs_in_park)).getChildAt(0);
		waitFor(() -> dogs.getChildCount() == 1);

		// Rate opens the choices, 4 is picked, and a second tap on rate sends rating=4.
		info.findViewById(R.id.park_btn_rate).performClick();
		info.findViewById(R.id.park_rating_4).performClick();
		info.findViewById(R.id.park_btn_rate).performClick();
		waitFor(() -> server.requests().contains("POST /parks/" + park + "/rating rating=4"));
		info.findViewById(R.id.park_favorite_btn).performClick();
		String favourite = "POST /users/" + ann + "/favorite_parks park_id=" + park;
		// Waits for the favourite POST and then for a favourites GET logged after it, comparing
		// their positions in the request log, so the reload follows the add.
		waitFor(() -> server.requests().contains(favourite) && server.requests().lastIndexOf("GET /users/" + ann + "/favorite_parks ") > server.requests().indexOf(favourite));
		// The favourites read from the server carry the rating of 4 that was just sent.
		assertTrue(serverCall(ann, "GET", "users/" + ann + "/favorite_parks", null).contains("\"rating\":4"));

		assertEquals("Max", ((TextView) dogs.getChildAt(0).findViewById(R.id.dog_grid_text)).getText().toString());
		// Tapping Max's tile opens a profile titled with his name.
		dogs.getChildAt(0).performClick();
		ProfileActivity profile = next(a);
		assertEquals("Max", ((TextView) profile.findViewById(R.id.top_title)).getText().toString());
	}

	@Test
	public void theParkStaysWhenTheScreenIsRecreatedAsOnRotation() throws Exception {
		annAndPark();
		ParkFeedActivity a = tapPark(park, 55.73, 37.60);
		// A second activity is built from the same intent, set up and then recreated. The address
		// must still show after the recreation, so the park survives it.
		ActivityController<ParkFeedActivity> c = Robolectric.buildActivity(ParkFeedActivity.class, a.getIntent()).setup().recreate();
		assertEquals("Krymsky Val 9", ((TextView) c.get().findViewById(R.id.park_info_address)).getText().toString());
	}

	@Test
	public void feedTakesTextAndPhotoPostsWithLikesCommentsAndDelete() throws Exception {
		annAndPark();
		ParkFeedActivity a = tapPark(park, 55.73, 37.60);
		View feed = page(a, R.id.park_feed_tab_btn_feed, 2);
		ListView list = (ListView) feed.findViewById(R.id.feed_list_view);
		waitFor(() -> list.getAdapter() != null);
		((EditText) feed.findViewById(R.id.park_events_fragment_header_edit_text)).setText("Who is here?");
		feed.findViewById(R.id.park_events_fragment_header_vi).performClick();
		// Feed counts include one row ahead of the posts, so 2 means one post and row 1 is the
		// newest post.
		waitFor(() -> list.getAdapter().getCount() == 2);
		// The form body is URL-encoded: the space becomes + and the question mark %3F, with an
		// empty image_path for a text post.
		assertTrue(server.requests().contains("POST /parks/" + park + "/posts image_path=&title=Who+is+here%3F"));

		feed.findViewById(R.id.park_events_fragment_header_camera).performClick();
		pickPhoto(a);
		waitFor(() -> list.getAdapter().getCount() == 3);
		// The photo post has a jpg path containing GalleryImage and an empty title.
		assertTrue(server.requests().stream().anyMatch(r -> r.matches("POST /parks/" + park + "/posts image_path=http.*GalleryImage.*\\.jpg&title=")));

		// Newest first, so after the photo post row 1 is the photo and row 2 the earlier text
		// post.
		View photo = row(list, 1);
		assertEquals(View.VISIBLE, photo.findViewById(R.id.body_layout).getVisibility());
		photo.findViewById(R.id.like_button).performClick();
		// Likes and, below, comments on a park post are sent to paths under Rex's gallery with the
		// post's id.
		waitFor(() -> server.requests().stream().anyMatch(r -> r.matches("POST /dogs/" + rex + "/gallery/\\d+/likes ")));
		photo.findViewById(R.id.comment_button).performClick();
		Activity comments = next(a);
		((EditText) comments.findViewById(R.id.comment_pop_up_comment_text)).setText("Nice");
		comments.findViewById(R.id.comment_pop_up_comment_btn_ok).performClick();
		waitFor(() -> server.requests().stream().anyMatch(r -> r.matches("POST /dogs/" + rex + "/gallery/\\d+/comments text=Nice")));
		comments.finish();
		// Finishing the comments activity and going back returns to the feed, whose rows are used
		// again.
		back(a);

		View text = row(list, 2);
		assertEquals("Who is here?", ((TextView) text.findViewById(R.id.item_text)).getText().toString());
		// Deleting asks for confirmation first; after yes the row goes, the DELETE goes to Rex's
		// gallery item, and the server keeps one post.
		text.findViewById(R.id.delete_button).performClick();
		next(a).findViewById(R.id.yes_button).performClick();
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertTrue(server.requests().stream().anyMatch(r -> r.matches("DELETE /dogs/" + rex + "/gallery/\\d+ ")));
		assertEquals(1, new JSONArray(serverCall(ann, "GET", "parks/" + park + "/posts", null)).length());
	}

	@Test
	public void aPostWithOneCommentShowsItInThePreview() throws Exception {
		annAndPark();
		// The new post's id comes from the server's JSON answer, so the comment can be added
		// directly under Rex's gallery.
		long post = new JSONObject(serverCall(ann, "POST", "parks/" + park + "/posts", "image_path=&title=Hello")).getLong("id");
		serverCall(ann, "POST", "dogs/" + rex + "/gallery/" + post + "/comments", "text=Nice");
		ParkFeedActivity a = tapPark(park, 55.73, 37.60);
		ListView list = (ListView) page(a, R.id.park_feed_tab_btn_feed, 2).findViewById(R.id.feed_list_view);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		View comment = row(list, 1).findViewById(R.id.item_post_feed_comment_1);
		assertEquals(View.VISIBLE, comment.getVisibility());
		// A previewed comment shows as the author's name, a colon and the text.
		assertEquals("Ann: Nice", ((TextView) comment.findViewById(R.id.item_comment_text)).getText().toString());
	}

	@Test
	public void aSecondLikeBeforeTheAnswerUndoesTheFirst() throws Exception {
		annAndPark();
		serverCall(ann, "POST", "parks/" + park + "/posts", "image_path=&title=Hello");
		serverCall(ann, "POST", "parks/" + park + "/events", "title=Fetch&is_public=true&csv_invited_dogs=&time_of_event=2030-01-01T10:00:00.000Z");
		ParkFeedActivity a = tapPark(park, 55.73, 37.60);
		// Each pair is a tab button and its pager position, so the same double-tap check runs on a
		// post and then on a meet.
		for (int[] tab : new int[][] { { R.id.park_feed_tab_btn_feed, 2 }, { R.id.park_feed_tab_btn_meet, 1 } }) { // a post, then a meet
			ListView list = (ListView) page(a, tab[0], tab[1]).findViewById(R.id.feed_list_view);
			waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
			View row = row(list, 1);
			long sent = likesSent();
			// While the test holds the server store's monitor, the requests are counted as they
			// are logged, and both taps are sent before any like is answered.
			synchronized (serverStore()) { // no answer before both taps
				row.findViewById(R.id.like_button).performClick();
				row.findViewById(R.id.like_button).performClick();
				waitOffLooper(() -> likesSent() == sent + 2);
			}
			// The second tap undoes the first, so the shown count stays at 0 even though two like
			// requests were sent.
			assertEquals("0 likes", ((TextView) row.findViewById(R.id.item_likes_count)).getText().toString());
		}
	}

	/**
	 * Counts like POSTs to any item in Rex's gallery; the trailing space in the pattern means an
	 * empty body.
	 */
	private long likesSent() {
		return server.requests().stream().filter(r -> r.matches("POST /dogs/" + rex + "/gallery/\\d+/likes ")).count();
	}

	@Test
	public void meetIsPrivateWithInvitedDogsOrPublicAndIsListed() throws Exception {
		annAndPark();
		long bob = server.addUser("bob@x.org", "secret", "Bob", "B");
		long max = server.addDog(bob, "Max", 2, true);
		// Rex follows Max, so Max is the friend offered for invitation when Ann creates a meet.
		serverCall(ann, "POST", "dogs/" + rex + "/followings", "dog_id=" + max);
		ParkFeedActivity a = tapPark(park, 55.73, 37.60);
		View meets = page(a, R.id.park_feed_tab_btn_meet, 1);
		ListView list = (ListView) meets.findViewById(R.id.feed_list_view);
		waitFor(() -> list.getAdapter() != null);

		meets.findViewById(R.id.layout_invite_friends).performClick();
		ParkCreateOrEditEventActivity create = next(a);
		((EditText) create.findViewById(R.id.park_event_create_text)).setText("Morning run");
		// Sending a private meet with no invited dog opens a pop-up with the must-select-a-dog
		// message.
		create.findViewById(R.id.park_event_send_btn).performClick();
		Activity refused = next(create);
		assertEquals(create.getString(R.string.you_must_select_at_least_one_dog_in_prive_meet), ((TextView) refused.findViewById(R.id.pop_up_body)).getText().toString());
		refused.finish();
		back(create);

		create.findViewById(R.id.park_event_create_time).performClick();
		FragmentManager fm = create.getSupportFragmentManager();
		// Pending transactions run first so the date picker fragment can be found by its tag.
		fm.executePendingTransactions();
		((DatePickerDialog) fm.findFragmentByTag(ParkCreateOrEditEventActivity.DATEPICKER_TAG)).onDayOfMonthSelected(2027, 4, 9);
		idle(500);
		// The time picker is added after the date is chosen, so pending transactions run again
		// before it is looked up.
		fm.executePendingTransactions();
		TimePickerDialog time = (TimePickerDialog) fm.findFragmentByTag(ParkCreateOrEditEventActivity.TIMEPICKER_TAG);
		((RadialPickerLayout) time.getView().findViewById(R.id.time_picker)).setTime(8, 30);
		// The time is set to 8:30 on the radial layout, then the minute selection is reported so
		// the dialog takes that value.
		time.onValueSelected(TimePickerDialog.MINUTE_INDEX, 30, false);
		ViewGroup friends = (ViewGroup) ((ViewGroup) create.findViewById(R.id.park_events_invitations)).getChildAt(0);
		// Tapping the first friend's picture invites Max, and the counter reads 1.
		friends.getChildAt(0).findViewById(R.id.dog_grid_image).performClick();
		assertEquals("SELECT FRIENDS (1)", ((TextView) create.findViewById(R.id.park_event_select_friends_counter)).getText().toString());
		create.findViewById(R.id.park_event_send_btn).performClick();
		waitFor(create::isFinishing);
		String sent = server.requests().stream().filter(r -> r.startsWith("POST /parks/" + park + "/events ")).findFirst().get();
		// The private meet is sent with is_public=false and Max's id as the only invited dog; the
		// assertion message shows the full request if it fails.
		assertTrue(sent, sent.contains("title=Morning+run&is_public=false&csv_invited_dogs=" + max + "&time_of_event="));
		JSONObject meet = new JSONArray(serverCall(ann, "GET", "parks/" + park + "/events", null)).getJSONObject(0);
		Calendar when = Calendar.getInstance();
		// The X pattern reads the zone in the server's time string, and Calendar gives local
		// fields. The chosen date and time must therefore come back as 2027-5-9 8:30 in local
		// time.
		when.setTime(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX").parse(meet.getString("time_of_event")));
		assertEquals("2027-5-9 8:30", when.get(Calendar.YEAR) + "-" + (when.get(Calendar.MONTH) + 1) + "-" + when.get(Calendar.DAY_OF_MONTH) + " " + when.get(Calendar.HOUR_OF_DAY) + ":" + when.get(Calendar.MINUTE));
		back(a);
		// Header row plus the one meet.
		waitFor(() -> list.getAdapter().getCount() == 2);

		meets.findViewById(R.id.layout_invite_friends).performClick();
		create = next(a);
		((EditText) create.findViewById(R.id.park_event_create_text)).setText("Open play");
		create.findViewById(R.id.park_event_btn_public).performClick();
		create.findViewById(R.id.park_event_send_btn).performClick();
		waitFor(create::isFinishing);
		// Public meets are sent with an empty invited-dog list.
		assertTrue(server.requests().stream().anyMatch(r -> r.startsWith("POST /parks/" + park + "/events title=Open+play&is_public=true&csv_invited_dogs=&")));
		back(a);
		// Three rows now: the header, then the newest meet, Open play, in row 1, then Morning run
		// in row 2.
		waitFor(() -> list.getAdapter().getCount() == 3);
		assertEquals("Open play", ((TextView) row(list, 1).findViewById(R.id.item_text)).getText().toString());

		// The going button on one's own meet opens the editor filled with that meet's title.
		row(list, 1).findViewById(R.id.park_event_btn_going).performClick();
		create = next(a);
		EditText title = (EditText) create.findViewById(R.id.park_event_create_text);
		assertEquals("Open play", title.getText().toString());
		title.setText("Open play at noon");
		create.findViewById(R.id.park_event_send_btn).performClick();
		waitFor(create::isFinishing);
		// The edit posts to the meet's own path; + is escaped in the pattern because it is literal
		// in the encoded title.
		assertTrue(server.requests().stream().anyMatch(r -> r.matches("POST /parks/" + park + "/events/\\d+ title=Open\\+play\\+at\\+noon&is_public=true&.*")));
		back(a);
		waitFor(() -> "Open play at noon".equals(((TextView) row(list, 1).findViewById(R.id.item_text)).getText().toString()));

		// Row 2 is the private Morning run meet; after its deletion the server lists one event.
		row(list, 2).findViewById(R.id.delete_button).performClick();
		next(a).findViewById(R.id.yes_button).performClick();
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals(1, new JSONArray(serverCall(ann, "GET", "parks/" + park + "/events", null)).length());
	}

	@Test
	public void joiningAPublicMeetMarksMeGoing() throws Exception {
		annAndPark();
		long bob = server.addUser("bob@x.org", "secret", "Bob", "B");
		server.addDog(bob, "Max", 2, true);
		serverCall(bob, "POST", "parks/" + park + "/events", "title=Fetch&is_public=true&csv_invited_dogs=&time_of_event=2030-01-01T10:00:00.000Z");
		ParkFeedActivity a = tapPark(park, 55.73, 37.60);
		ListView list = (ListView) page(a, R.id.park_feed_tab_btn_meet, 1).findViewById(R.id.feed_list_view);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		// On someone else's public meet the button first offers to join and changes to the going
		// text once tapped.
		Button going = (Button) row(list, 1).findViewById(R.id.park_event_btn_going);
		assertEquals(a.getString(R.string.join_this_meet), going.getText().toString());
		going.performClick();
		waitFor(() -> going.getText().toString().equals(a.getString(R.string.im_going)));
		assertTrue(server.requests().stream().anyMatch(r -> r.matches("POST /parks/" + park + "/events/\\d+/join ")));
		a.finish();
		back(main);
		// Reopening the park loads the meet afresh, so the going state must come from the server,
		// not from the old screen.
		ListView again = (ListView) page(openPark(park), R.id.park_feed_tab_btn_meet, 1).findViewById(R.id.feed_list_view);
		waitFor(() -> again.getAdapter() != null && again.getAdapter().getCount() == 2);
		assertEquals(a.getString(R.string.im_going), ((Button) row(again, 1).findViewById(R.id.park_event_btn_going)).getText().toString());
		ViewGroup dogs = (ViewGroup) ((ViewGroup) row(again, 1).findViewById(R.id.park_events_invitations)).getChildAt(0);
		assertEquals(2, dogs.getChildCount());
		for (int i = 0; i < 2; i++) // the creator's Max and Rex, who goes, show in full
			assertEquals(1f, dogs.getChildAt(i).findViewById(R.id.dog_grid_image).getAlpha(), 0);
	}

	@Test
	public void commentsOfAMeetDeletedMeanwhileLeaveNoSpinner() throws Exception {
		annAndPark();
		long bob = server.addUser("bob@x.org", "secret", "Bob", "B");
		server.addDog(bob, "Max", 2, true);
		long meet = new JSONObject(serverCall(bob, "POST", "parks/" + park + "/events", "title=Fetch&is_public=true&csv_invited_dogs=&time_of_event=2030-01-01T10:00:00.000Z")).getLong("id");
		openCommentsOfDeleted(R.id.park_feed_tab_btn_meet, 1, bob, "parks/" + park + "/events/" + meet);
	}

	@Test
	public void commentsOfAPostDeletedMeanwhileLeaveNoSpinner() throws Exception {
		annAndPark();
		long post = new JSONObject(serverCall(ann, "POST", "parks/" + park + "/posts", "image_path=&title=Hello")).getLong("id");
		openCommentsOfDeleted(R.id.park_feed_tab_btn_feed, 2, ann, "dogs/" + rex + "/gallery/" + post);
	}

	/** The park page lists its one item; its owner deletes it on the server, then its comments are opened: no spinner stays. */
	private void openCommentsOfDeleted(int tab, int page, long owner, String path) throws Exception {
		ParkFeedActivity a = tapPark(park, 55.73, 37.60);
		ListView list = (ListView) page(a, tab, page).findViewById(R.id.feed_list_view);
		// Count 2 is the header plus the one item, loaded before the deletion, so the row is still
		// there to tap.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		// The owner deletes the item straight on the server, so the open list does not learn of
		// it.
		serverCall(owner, "DELETE", path, null);
		row(list, 1).findViewById(R.id.comment_button).performClick();
		// The comments tap shows a progress dialog, which must be closed even though the item no
		// longer exists.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void parkNotificationOpensTheParkScreenWhereMyDogJoinsTheNextHour() throws Exception {
		annAndPark();
		long bob = server.addUser("bob@x.org", "secret", "Bob", "B");
		long max = server.addDog(bob, "Max", 2, true);
		// The start of the next hour: one hour is added and the minutes, seconds and millis are
		// zeroed, so at 14:20 this gives 15:00.
		Calendar next = Calendar.getInstance();
		next.add(Calendar.HOUR_OF_DAY, 1);
		next.set(Calendar.MINUTE, 0);
		next.set(Calendar.SECOND, 0);
		next.set(Calendar.MILLISECOND, 0);
		serverCall(bob, "POST", "parks/" + park + "/attending", "dog_id=" + max + "&date=" + next.getTimeInMillis());
		// The main screen gets an action extra and the park id as an int object id, and from these
		// it starts the park screen.
		main = mainScreen(new Intent().putExtra(MainActivity.ACTION_EXTRA, 14).putExtra(MainActivity.OBJECT_ID_EXTRA, (int) park));
		ParkActivity p = next(main);
		assertEquals("Gorky Park", p.getTopTitle());
		assertEquals("Krymsky Val 9", ((TextView) p.findViewById(R.id.park_address)).getText().toString());
		waitFor(() -> p.findViewById(R.id.park_attending_no_dogs).getVisibility() == View.VISIBLE); // none this hour

		// Switching to the next hour shows Bob's Max, who is booked for then, and a label of that
		// hour with its suffix.
		p.findViewById(R.id.btn_attending_next).performClick();
		GridView going = (GridView) p.findViewById(R.id.park_attending_gridview);
		waitFor(() -> going.getAdapter() != null && going.getAdapter().getCount() == 1);
		assertEquals(next.get(Calendar.HOUR_OF_DAY) + p.getString(R.string.park_activity_hour_ender_txt), ((TextView) p.findViewById(R.id.attending_text)).getText().toString());
		// Joining adds Rex beside Max, making two dogs for that hour.
		p.findViewById(R.id.btn_join_park).performClick();
		waitFor(() -> going.getAdapter().getCount() == 2);
		SimpleDateFormat hour = new SimpleDateFormat("yyyy-MM-dd'T'HH");
		hour.setTimeZone(TimeZone.getTimeZone("UTC"));
		// The date sent is the next hour in UTC: the hour part is formatted in UTC, followed by
		// the URL-encoded :00:00, some millis and Z.
		assertTrue(server.requests().stream().anyMatch(r -> r.matches("POST /parks/" + park + "/attending date=" + hour.format(next.getTime()) + "%3A00%3A00\\.\\d+Z&dog_id=" + rex)));
	}
}

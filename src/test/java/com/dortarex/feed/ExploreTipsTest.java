/*
 * Robolectric tests of the explore tab's screens against the local server, all reached from the
 * main activity through explore(). They cover the picks-of-the-day and by-breed feeds, and tips
 * with comments, sharing and the read marker. They check that screens rebuilt after their statics
 * are cleared go back to the splash, and that the picks screen can be closed while its request is
 * still pending.
 */
package com.dortarex.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dortarex.R;
import com.dortarex.flavor_base.fw.serverapi.abs.FlavourBaseAbstractServerControllerConnector;
import com.dortarex.fw.models.GalleryImage;
import com.dortarex.fw.serverapi.gallery.FeedGet;
import com.dortarex.ui.activities.AboutActivity;
import com.dortarex.ui.activities.FilteredFeedActivity;
import com.dortarex.ui.activities.ParkCreateOrEditEventActivity;
import com.dortarex.ui.activities.ParkFeedActivity;
import com.dortarex.ui.activities.ServicesActivity;
import com.dortarex.ui.activities.SplashActivity;
import com.dortarex.ui.activities.abs.SlideInActivity;
import com.dortarex.ui.dialog.inflatable.ActivityPostComments;
import com.dortarex.ui.fragments.ExploreFragment;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class ExploreTipsTest extends FeedCase {

	/**
	 * explore() opens the explore tab, waits until its fragment is in the container, then taps a
	 * tile and returns the screen started from main.
	 */
	Activity explore(Activity main, int tile) throws Exception {
		main.findViewById(R.id.navigation_bar_dog_walker_button).performClick();
		waitFor(() -> main.getFragmentManager().findFragmentById(R.id.main_fragment_container) instanceof ExploreFragment);
		main.findViewById(tile).performClick();
		return next(main);
	}

	/**
	 * list() waits for both the adapter and the exact row count, since the rows arrive only after
	 * the request is answered.
	 */
	ListView list(Activity a, int rows) throws Exception {
		ListView lv = (ListView) a.findViewById(R.id.feed_list_view);
		waitFor(() -> lv.getAdapter() != null && lv.getCount() == rows);
		return lv;
	}

	@Test
	public void exploresPicksOfTheDayAndPicturesByBreed() throws Exception {
		Activity main = signIn(true);
		// Only this picture gets a like, so it is the single pick of the day.
		long liked = picture(max, "Max jumps");
		picture(max, "Max sleeps");
		picture(rex, "Rex runs");
		server.addLike(liked, ann);

		// Unlike the main feed, these lists have no leading non-picture row, so row 0 is the first
		// picture.
		Activity best = explore(main, R.id.bestPicLayout);
		ListView picks = list(best, 1);
		assertEquals(1, count("GET /feed filter=pick_of_the_day"));
		assertEquals("Best pictures of the day", text(best, R.id.activity_top_title));
		assertEquals("Max jumps", text(row(picks, 0), R.id.item_text));
		// A pick is shown with its pick-of-the-day marker visible.
		assertEquals(View.VISIBLE, row(picks, 0).findViewById(R.id.item_pick_of_the_day).getVisibility());
		best.finish();

		// The breed tile opens a search list; row 1 is picked and confirmed, and that opens a feed
		// filtered by breed id.
		main.findViewById(R.id.breedLayout).performClick();
		Activity breeds = next(main);
		ListView breedList = (ListView) breeds.findViewById(R.id.top_search_list_view);
		waitFor(() -> breedList.getAdapter() != null && breedList.getCount() > 2);
		row(breedList, 1).performClick();
		breeds.findViewById(R.id.top_search_ok_btn).performClick();
		ListView byBreed = list(next(main), 2);
		// The breed feed holds both of Max's pictures, newest first, and leaves out Rex's picture.
		assertEquals(1, count("GET /feed breed_id=2"));
		assertEquals("Max sleeps", text(row(byBreed, 0), R.id.item_text));
		assertEquals("Max jumps", text(row(byBreed, 1), R.id.item_text));
	}

	@Test
	public void screensRebuiltInANewProcessGoBackToTheSplash() throws Exception {
		Activity main = signIn(true);
		// start() only starts the activity, so the intent is taken from main to build the screen
		// by hand.
		FilteredFeedActivity.start(main, FeedGet.Mode.PickOfTheDay);
		Intent intent = shadowOf(main).getNextStartedActivity();
		Bundle saved = new Bundle();
		// The screen is run through pause, save and stop before being destroyed, so the bundle
		// holds what a killed process would keep.
		Robolectric.buildActivity(FilteredFeedActivity.class, intent).setup().pause().saveInstanceState(saved).stop().destroy();
		// As after the process was killed: the statics and the user in memory start out cleared.
		FilteredFeedActivity.mode = null;
		// isInit false and a cleared UserManager instance make the rebuilt screen see an app that
		// has not been set up.
		ReflectionHelpers.setStaticField(SlideInActivity.class, "isInit", false);
		resetStatic("com.dortarex.fw.managers.UserManager", "instance");
		Activity again = Robolectric.buildActivity(FilteredFeedActivity.class, intent).setup(saved).get();
		// Rebuilt from the saved state, the screen starts the splash and finishes itself instead
		// of showing an empty feed.
		assertEquals(SplashActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		assertTrue(again.isFinishing());
		// The other screens that get what they show through statics go back the same way.
		for (Class<? extends Activity> screen : Arrays.asList(ActivityPostComments.class, ParkFeedActivity.class,
				ParkCreateOrEditEventActivity.class, ServicesActivity.class, AboutActivity.class)) {
			// Each of these screens finishes right after setup while the statics are still
			// cleared.
			assertTrue(Robolectric.buildActivity(screen).setup().get().isFinishing());
		}
		// isInit is set back to true so the cleared value does not carry over to later tests.
		ReflectionHelpers.setStaticField(SlideInActivity.class, "isInit", true);
	}

	@Test
	public void readsATipCommentsOnItDeletesTheCommentAndSharesIt() throws Exception {
		Activity main = signIn(true);
		// The tips list has two rows, and row 0 is "Meeting other dogs", still marked as new.
		Activity tips = explore(main, R.id.tipsLayout);
		ListView lv = list(tips, 2);
		assertEquals(1, count("GET /feed filter=recommendations"));
		View first = row(lv, 0);
		assertEquals("Meeting other dogs", text(first, R.id.text_header));
		assertEquals(View.VISIBLE, first.findViewById(R.id.new_marker).getVisibility());

		first.performClick();
		Activity tip = next(tips);
		// Opening a tip sends one POST under the user's recommendations; the last check shows the
		// tip is no longer marked new after this.
		waitFor(() -> count("POST /users/" + ann + "/recommendations/") == 1);
		ListView comments = (ListView) tip.findViewById(R.id.single_recommend_list_view);
		waitFor(() -> comments.getAdapter() != null);
		// Row 0 of the comments list is the header that carries the tip's body.
		View header = row(comments, 0);
		assertEquals("Keep the leash loose and let the dogs sniff each other for a few seconds before walking on.", text(header, R.id.single_text_body));

		// Sending while the box is empty posts nothing, so only the second send below makes the
		// one POST counted later.
		header.findViewById(R.id.send_comment).performClick();
		((EditText) header.findViewById(R.id.comment_edit_text)).setText("so true");
		header.findViewById(R.id.send_comment).performClick();
		// The tip's post object is taken from the tips list item, and it is the same object the
		// request thread adds the comment to.
		GalleryImage post = item(lv, 0).getRecommendation().getPost();
		waitOffLooper(() -> post.getComments().size() >= 1); // the request thread adds it
		comments.layout(0, 0, 480, 4500); // a layout pass before the list is fetched again sees the shown list unchanged
		// Once the comments list is fetched again it shows 2 rows: the header plus the new
		// comment.
		waitFor(() -> comments.getCount() == 2);
		assertEquals(1, count("POST /dogs/" + rex + "/gallery/"));
		// A comment row shows its author's first name, then a colon and the text.
		assertEquals("Ann: so true", text(row(comments, 1), R.id.comment_adapter_name));
		// A long press on a comment asks whether to delete it, and yes sends a DELETE and drops
		// the row.
		row(comments, 1).findViewById(R.id.comment_text_layout).performLongClick();
		popUp(tip).findViewById(R.id.yes_button).performClick();
		waitFor(() -> comments.getCount() == 1);
		assertEquals(1, count("DELETE /comments/"));

		// Share first uploads the tip's content, then starts a chooser with a link to what was
		// uploaded.
		row(comments, 0).findViewById(R.id.recommend_share).performClick();
		waitFor(() -> shadowOf(tip).peekNextStartedActivity() != null);
		Intent send = shadowOf(tip).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		String link = send.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(link, link.startsWith("Check out this great tip!\nhttp://127.0.0.1:" + server.getPort() + "/woof-client-bucket/GalleryImage/"));
		// The link's last path segment matches exactly one PUT, so the link names the object that
		// was uploaded.
		assertEquals(1, count("PUT /woof-client-bucket/GalleryImage/" + link.substring(link.lastIndexOf('/') + 1)));

		// a tip read once shows no new marker
		tip.finish();
		tips.finish();
		// Opened again, the same tip shows its new marker GONE.
		assertEquals(View.GONE, row(list(explore(main, R.id.tipsLayout), 2), 0).findViewById(R.id.new_marker).getVisibility());
	}

	@Test
	public void aTipThatCannotBeUploadedIsNotShared() throws Exception {
		Activity main = signIn(true);
		Activity tips = explore(main, R.id.tipsLayout);
		row(list(tips, 2), 1).performClick();
		Activity tip = next(tips);
		ListView comments = (ListView) tip.findViewById(R.id.single_recommend_list_view);
		waitFor(() -> comments.getAdapter() != null);
		// After the tip has loaded, requests go to port 1, so the share cannot complete.
		FlavourBaseAbstractServerControllerConnector.serverUrl = "http://127.0.0.1:1/";
		row(comments, 0).findViewById(R.id.recommend_share).performClick();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		// The failure is reported with a toast.
		assertEquals("there was a problem with your last action - try again later...", ShadowToast.getTextOfLatestToast());
		// No chooser is started when the share fails.
		assertNull(shadowOf(tip).peekNextStartedActivity());
	}

	@Test
	public void thePicksOfTheDayCanBeLeftBeforeTheirEmptyFeedArrives() throws Exception {
		Activity main = signIn(true);
		main.findViewById(R.id.navigation_bar_dog_walker_button).performClick();
		waitFor(() -> main.getFragmentManager().findFragmentById(R.id.main_fragment_container) instanceof ExploreFragment);
		main.findViewById(R.id.bestPicLayout).performClick();
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		// The server holds its answer back until the screen is closed.
		synchronized (serverStore()) {
			// The screen is built under the lock, so its feed request is sent but gets no answer
			// yet.
			ActivityController<FilteredFeedActivity> best = Robolectric.buildActivity(FilteredFeedActivity.class, shadowOf(main).getNextStartedActivity()).setup();
			waitOffLooper(() -> server.requests().contains("GET /feed filter=pick_of_the_day"));
			// finish() and then destroy() close the screen while its request is still unanswered.
			best.get().finish();
			best.pause().stop().destroy();
		}
		// Once the lock is released the empty answer arrives after the screen is gone, and the
		// last dialog shown must still end up closed.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}
}

/*
 * Robolectric tests of the full-screen picture screen, driven through the feed against the local
 * server, using FeedCase helpers to sign in, post pictures and open feed rows. They check that the
 * owner alone gets the share, delete and caption controls, and that paging, share text and the
 * shown page survive recreation. They also check that caption edits and deletions reach the server
 * and the feed, and that likes are shown at once and taken back when the server refuses.
 */
package com.dortarex.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.dortarex.R;
import com.dortarex.flavor_base.fw.serverapi.abs.FlavourBaseAbstractServerControllerConnector;
import com.dortarex.ui.activities.BigPictureActivity;
import com.dortarex.ui.views.HackyViewPager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Each test signs in through the app, seeds pictures for the dogs rex and max, then opens feed
 * rows. Row 0 of the main feed is not a picture, so row 1 is the newest picture.
 */
public class BigPictureTest extends FeedCase {

	@Test
	public void pagesThroughPicturesFullScreenAndSharesTheLinkOfTheOneShown() throws Exception {
		// The signed-in user owns rex, so rex's pictures count as theirs on this screen and max's
		// do not.
		Activity main = signIn(true);
		// Pictures are posted oldest first, so Max's picture lands in row 1 and rex's "first walk"
		// in row 2; bob's like goes to rex's picture.
		long mine = picture(rex, "first walk");
		server.addLike(mine, bob);
		picture(max, "Max at home");
		ListView lv = feed(main, 2);

		// Row 1 is Max's picture, which the user does not own: sharing and deleting are hidden and
		// the caption is read-only.
		Activity big = openPicture(main, lv, 1);
		assertEquals("Max at home", text(big, R.id.pig_picture_comment_edit_text));
		assertEquals(View.GONE, big.findViewById(R.id.big_picture_share).getVisibility());
		assertEquals(View.GONE, big.findViewById(R.id.big_picture_trash_btn).getVisibility());
		assertFalse(big.findViewById(R.id.pig_picture_comment_edit_text).isEnabled());

		((HackyViewPager) big.findViewById(R.id.viewPager)).setCurrentItem(1);
		// Pager page 1 holds the next, older picture, rex's, so the caption, like count and owner
		// controls all change to match it.
		assertEquals("first walk", text(big, R.id.pig_picture_comment_edit_text));
		assertEquals("1 like", text(big, R.id.big_picture_likes));
		assertEquals(View.VISIBLE, big.findViewById(R.id.big_picture_trash_btn).getVisibility());
		big.findViewById(R.id.big_picture_share).performClick();
		// Share starts a chooser, and the send intent itself is carried inside it as EXTRA_INTENT.
		Intent send = shadowOf(big).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The shared link is built from the server's port and the picture's id, so it points at
		// the picture currently shown.
		assertEquals("Look at Rex shared by a friend: http://127.0.0.1:" + server.getPort() + "/woof-client-bucket/GalleryImage/seed" + mine + ".jpg",
				send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void theShownPictureStaysWhenTheScreenIsRecreatedAsOnRotation() throws Exception {
		Activity main = signIn(true);
		picture(rex, "first walk");
		picture(max, "Max at home");
		// Tapping the image in row 1 opens the full-screen screen on Max's picture.
		row(feed(main, 2), 1).findViewById(R.id.item_image).performClick();
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		// The screen is built by hand from the started intent, which lets the test recreate it.
		ActivityController<BigPictureActivity> big = Robolectric.buildActivity(BigPictureActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		((HackyViewPager) big.get().findViewById(R.id.viewPager)).setCurrentItem(1);
		// recreate() destroys the activity and builds it again from saved state, as happens on
		// rotation; the pager must come back on page 1.
		big.recreate();
		assertEquals("first walk", text(big.get(), R.id.pig_picture_comment_edit_text));
		HackyViewPager pager = (HackyViewPager) big.get().findViewById(R.id.viewPager);
		assertEquals(1, pager.getCurrentItem());
		// The image must load again after recreation, since the recreated view starts without a
		// drawable.
		waitFor(() -> ((ImageView) pager.findViewById(R.id.big_picture_image)).getDrawable() != null);
	}

	@Test
	public void theOwnerEditsACaptionThenDeletesThePicture() throws Exception {
		Activity main = signIn(true);
		// Both pictures belong to rex, so the user owns both; row 1 is "at the park" and row 2 is
		// "sleepy".
		long first = picture(rex, "sleepy");
		long second = picture(rex, "at the park");
		ListView lv = feed(main, 2);

		Activity big = openPicture(main, lv, 1);
		((EditText) big.findViewById(R.id.pig_picture_comment_edit_text)).setText("at the big park");
		// Done saves the caption and closes the screen, and the feed row shows the new text
		// without being fetched again.
		big.findViewById(R.id.pig_picture_comment_done_btn).performClick();
		waitFor(big::isFinishing);
		// The title is sent form-encoded, so each space goes over the wire as "+".
		assertEquals(1, count("POST /dogs/" + rex + "/gallery/" + second + " title=at+the+big+park"));
		assertEquals("at the big park", text(row(lv, 1), R.id.item_text));

		Activity other = openPicture(main, lv, 2);
		// Delete asks for confirmation first, and only the pop-up's yes button sends the DELETE.
		other.findViewById(R.id.big_picture_trash_btn).performClick();
		popUp(other).findViewById(R.id.yes_button).performClick();
		waitFor(other::isFinishing);
		assertEquals(1, count("DELETE /dogs/" + rex + "/gallery/" + first));
		backToMain();
		// After the deletion the list holds 2 rows: the non-picture row plus the one remaining
		// picture.
		assertEquals(2, lv.getCount());
		assertTrue(row(lv, 1) != null && text(row(lv, 1), R.id.item_text).equals("at the big park"));

		Activity again = openPicture(main, lv, 1);
		((EditText) again.findViewById(R.id.pig_picture_comment_edit_text)).setText("");
		// An empty caption is still sent, and the server stores an empty title rather than keeping
		// the old one.
		again.findViewById(R.id.pig_picture_comment_done_btn).performClick();
		waitFor(again::isFinishing);
		assertEquals("", new JSONObject(serverCall(ann, "GET", "dogs/" + rex + "/gallery/" + second, null)).getString("title"));
		// A row with an empty caption keeps its text view INVISIBLE rather than GONE.
		assertEquals(View.INVISIBLE, row(lv, 1).findViewById(R.id.item_text).getVisibility());
		assertEquals("", text(openPicture(main, lv, 1), R.id.pig_picture_comment_edit_text));
	}

	@Test
	public void aLikeTheServerRefusesIsUndoneWithAToast() throws Exception {
		Activity main = signIn(true);
		picture(max, "Max");
		Activity big = openPicture(main, feed(main, 1), 1);
		// From here on, requests go to port 1 on the local host, so the like request fails.
		FlavourBaseAbstractServerControllerConnector.serverUrl = "http://127.0.0.1:1/";
		big.findViewById(R.id.big_picture_like_btn).performClick();
		// The like shows at once, before any answer comes back.
		assertEquals("1 like", text(big, R.id.big_picture_likes));
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("Something went wrong, please try again", ShadowToast.getTextOfLatestToast());
		// After the failure the toast appears and the count goes back to 0.
		assertEquals("0 likes", text(big, R.id.big_picture_likes));
	}

	@Test
	public void aSecondLikeBeforeTheAnswerUndoesTheFirst() throws Exception {
		Activity main = signIn(true);
		picture(max, "Max");
		Activity big = openPicture(main, feed(main, 1), 1);
		// The server holds back its answers while the test holds this lock, so both taps are made
		// before either answer arrives.
		synchronized (serverStore()) { // no answer before both taps
			big.findViewById(R.id.big_picture_like_btn).performClick();
			big.findViewById(R.id.big_picture_like_btn).performClick();
			// Waiting for both requests without running the main looper keeps the answers'
			// callbacks from running while the lock is held.
			waitOffLooper(() -> server.requests().stream().filter(r -> r.endsWith("/likes ")).count() == 2);
		}
		// A like followed by an unlike leaves the count at 0 once both answers have come back.
		assertEquals("0 likes", text(big, R.id.big_picture_likes));
	}
}

/*
 * Drives the picture feed's like and comment flows through the UI and checks both the rows on
 * screen and the requests the server recorded. Each test signs in and posts a picture before
 * opening the feed, so the feed always holds that one picture. Like toggles from the feed row and
 * from the full-size picture all post to one likes path, so counting those requests counts
 * toggles. The comment tests open the comment popup from a row, post or delete comments in it, and
 * then wait until the popup's list agrees with the server.
 */
package com.dortarex.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dortarex.R;

import org.junit.Test;

public class LikeCommentTest extends FeedCase {

	@Test
	public void aDoubleTapLikesAPictureAndTheHeartUnlikesIt() throws Exception {
		Activity main = signIn(true);
		// The picture starts with one like by another user, so the feed row's count reads "1 like"
		// before the current user acts.
		long pic = picture(max, "Max");
		server.addLike(pic, bob);
		ListView lv = feed(main, 1);
		View row = row(lv, 1);
		assertEquals("1 like", text(row, R.id.item_likes_count));

		// Two clicks on the image in a row form the double tap that likes the picture.
		row.findViewById(R.id.item_image).performClick();
		row.findViewById(R.id.item_image).performClick();
		// Moving the clock 900 ms past the taps gives any single-tap handling time to run, so the
		// null check below shows that the double tap opened no screen.
		idle(900);
		// Liking and unliking both post to this path, so each toggle adds one request and the
		// counts below run 1, 2, 3.
		String likes = "POST /dogs/" + max + "/gallery/" + pic + "/likes";
		waitFor(() -> item(lv, 1).isLikedByCurrentUser());
		assertEquals(1, count(likes));
		assertEquals("2 likes", text(row, R.id.item_likes_count));
		assertNull(shadowOf(main).peekNextStartedActivity());

		// The heart button toggles the like off again, which is the second request to the same
		// path.
		row.findViewById(R.id.like_button).performClick();
		waitFor(() -> !item(lv, 1).isLikedByCurrentUser());
		assertEquals(2, count(likes));
		assertEquals("1 like", text(row, R.id.item_likes_count));

		// The full-size picture's like button is the third toggle, so it likes the picture again
		// and shows the count of 2.
		Activity big = openPicture(main, lv, 1);
		big.findViewById(R.id.big_picture_like_btn).performClick();
		waitFor(() -> count(likes) == 3);
		assertEquals("2 likes", text(big, R.id.big_picture_likes));
	}

	@Test
	public void commentsOnAPictureAndSeesWhoLikedIt() throws Exception {
		Activity main = signIn(true);
		long pic = picture(rex, "Rex");
		server.addLike(pic, bob);
		ListView lv = feed(main, 1);
		row(lv, 1).findViewById(R.id.item_comments_count).performClick();
		Activity pop = popUp(next(main));
		// The title is plural at zero and singular at one ("1 Comment" below).
		assertEquals("0 Comments", text(pop, R.id.comment_pop_up_title));
		assertEquals("Bob likes this", text(pop, R.id.comment_pop_up_likes));

		// This press comes while the text field is empty, and the request count of 1 below shows
		// that it posted nothing.
		pop.findViewById(R.id.btn_post_comment).performClick();
		((TextView) pop.findViewById(R.id.comment_pop_up_comment_edit_text)).setText("good boy");
		pop.findViewById(R.id.btn_post_comment).performClick();
		ListView comments = (ListView) pop.findViewById(R.id.comment_pop_up_list_view);
		waitFor(() -> comments.getCount() == 1);
		assertEquals(1, count("POST /dogs/" + rex + "/gallery/" + pic + "/comments"));
		// The body is form-encoded, so the space in the text is sent as '+'.
		assertEquals("POST /dogs/" + rex + "/gallery/" + pic + "/comments text=good+boy", server.requests().stream().filter(r -> r.contains("/comments text")).findFirst().get());
		assertEquals("1 Comment", text(pop, R.id.comment_pop_up_title));
		// Each comment row shows the author's first name and the text, joined by ": ".
		assertEquals("Ann: good boy", text(row(comments, 0), R.id.comment_adapter_name));

		((TextView) pop.findViewById(R.id.comment_pop_up_comment_edit_text)).setText("sit");
		pop.findViewById(R.id.btn_post_comment).performClick();
		waitOffLooper(() -> item(lv, 1).getComments().size() >= 2); // the request thread adds it
		comments.layout(0, 0, 480, 4500); // a layout pass before the new adapter is set sees the shown list unchanged
		waitFor(() -> comments.getCount() == 2);
		assertEquals("2 Comments", text(pop, R.id.comment_pop_up_title));
		assertEquals("Ann: sit", text(row(comments, 1), R.id.comment_adapter_name));

		// Tapping the likes line switches the same popup to the likers' list, so the title now
		// counts likes and rows show full names.
		pop.findViewById(R.id.comment_pop_up_likes).performClick();
		assertEquals("1 Like", text(pop, R.id.comment_pop_up_title));
		assertEquals("Bob Stone", text(row(comments, 0), R.id.like_adapter_name));
	}

	@Test
	public void deletesOnlyItsOwnComment() throws Exception {
		Activity main = signIn(true);
		long pic = picture(rex, "Rex");
		// The other user's comment is added first, so it is row 0 and the user's own comment is
		// row 1.
		server.addComment(pic, bob, "woof");
		long mine = server.addComment(pic, ann, "thanks");
		ListView lv = feed(main, 1);
		row(lv, 1).findViewById(R.id.comment_button).performClick();
		Activity pop = popUp(next(main));
		ListView comments = (ListView) pop.findViewById(R.id.comment_pop_up_list_view);
		assertEquals(2, comments.getCount());

		// A long press on someone else's comment is not handled, so it returns false and starts no
		// screen.
		assertFalse(row(comments, 0).findViewById(R.id.comment_text_layout).performLongClick());
		assertNull(shadowOf(pop).peekNextStartedActivity());
		// Only the user's own comment opens the confirmation popup, and its yes button sends a
		// DELETE for that comment's id.
		row(comments, 1).findViewById(R.id.comment_text_layout).performLongClick();
		popUp(pop).findViewById(R.id.yes_button).performClick();
		waitFor(() -> comments.getCount() == 1);
		assertEquals(1, count("DELETE /comments/" + mine));
		assertEquals("Bob: woof", text(row(comments, 0), R.id.comment_adapter_name));
	}
}

package com.dortarex.feed;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dortarex.R;
import com.dortarex.ui.fragments.FeedFragment;

import java.time.Duration;

import org.junit.Test;

public class ScratchJ9fTest extends FeedCase {
	@Test
	public void likes() throws Exception {
		Activity main = signIn();
		long bob = server.addUser("bob@x.org", "s", "Bob", "B");
		long max = server.addDog(bob, "Max", 2, true);
		long p1 = server.addPicture(max, "max pic");
		Thread.sleep(2);
		long p2 = server.addPicture(rex, "rex pic");
		server.addLike(p2, bob);
		tab(main, R.id.navigation_bar_feed_button, FeedFragment.class);
		ListView lv = list(main, R.id.feed_list_view);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 3);
		View r = row(lv, 2);
		System.out.println("LIKES " + ((TextView) r.findViewById(R.id.item_likes_count)).getText());
		r.findViewById(R.id.item_image).performClick();
		r.findViewById(R.id.item_image).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
		waitFor(() -> server.requests().toString().contains("POST /dogs/" + max + "/gallery/" + p1 + "/likes"));
		System.out.println("LIKES2 " + ((TextView) r.findViewById(R.id.item_likes_count)).getText() + " started " + shadowOf(main).peekNextStartedActivity());
		r.findViewById(R.id.like_button).performClick();
		waitFor(() -> server.requests().stream().filter(x -> x.contains("/likes ")).count() == 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
		System.out.println("LIKES3 " + ((TextView) r.findViewById(R.id.item_likes_count)).getText());
		View own = row(lv, 1);
		own.findViewById(R.id.item_comments_count).performClick();
		Activity big = next(main);
		Activity pop = next(big);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		TextView likes = (TextView) pop.findViewById(R.id.comment_pop_up_likes);
		System.out.println("POP " + likes.getText() + " " + ((TextView) pop.findViewById(R.id.comment_pop_up_title)).getText());
		likes.performClick();
		ListView cl = (ListView) pop.findViewById(R.id.comment_pop_up_list_view);
		System.out.println("LIKERS " + cl.getAdapter().getCount() + " " + ((TextView) row(cl, 0).findViewById(R.id.like_adapter_name)).getText() + " " + ((TextView) pop.findViewById(R.id.comment_pop_up_title)).getText());
		System.out.println(server.requests());
	}
}

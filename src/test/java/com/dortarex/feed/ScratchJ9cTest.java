package com.dortarex.feed;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dortarex.R;
import com.dortarex.ui.fragments.FeedFragment;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ScratchJ9cTest extends FeedCase {
	@Test
	public void big() throws Exception {
		Activity main = signIn();
		long bob = server.addUser("bob@x.org", "s", "Bob", "B");
		long max = server.addDog(bob, "Max", 2, true);
		server.addPicture(max, "max pic");
		Thread.sleep(2);
		server.addPicture(rex, "rex pic");
		tab(main, R.id.navigation_bar_feed_button, FeedFragment.class);
		ListView lv = list(main, R.id.feed_list_view);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 3);
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 4000);
		System.out.println("CHILDREN " + lv.getChildCount());
		View row = lv.getChildAt(2);
		row.findViewById(R.id.item_image).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		Activity big = next(main);
		System.out.println("BIG " + big + " " + ((TextView) big.findViewById(R.id.big_picture_likes)).getText() + " / " + ((TextView) big.findViewById(R.id.big_picture_comments)).getText());
		System.out.println("trash vis " + big.findViewById(R.id.big_picture_trash_btn).getVisibility() + " share " + big.findViewById(R.id.big_picture_share).getVisibility());
		big.findViewById(R.id.big_picture_like_btn).performClick();
		waitFor(() -> server.requests().toString().contains("/likes "));
		System.out.println("LIKES " + ((TextView) big.findViewById(R.id.big_picture_likes)).getText());
		big.findViewById(R.id.big_picture_comments_btn).performClick();
		Activity pop = next(big);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		System.out.println("POP " + pop + " title " + ((TextView) pop.findViewById(R.id.comment_pop_up_title)).getText() + " likes " + ((TextView) pop.findViewById(R.id.comment_pop_up_likes)).getText());
		pop.findViewById(R.id.btn_post_comment).performClick();
		((TextView) pop.findViewById(R.id.comment_pop_up_comment_edit_text)).setText("nice dog");
		pop.findViewById(R.id.btn_post_comment).performClick();
		ListView cl = (ListView) pop.findViewById(R.id.comment_pop_up_list_view);
		waitFor(() -> cl.getAdapter() != null && cl.getAdapter().getCount() == 1);
		System.out.println("POP2 title " + ((TextView) pop.findViewById(R.id.comment_pop_up_title)).getText());
		cl.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		cl.layout(0, 0, 480, 800);
		System.out.println("ROW " + ((TextView) cl.getChildAt(0).findViewById(R.id.comment_adapter_name)).getText());
		cl.getChildAt(0).findViewById(R.id.comment_text_layout).performLongClick();
		Activity yesNo = next(pop);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		yesNo.findViewById(R.id.yes_button).performClick();
		waitFor(() -> server.requests().toString().contains("DELETE /comments/"));
		waitFor(() -> cl.getAdapter().getCount() == 0);
		pop.findViewById(R.id.comment_pop_up_likes).performClick();
		System.out.println("LIKERS " + cl.getAdapter().getCount() + " " + ((TextView) pop.findViewById(R.id.comment_pop_up_title)).getText());
		System.out.println(server.requests());
	}
}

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

public class ScratchJ9dTest extends FeedCase {
	@Test
	public void own() throws Exception {
		Activity main = signIn();
		server.addPicture(rex, "first");
		Thread.sleep(2);
		server.addPicture(rex, "second");
		tab(main, R.id.navigation_bar_feed_button, FeedFragment.class);
		ListView lv = list(main, R.id.feed_list_view);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 3);
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 4000);
		row(lv, 1).findViewById(R.id.item_image).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		Activity big = next(main);
		big.findViewById(R.id.big_picture_share).performClick();
		Intent chooser = shadowOf(big).getNextStartedActivity();
		System.out.println("SHARE " + chooser + " " + ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
		EditText caption = (EditText) big.findViewById(R.id.pig_picture_comment_edit_text);
		System.out.println("CAPTION " + caption.getText() + " done vis " + big.findViewById(R.id.pig_picture_comment_done_btn).getVisibility());
		caption.setText("my best friend");
		big.findViewById(R.id.pig_picture_comment_done_btn).performClick();
		waitFor(() -> big.isFinishing());
		System.out.println(server.requests().get(server.requests().size() - 1));
		row(lv, 2).findViewById(R.id.item_image).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		Activity big2 = next(main);
		big2.findViewById(R.id.big_picture_trash_btn).performClick();
		Activity yesNo = next(big2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		yesNo.findViewById(R.id.yes_button).performClick();
		waitFor(() -> big2.isFinishing());
		System.out.println(server.requests());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		System.out.println("FEED " + lv.getAdapter().getCount());
	}
}

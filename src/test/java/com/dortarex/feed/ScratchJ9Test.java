package com.dortarex.feed;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.dortarex.R;

import org.junit.Test;

public class ScratchJ9Test extends FeedCase {
	@Test
	public void feed() throws Exception {
		Activity main = signIn();
		long bob = server.addUser("bob@x.org", "s", "Bob", "B");
		long max = server.addDog(bob, "Max", 2, true);
		for (int i = 0; i < 25; i++) { server.addPicture(i % 2 == 0 ? max : rex, "pic" + i); Thread.sleep(2); }
		tab(main, R.id.navigation_bar_feed_button, com.dortarex.ui.fragments.FeedFragment.class);
		ListView lv = list(main, R.id.feed_list_view);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 1);
		System.out.println("COUNT " + lv.getAdapter().getCount() + " " + lv.getChildCount());
		lv.setSelection(20);
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 800);
		System.out.println("CHILDREN " + lv.getChildCount() + " last " + lv.getLastVisiblePosition());
		waitFor(() -> lv.getAdapter().getCount() > 21);
		System.out.println("COUNT2 " + lv.getAdapter().getCount());
		main.findViewById(R.id.screen_title_layout).performClick();
		waitFor(() -> server.requests().toString().contains("dog_id=" + rex + ", GET /search"));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		System.out.println("COUNT3 " + lv.getAdapter().getCount()+ " " + ((android.widget.TextView) main.findViewById(R.id.screen_title)).getText());
		System.out.println(server.requests());
	}
}

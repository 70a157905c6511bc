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
import com.dortarex.ui.fragments.ExploreFragment;

import java.time.Duration;

import org.junit.Test;

public class ScratchJ9eTest extends FeedCase {
	@Test
	public void explore() throws Exception {
		Activity main = signIn();
		long bob = server.addUser("bob@x.org", "s", "Bob", "B");
		long max = server.addDog(bob, "Max", 2, true);
		server.addPicture(max, "max pic");
		Thread.sleep(2);
		server.addPicture(rex, "rex pic");
		tab(main, R.id.navigation_bar_dog_walker_button, ExploreFragment.class);
		main.findViewById(R.id.tipsLayout).performClick();
		Activity tips = next(main);
		ListView lv = list(tips, R.id.feed_list_view);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
		System.out.println("TIPS " + lv.getAdapter().getCount() + " " + tips.findViewById(R.id.empty_place_holder).getVisibility());
		View r = row(lv, 0);
		System.out.println("ROW " + ((TextView) r.findViewById(R.id.text_header)).getText() + " new " + r.findViewById(R.id.new_marker).getVisibility());
		r.performClick();
		Activity tip = next(tips);
		waitFor(() -> server.requests().toString().contains("POST /users/" + ann + "/recommendations/"));
		ListView cl = list(tip, R.id.single_recommend_list_view);
		waitFor(() -> cl.getAdapter() != null && cl.getAdapter().getCount() == 1);
		View header = row(cl, 0);
		System.out.println("TIP " + ((TextView) header.findViewById(R.id.single_text_header)).getText() + " / " + ((TextView) header.findViewById(R.id.single_text_body)).getText());
		((EditText) header.findViewById(R.id.comment_edit_text)).setText("thanks");
		header.findViewById(R.id.send_comment).performClick();
		waitFor(() -> cl.getCount() == 2);
		View c = row(cl, 1);
		System.out.println("CL " + cl.getChildCount() + " first " + cl.getFirstVisiblePosition() + " h0 " + cl.getChildAt(0).getHeight() + " count " + cl.getCount() + " " + cl.getAdapter().getCount());
		System.out.println("COMMENT " + ((TextView) c.findViewById(R.id.comment_adapter_name)).getText());
		c.findViewById(R.id.comment_text_layout).performLongClick();
		Activity yesNo = next(tip);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		yesNo.findViewById(R.id.yes_button).performClick();
		waitFor(() -> cl.getCount() == 1);
		row(cl, 0).findViewById(R.id.recommend_share).performClick();
		waitFor(() -> shadowOf(tip).peekNextStartedActivity() != null);
		Intent chooser = shadowOf(tip).getNextStartedActivity();
		System.out.println("SHARE " + ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
		tip.finish(); tips.finish();
		main.findViewById(R.id.bestPicLayout).performClick();
		Activity best = next(main);
		ListView bl = list(best, R.id.feed_list_view);
		waitFor(() -> bl.getAdapter() != null);
		System.out.println("BEST " + bl.getAdapter().getCount());
		main.findViewById(R.id.breedLayout).performClick();
		Activity breeds = next(main);
		System.out.println("BREEDS " + breeds);
		System.out.println(server.requests());
	}
}

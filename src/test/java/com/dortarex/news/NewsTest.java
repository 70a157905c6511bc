/*
 * Signs a user in, opens the News tab and checks its notification list against the test server.
 * One test has another user poke and like first, then expects the list to mark everything seen and
 * each row to start its own screen. The other registers a new account and expects the admin
 * announcement to pop up once, and again from its row.
 */
package com.dortarex.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.dortarex.R;
import com.dortarex.fw.managers.UserManager;
import com.dortarex.fw.models.Notification;
import com.dortarex.fw.serverapi.login.Login;
import com.dortarex.ui.dialog.ActivityDialog;

import org.json.JSONObject;
import org.junit.Test;

/** The News tab's notifications and the admin announcements. */
public class NewsTest extends NewsCase {

	/**
	 * news() returns once the fragment is resumed, which can be before its list has loaded.
	 */
	private View notifications() throws Exception {
		View list = news().getView().findViewById(R.id.notifications_list_view);
		waitFor(() -> count(list) > 0);
		return list;
	}

	private String startedScreen() throws Exception {
		// peek leaves the Intent in place, so the wait can look repeatedly. The get afterwards
		// consumes it, so the next call sees the next screen started.
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		return shadowOf(main).getNextStartedActivity().getComponent().getShortClassName();
	}

	@Test
	public void notificationsAreMarkedSeenAndEachOpensItsTarget() throws Exception {
		long ann = signedInUser("ann@dogs.test", "Ann");
		long rex = server.addDog(ann, "Rex", 1, true);
		long bob = server.addUser("bob@dogs.test", "pw", "Bob", "Walker");
		long max = server.addDog(bob, "Max", 2, true);
		long picture = server.addPicture(rex, "Rex asleep");
		// These two calls give ann two notifications. The like, made last, is expected at position
		// 0, and the poke from bob, carrying his dog Max, at position 1.
		serverCall(bob, "GET", "dogs/" + rex + "/poke", null);
		serverCall(bob, "POST", "dogs/" + rex + "/gallery/" + picture + "/likes", "");
		startMain();
		View list = notifications();
		// The trailing space matches a logged request with an empty body. After this request the
		// unseen count is expected to read 0.
		waitFor(() -> server.requests().contains("POST /users/" + ann + "/notifications "));
		assertEquals(0, new JSONObject(serverCall(ann, "GET", "users/" + ann + "/notifications/count", null)).getInt("count"));
		Notification like = (Notification) ((ListView) list).getAdapter().getItem(0);
		assertEquals("Bob Walker liked Rex's picture", like.getText());

		row(list, 0).performClick();
		assertEquals(".ui.activities.BigPictureActivity", startedScreen());
		assertTrue(server.requests().contains("GET /dogs/" + rex + "/gallery/" + picture + " "));
		row(list, 1).performClick();
		assertEquals(".ui.activities.ProfileActivity", startedScreen());
		assertEquals("Max", ((Notification) ((ListView) list).getAdapter().getItem(1)).getDog().getName());
		waitFor(() -> like.isRead() && !serverCall(ann, "GET", "users/" + ann + "/notifications", null).contains("\"is_read\":false"));
	}

	@Test
	public void anAdminAnnouncementShowsOnceAndAgainFromItsRow() throws Exception {
		JSONObject signUp = new JSONObject(serverCall(0, "POST", "login",
				"auth_type=1&username=ann@dogs.test&password=secret&is_registration=true&first_name=Ann&last_name=Tester"));
		UserManager.getInstance().setInAppToken(signUp.getString("in_app_token"));
		UserManager.getInstance().setLoginType(Login.EMAIL);
		startMain();
		View list = notifications();
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		ActivityDialog popup = next(main);
		WebView page = (WebView) popup.findViewById(R.id.pop_up_web_view);
		// The popup's page arrives as base64 data, so it is decoded before its start is compared.
		assertTrue(new String(Base64.decode(shadowOf(page).getLastLoadData().data, Base64.DEFAULT), "UTF-8").startsWith("<h2>Welcome!</h2>"));
		assertTrue(serverCall(signUp.getLong("id"), "GET", "users/" + signUp.getLong("id") + "/notifications", null).contains("\"is_read\":true"));

		main.findViewById(R.id.navigation_bar_feed_button).performClick();
		list = notifications();
		// The announcement was read when first shown, so coming back to News must not start the
		// popup again; only tapping its row does.
		assertNull(shadowOf(main).getNextStartedActivity());
		row(list, 0).performClick();
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		popup = next(main);
		assertTrue(new String(Base64.decode(shadowOf((WebView) popup.findViewById(R.id.pop_up_web_view)).getLastLoadData().data, Base64.DEFAULT), "UTF-8").contains("Walk, share"));
	}
}

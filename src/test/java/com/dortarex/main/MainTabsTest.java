/*
 * Signs in as the splash does, opens MainActivity and checks that every bottom-bar tab shows what
 * the server holds, along with the unread badge. serverData fills the server before each test, and
 * startMain runs the real sign-in hand-off into MainActivity. tab() clicks a bar button and waits
 * until FragmentLoader reports a new, resumed fragment, since the screens load asynchronously.
 * After each test closeMain takes the activity through pause, stop and destroy.
 */
package com.dortarex.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dortarex.R;
import com.dortarex.WoofTestCase;
import com.dortarex.common.utils.AfterLoginPerformer;
import com.dortarex.flavor_base.fw.serverapi.abs.FlavourBaseAbstractServerControllerConnector;
import com.dortarex.fw.managers.LocManager;
import com.dortarex.fw.models.GalleryImage;
import com.dortarex.fw.models.Notification;
import com.dortarex.fw.models.Park;
import com.dortarex.fw.models.Dog;
import com.dortarex.ui.activities.ConnectToDogActivity;
import com.dortarex.ui.activities.FilteredFeedActivity;
import com.dortarex.ui.activities.MainActivity;
import com.dortarex.ui.fragments.ExploreFragment;
import com.dortarex.ui.fragments.FeedFragment;
import com.dortarex.ui.fragments.LiveMapFragment;
import com.dortarex.ui.fragments.NewsFragment;
import com.dortarex.ui.fragments.ProfileFragment;
import com.dortarex.ui.fragments.abs.BaseWoofFragment;
import com.dortarex.ui.fragments.abs.FragmentLoader;
import com.mapbox.mapboxsdk.overlay.Marker;
import com.mapbox.mapboxsdk.views.MapView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** MainActivity after sign-in: each bottom-bar tab shows what the server holds, and the unread badge. */
public class MainTabsTest extends WoofTestCase {

	/**
	 * The signed-in user's id, used in paths and request checks.
	 */
	private long ann;
	/**
	 * Non-null only once startMain has run, and closeMain relies on that to tear down just what
	 * was started.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity main;

	/** Ann owns Rex; Bob's Max has a picture, follows Rex and Bob pokes Rex (two notifications for Ann). */
	@Before
	public void serverData() throws Exception {
		// LocManager's fix is static, so it is set before sign-in to give every location request a
		// known position.
		LocManager.setLastLat(0);
		LocManager.setLastLon(0);
		ann = signedInUser("ann@dogs.test", "Ann");
		long rex = server.addDog(ann, "Rex", 1, true);
		long bob = server.addUser("bob@dogs.test", "pw", "Bob", "Walker");
		long max = server.addDog(bob, "Max", 2, true);
		// The second post comes later, so it is the newest picture and the feed lists it first.
		serverCall(ann, "POST", "dogs/" + rex + "/gallery", "title=Rex+asleep&image_path=" + picture("rex.png"));
		serverCall(bob, "POST", "dogs/" + max + "/gallery", "title=Max+at+the+lake&image_path=" + picture("max.png"));
		serverCall(bob, "POST", "dogs/" + max + "/followings", "dog_id=" + rex);
		// A poke is a GET, and with the following above it gives the signed-in user two
		// notifications.
		serverCall(bob, "GET", "dogs/" + rex + "/poke", null);
	}

	/** Stores a 1x1 PNG on the server, as an upload does, and returns its address. */
	private String picture(String name) throws Exception {
		// Uploads with a raw PUT to the server's base address, and the address returned is what
		// the gallery posts use as image_path.
		HttpURLConnection c = (HttpURLConnection) new URL(FlavourBaseAbstractServerControllerConnector.serverUrl + name).openConnection();
		c.setRequestMethod("PUT");
		c.setDoOutput(true);
		c.getOutputStream().write(Base64.getDecoder().decode(
				"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg=="));
		// Reading the response code sends the request, and anything but 200 means the picture was
		// not stored.
		assertEquals(200, c.getResponseCode());
		return FlavourBaseAbstractServerControllerConnector.serverUrl + name;
	}

	@After
	public void closeMain() {
		// Null when the test failed before startMain, or never called it.
		if (controller != null)
			controller.pause().stop().destroy();
	}

	/** Signs in through AfterLoginPerformer as the splash does and opens the MainActivity it starts. */
	private void startMain() throws Exception {
		// A bare Activity stands in for the splash, because continueAfterLogin only needs an
		// activity to start the next screen from.
		Activity splash = Robolectric.buildActivity(Activity.class).setup().get();
		new AfterLoginPerformer().continueAfterLogin(splash);
		Intent[] next = new Intent[1];
		// The one-element array lets the lambda keep the intent it polled, which would otherwise
		// need an effectively final local.
		waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
		controller = Robolectric.buildActivity(MainActivity.class, next[0]).setup();
		main = controller.get();
	}

	/** Taps a bottom-bar button and runs the app until the screen it loads has started. */
	private BaseWoofFragment tab(int button) throws Exception {
		BaseWoofFragment before = FragmentLoader.getCurrentFragment();
		main.findViewById(button).performClick();
		// Comparing with the fragment seen before the click makes the wait end only after the new
		// screen has replaced it and resumed.
		waitFor(() -> FragmentLoader.getCurrentFragment() != before && FragmentLoader.getCurrentFragment().isResumed());
		return FragmentLoader.getCurrentFragment();
	}

	private static List<Object> items(View list) {
		Adapter a = ((ListView) list).getAdapter();
		List<Object> res = new ArrayList<>();
		// Header rows are left out by reading the wrapped adapter, so the list holds only the data
		// items.
		if (a instanceof HeaderViewListAdapter)
			a = ((HeaderViewListAdapter) a).getWrappedAdapter();
		// A list without an adapter yet gives an empty list instead of failing.
		for (int i = 0; a != null && i < a.getCount(); i++)
			res.add(a.getItem(i));
		return res;
	}

	private String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void feedTabShowsThePicturesOnTheServer() throws Exception {
		startMain();
		BaseWoofFragment feed = tab(R.id.navigation_bar_feed_button);
		assertTrue(feed instanceof FeedFragment);
		View list = feed.getView().findViewById(R.id.feed_list_view);
		waitFor(() -> items(list).size() == 2);
		assertEquals("Max at the lake", ((GalleryImage) items(list).get(0)).getTitle());
		assertEquals("Rex asleep", ((GalleryImage) items(list).get(1)).getTitle());
		assertEquals(View.GONE, feed.getView().findViewById(R.id.empty_place_holder).getVisibility());
		// findViewById on the list returns the first row's image, which belongs to the newest
		// picture.
		ImageView image = (ImageView) list.findViewById(R.id.item_image);
		// The image is fetched from the server asynchronously, so the wait ends once a bitmap has
		// been set.
		waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
		assertEquals("Max at the lake", text(list, R.id.item_text));
	}

	@Test
	public void profileTabShowsMyDogWithItsGalleryAndFollowers() throws Exception {
		startMain();
		BaseWoofFragment profile = tab(R.id.navigation_bar_profile_button);
		assertTrue(profile instanceof ProfileFragment);
		// The title sits in the activity's window, outside the fragment, so it is looked up from
		// the decor view.
		assertEquals("Rex", text(main.getWindow().getDecorView(), R.id.screen_title));
		View list = profile.getView().findViewById(R.id.profile_list);
		// The profile list's first item is a whole list of the dog's pictures, and the follower
		// count begins with the one following added in serverData.
		waitFor(() -> items(list).size() == 1 && text(list, R.id.profile_followers_count).startsWith("1"));
		assertEquals("Rex asleep", ((List<GalleryImage>) items(list).get(0)).get(0).getTitle());
		waitFor(() -> text(list, R.id.profile_user_left_bottom_text).equals("Ann"));
	}

	@Test
	public void profileTabWithoutADogOpensConnectToDog() throws Exception {
		// Signing in again as a user without a dog replaces the earlier sign-in.
		signedInUser("cid@dogs.test", "Cid");
		startMain();
		BaseWoofFragment before = FragmentLoader.getCurrentFragment();
		main.findViewById(R.id.navigation_bar_profile_button).performClick();
		// The click starts ConnectToDogActivity at once instead of loading the profile fragment.
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(ConnectToDogActivity.class.getName(), next.getComponent().getClassName());
		Robolectric.buildActivity(ConnectToDogActivity.class, next).setup();
		// The current fragment is still the one from before the click.
		assertTrue(FragmentLoader.getCurrentFragment() == before);
	}

	@Test
	public void liveMapTabShowsDogsWalkingAndParksNearMe() throws Exception {
		long dan = server.addUser("dan@dogs.test", "pw", "Dan", "Runner");
		// This dog's walk is a few metres from the fix below, next to the first park, while the
		// other park is hundreds of kilometres away.
		long bim = server.addDog(dan, "Bim", 3, false);
		serverCall(dan, "POST", "dogs/" + bim + "/dog_walks", "lat=55.7512&lng=37.6184");
		server.addPark("Gorky Park", 55.7520, 37.6170);
		server.addPark("Far Park", 59.93, 30.31);
		startMain();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(55.7510);
		fix.setLongitude(37.6180);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		// Waits until LocManager has taken the simulated fix; the exact comparison works because
		// it reads back the same double that was set.
		waitFor(() -> LocManager.getInstance().getLastLat() == 55.751);
		// The parks of the last look-up are shown first, so a second visit shows the parks found here.
		List<String> names = new ArrayList<>();
		for (int visit = 0; visit < 2; visit++) {
			// Going to the feed first makes the next click on the live map tab load that screen
			// afresh.
			tab(R.id.navigation_bar_feed_button);
			BaseWoofFragment map = tab(R.id.navigation_bar_live_map_button);
			assertTrue(map instanceof LiveMapFragment);
			MapView mapView = (MapView) map.getView().findViewById(R.id.mapview);
			waitFor(() -> {
				names.clear();
				for (Marker m : mapView.getAllMarkers())
					names.add(m.getRelatedObject() instanceof Park ? ((Park) m.getRelatedObject()).getName()
							: m.getRelatedObject() instanceof Dog ? ((Dog) m.getRelatedObject()).getName() : "");
				// A visit ends once the walking dog is shown; the parks may still be the previous
				// look-up's.
				return names.contains("Bim");
			});
		}
		waitFor(() -> names.contains("Gorky Park"));
		// The signed-in user's own dog is on the map too, and the far park never is.
		assertTrue(names.contains("Rex") && !names.contains("Far Park"));
	}

	@Test
	public void newsTabListsMyNotifications() throws Exception {
		startMain();
		BaseWoofFragment news = tab(R.id.navigation_bar_4_ur_dog_button);
		assertTrue(news instanceof NewsFragment);
		View list = news.getView().findViewById(R.id.notifications_list_view);
		waitFor(() -> items(list).size() == 2);
		List<String> texts = new ArrayList<>();
		for (Object n : items(list))
			texts.add(((Notification) n).getText());
		assertTrue(texts.contains("Bob Walker poked Rex") && texts.contains("Max started following Rex"));
	}

	@Test
	public void exploreTabShowsItsTilesWhichOpenTheirScreens() throws Exception {
		startMain();
		BaseWoofFragment explore = tab(R.id.navigation_bar_dog_walker_button);
		assertTrue(explore instanceof ExploreFragment);
		assertEquals("Explore", text(main.getWindow().getDecorView(), R.id.screen_title));
		// Each tile must be actually shown, not just present in the layout.
		for (int tile : new int[] { R.id.userLayout, R.id.dogServiceLayout, R.id.tipsLayout, R.id.breedLayout, R.id.bestPicLayout })
			assertTrue(explore.getView().findViewById(tile).isShown());
		explore.getView().findViewById(R.id.tipsLayout).performClick();
		assertEquals(FilteredFeedActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void badgeShowsTheServersUnreadCountAndHidesAtZero() throws Exception {
		startMain();
		TextView badge = (TextView) main.findViewById(R.id.notification_count);
		waitFor(() -> badge.getVisibility() == View.VISIBLE);
		// The two notifications from serverData.
		assertEquals("2", badge.getText().toString());
		tab(R.id.navigation_bar_4_ur_dog_button);
		// Opening the News tab sends the mark-seen POST; the trailing space ends the path so only
		// that request matches.
		waitFor(() -> server.requests().contains("POST /users/" + ann + "/notifications "));
		// Back on the main screen the count is asked again (the News tab's own count requests race its mark-seen).
		controller.pause().resume();
		// At zero the badge is INVISIBLE, not GONE.
		waitFor(() -> badge.getVisibility() == View.INVISIBLE);
		// The server itself now reports no unread notifications.
		assertEquals("{\"count\":0}", serverCall(ann, "GET", "users/" + ann + "/notifications/count", null));
	}
}

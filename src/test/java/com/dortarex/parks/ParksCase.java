package com.dortarex.parks;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.dortarex.WoofTestCase;
import com.dortarex.common.utils.AfterLoginPerformer;
import com.dortarex.fw.managers.LocManager;
import com.dortarex.fw.models.Park;
import com.dortarex.ui.activities.MainActivity;
import com.dortarex.ui.fragments.LiveMapFragment;
import com.dortarex.ui.fragments.abs.FragmentLoader;
import com.mapbox.mapboxsdk.overlay.Marker;
import com.mapbox.mapboxsdk.views.MapView;

import java.time.Duration;

import org.robolectric.Robolectric;

/** Follows the screens the app opens, as Android would. */
abstract class ParksCase extends WoofTestCase {

	/** Builds the screen that the given one started last. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T next(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		return (T) Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
	}

	/** Opens the main screen as the app does after sign-in; its default page is the live map. */
	MainActivity mainScreen() throws Exception {
		Activity splash = Robolectric.buildActivity(Activity.class).setup().get();
		new AfterLoginPerformer().continueAfterLogin(splash);
		waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		return next(splash);
	}

	/** From the live map at the park's spot, taps the park's marker and opens the screen it starts. */
	<T extends Activity> T tapPark(long parkId, double lat, double lng) throws Exception {
		LocManager.setLastLat(lat); // where the device was last seen
		LocManager.setLastLon(lng);
		MainActivity main = mainScreen();
		waitFor(() -> FragmentLoader.getCurrentFragment() instanceof LiveMapFragment && FragmentLoader.getCurrentFragment().getView() != null);
		MapView map = (MapView) FragmentLoader.getCurrentFragment().getView().findViewById(com.dortarex.R.id.mapview);
		Marker[] park = new Marker[1];
		waitFor(() -> {
			for (Marker m : map.getAllMarkers())
				if (m.getRelatedObject() instanceof Park && ((Park) m.getRelatedObject()).getId() == parkId)
					park[0] = m;
			return park[0] != null;
		});
		map.tapMarker(park[0]);
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		return next(main);
	}

	static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}

/*
 * Base for the live-map tests: every test starts from the walk and location statics set back to
 * the values the app begins with. Each test then signs a user in as the splash screen would, opens
 * MainActivity on the live map and drives it with simulated GPS positions. It checks what the app
 * did through the server's request log. freshProcessState runs before each test and again after
 * closeMain has torn the screen down. walking() builds on annWithRex() and liveMap(), and popup()
 * and waitForTick() wait on the map's periodic refresh. Robolectric only records started services
 * and activities, so walkService() and next() run them by hand.
 */
package com.dortarex.map;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import com.dortarex.R;
import com.dortarex.WoofTestCase;
import com.dortarex.common.utils.AfterLoginPerformer;
import com.dortarex.fw.managers.LocManager;
import com.dortarex.fw.serverapi.emergency.EmergncyCallsGetAll;
import com.dortarex.fw.service.DogWalkService;
import com.dortarex.ui.activities.MainActivity;
import com.dortarex.ui.dialog.ActivityDialog;
import com.dortarex.ui.fragments.LiveMapFragment;
import com.dortarex.ui.fragments.abs.FragmentLoader;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/** The live map as the app opens it after sign-in, with location fixes given through the location manager. */
abstract class MapCase extends WoofTestCase {

	/**
	 * Set only by liveMap(); closeMain tears the screen down only when a test got that far.
	 */
	protected ActivityController<MainActivity> controller;
	protected MainActivity main;
	protected long ann, rex;

	/**
	 * Created on the first pending start and reused for later ones, so repeated starts reach one
	 * instance; stays null while the app has started no walk service.
	 */
	private ServiceController<DogWalkService> walkService;

	/** The process state the live map and walks keep in statics, as a new process has it; also left so for later tests. */
	@Before
	public void freshProcessState() throws Exception {
		newProcess();
		// These statics are private, so they are written by class and field name through
		// reflection; a renamed field makes every test fail here with NoSuchFieldException.
		setStatic("com.dortarex.ui.controlpartial.livemap.LiveMapPartial", "lastPopUpTimeStamp", null);
		// Robolectric runs all tests in one JVM, where statics keep their values, so the last
		// position and the listeners of the previous test are cleared here.
		LocManager.setLastLat(0);
		LocManager.setLastLon(0);
		setStatic("com.dortarex.fw.managers.LocManager", "locationUpdated", false);
		setStatic("com.dortarex.fw.managers.LocManager", "numberOfListeners", 0);
		com.soundcloud.android.crop.Crop.isInCrop = false;
		((java.util.Set<?>) getStatic("com.dortarex.fw.managers.LocManager", "coordinatesUpdateListeners")).clear();
		setStatic("com.dortarex.fw.service.DogWalkService", "isInit", true);
		// Drops runnables a previous test's service left in these statics, so no delayed post from
		// an earlier walk runs in this one.
		setStatic("com.dortarex.fw.service.DogWalkService", "shortPushRunnable", null);
		setStatic("com.dortarex.fw.service.DogWalkService", "longPushRunnable", null);
		((java.util.List<?>) getStatic("com.dortarex.fw.service.DogWalkService", "walkingDogsInService")).clear();
	}

	/**
	 * Runs freshProcessState again once the activity is destroyed, so later test classes that
	 * don't extend MapCase also start without this test's listeners and walking dogs.
	 */
	@After
	public void closeMain() throws Exception {
		// Null when a test ended before liveMap(); pause, stop and destroy follow the order
		// Android uses to close an activity.
		if (controller != null)
			controller.pause().stop().destroy();
		freshProcessState();
	}

	/** Runs the DogWalkService starts the app asked for, on one service instance as Android does. */
	protected DogWalkService walkService() {
		Intent i;
		// Drains the recorded starts in order, creating the service on the first intent and
		// delivering each one as onStartCommand with flags 0 and startId 1.
		while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if (walkService == null)
				walkService = Robolectric.buildService(DogWalkService.class, i).create();
			walkService.withIntent(i).startCommand(0, 1);
		}
		// Null tells the tests that no walk was started, as the no-location and co-owner tests
		// assert.
		return walkService == null ? null : walkService.get();
	}

	/** Builds the screen that the given one started last. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T next(Activity from) throws Exception {
		// Takes the intent off the queue, so a second call for the same start finds nothing; the
		// activity class is loaded by the component name and brought up with setup().
		Intent intent = shadowOf(from).getNextStartedActivity();
		return (T) Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
	}

	static void setStatic(String cls, String name, Object value) throws Exception {
		Field f = Class.forName(cls).getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	static Object getStatic(String cls, String name) throws Exception {
		Field f = Class.forName(cls).getDeclaredField(name);
		f.setAccessible(true);
		return f.get(null);
	}

	/** A GPS fix, as the device reports it. */
	static void fix(double lat, double lng) {
		// Both the wall-clock and elapsed-realtime stamps are set from the current clocks, and
		// those clocks move with idle(), so a later call carries a later time.
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
	}

	/**
	 * Does what SplashActivity does for a signed-in user (its intro animation never ends under Robolectric): fetches the
	 * emergency calls and signs in through AfterLoginPerformer; opens the main screen, whose default is the live map.
	 */
	protected LiveMapFragment liveMap() throws Exception {
		// A bare Activity gives both calls a context, and its started intent is read below to open
		// the main screen.
		Activity splash = Robolectric.buildActivity(Activity.class).setup().get();
		new EmergncyCallsGetAll(splash).get();
		new AfterLoginPerformer().continueAfterLogin(splash);
		Intent[] next = new Intent[1];
		// The one-element array lets the lambda keep the intent it found; the main screen is
		// started only after sign-in completes, hence the wait.
		waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
		controller = Robolectric.buildActivity(MainActivity.class, next[0]).setup();
		main = controller.get();
		// FragmentLoader holds the current fragment statically; waiting for its view too means
		// callers can use findViewById on the result at once.
		waitFor(() -> FragmentLoader.getCurrentFragment() instanceof LiveMapFragment && FragmentLoader.getCurrentFragment().getView() != null);
		return (LiveMapFragment) FragmentLoader.getCurrentFragment();
	}

	protected void annWithRex() {
		ann = signedInUser("ann@dogs.test", "Ann");
		rex = server.addDog(ann, "Rex", 1, true);
	}

	/** Ann opens the live map, gets a fix and starts a walk with Rex; returns the map's view. */
	protected View walking() throws Exception {
		annWithRex();
		View v = liveMap().getView();
		fix(55.7510, 37.6180);
		// The location post shows the app has taken the position; pressing start before it only
		// toasts that there is no location.
		waitFor(() -> requested("POST /users/me/location .*"));
		v.findViewById(R.id.btn_map_start_walk).performClick();
		waitFor(() -> v.findViewById(R.id.bottom_live_map_walk_bar).getVisibility() == View.VISIBLE);
		return v;
	}

	protected boolean requested(String regex) {
		// String.matches anchors both ends, so the pattern must cover the whole logged entry:
		// method, path, a space and the body.
		return server.requests().stream().anyMatch(r -> r.matches(regex));
	}

	/** The popup the main screen shows next (within a refresh of the live map). */
	protected ActivityDialog popup() throws Exception {
		// The popup may open only on a later refresh, hence waitForTick; peek leaves the intent on
		// the queue for next() to take.
		waitForTick(() -> shadowOf(main).peekNextStartedActivity() != null);
		ActivityDialog d = next(main);
		// Runs the dialog's pending main-looper work before its views are used.
		idle(1000);
		return d;
	}

	/**
	 * Waits long enough for the live map's next two refreshes, which run every 10 s of real time: a park fetched at
	 * one refresh shows at the next, since the nearby parks are answered from the list stored before.
	 */
	protected void waitForTick(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		// Waits up to three times; an AssertionError from the first two timeouts is swallowed and
		// the third one is rethrown.
		for (int tries = 1;; tries++) {
			try {
				waitFor(condition);
				return;
			} catch (AssertionError e) {
				if (tries == 3)
					throw e;
			}
		}
	}

	static void idle(long millis) {
		// Advances the main looper's clock by the span, running every task due in it, delayed
		// posts included.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}

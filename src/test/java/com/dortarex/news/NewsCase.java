/*
 * Starts the main screen the way the sign-in path does and gives the news and settings tests
 * helpers to drive it. startMain takes the Intent that AfterLoginPerformer starts from a bare
 * activity and builds MainActivity from it into the shared fields. closeMain tears that activity
 * down after each test and before startMainAs switches user.
 */
package com.dortarex.news;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dortarex.R;
import com.dortarex.WoofTestCase;
import com.dortarex.common.utils.AfterLoginPerformer;
import com.dortarex.fw.managers.UserManager;
import com.dortarex.fw.serverapi.login.Login;
import com.dortarex.ui.activities.MainActivity;
import com.dortarex.ui.fragments.abs.BaseWoofFragment;
import com.dortarex.ui.fragments.abs.FragmentLoader;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The main screen as the app opens it after sign-in, its News tab, and the screens they start. */
abstract class NewsCase extends WoofTestCase {

	protected ActivityController<MainActivity> controller;
	protected MainActivity main;

	@After
	public void closeMain() {
		// closeMain also runs from startMainAs, so it must allow a test that never started the
		// main screen.
		if (controller != null)
			controller.pause().stop().destroy();
		controller = null;
	}

	/** Signs in through AfterLoginPerformer as the splash does and opens the MainActivity it starts. */
	protected MainActivity startMain() throws Exception {
		Activity splash = Robolectric.buildActivity(Activity.class).setup().get();
		new AfterLoginPerformer().continueAfterLogin(splash);
		Intent[] next = new Intent[1];
		// The one-element array carries the Intent out of the lambda. getNextStartedActivity
		// consumes the Intent, so it is kept here rather than asked for again.
		waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
		controller = Robolectric.buildActivity(MainActivity.class, next[0]).setup();
		return main = controller.get();
	}

	/** The app as it runs on another user's phone, signed in as that user. */
	protected MainActivity startMainAs(long userId) throws Exception {
		closeMain();
		newProcess();
		UserManager.getInstance().setInAppToken(server.tokenOf(userId));
		UserManager.getInstance().setLoginType(Login.EMAIL);
		return startMain();
	}

	/** Taps the News button of the bottom bar and runs the app until the News screen has started. */
	protected BaseWoofFragment news() throws Exception {
		BaseWoofFragment before = FragmentLoader.getCurrentFragment();
		main.findViewById(R.id.navigation_bar_4_ur_dog_button).performClick();
		// The click only schedules the switch, so the wait needs a fragment other than the one
		// current before the click, and it must also be resumed before callers read its view.
		waitFor(() -> FragmentLoader.getCurrentFragment() != before && FragmentLoader.getCurrentFragment().isResumed());
		return FragmentLoader.getCurrentFragment();
	}

	/** The row views a list shows, laid out as on a phone screen. */
	static View row(View list, int position) {
		// Without this layout pass the ListView has no children and getChildAt returns null. The
		// position counts laid-out children, so it matches the adapter position only while the
		// list is at its top.
		list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 720, 1280);
		return ((ListView) list).getChildAt(position);
	}

	static int count(View list) {
		// -1 tells a missing adapter from an empty one.
		return ((ListView) list).getAdapter() == null ? -1 : ((ListView) list).getAdapter().getCount();
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Builds the screen that the given one started last. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T next(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Fails with a NullPointerException if nothing was started.
		return (T) Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
	}
}

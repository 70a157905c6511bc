package com.dortarex.profile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.dortarex.WoofTestCase;
import com.dortarex.common.utils.AfterLoginPerformer;
import com.dortarex.ui.activities.MainActivity;

import java.time.Duration;

import org.robolectric.Robolectric;

/** Follows the screens the app opens, as Android would. */
abstract class ProfileCase extends WoofTestCase {

	/** Builds the screen that the given one started last. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T next(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		return (T) Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
	}

	/** Opens the main screen as the app does after sign-in. */
	MainActivity mainScreen() throws Exception {
		Activity splash = Robolectric.buildActivity(Activity.class).setup().get();
		new AfterLoginPerformer().continueAfterLogin(splash);
		waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		return next(splash);
	}

	static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}

/*
 * Runs the app from its launcher entry and prints where it lands. Each started screen is built
 * with Robolectric, given four seconds of main-looper time, and replaced by the next screen it
 * starts, until one starts none. Then the server URL, the last screen's class and its visible
 * texts are printed.
 */
package com.dortarex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dortarex.flavor_base.fw.serverapi.abs.FlavourBaseAbstractServerControllerConnector;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * The start command (README): WoofTestCase starts the stand-in server and points the app at it, Robolectric
 * creates the manifest's Application; this launches the manifest's launcher activity, follows the screens
 * it opens until none opens, then prints the screen that shows and its visible texts.
 */
public class StartApp extends WoofTestCase {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// getLaunchIntentForPackage returns null when the manifest declares no launcher activity;
		// the loop below then never runs and screen stays null.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Frames follow the clock, so the splash's endless animations run only as time passes.
		ShadowChoreographer.setPaused(true);
		Activity screen = null;
		while (intent != null) {
			screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class), intent).setup().get();
			// 250 steps of 16 ms advance the main looper 4000 ms, one frame at a time. The 5 ms
			// real sleep per step, about 1.25 s in all, lets the app's background threads make
			// progress.
			for (int i = 0; i < 250; i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
				Thread.sleep(5);
			}
			// getNextStartedActivity removes and returns the oldest intent this screen started, or
			// null; only that first one is followed.
			intent = shadowOf(screen).getNextStartedActivity();
		}
		System.out.println("Server: " + FlavourBaseAbstractServerControllerConnector.serverUrl);
		System.out.println("Screen: " + screen.getClass().getName());
		printTexts(screen.getWindow().getDecorView());
	}

	/**
	 * Walks depth-first in child order, and a hidden view ends its whole branch. A TextView with
	 * text prints the text; any other clickable view with a content description prints that in
	 * brackets, which an empty TextView can also reach.
	 */
	private static void printTexts(View view) {
		if (!view.isShown())
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText());
		else if (view.isClickable() && view.getContentDescription() != null)
			System.out.println("  [" + view.getContentDescription() + "]");
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}
}

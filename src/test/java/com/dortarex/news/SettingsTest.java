/*
 * Opens the settings screen from the main screen's top-bar button as a signed-in user. It checks
 * that privacy choices reach the server's map_visibility, that the sound toggle survives
 * reopening, and that the about, feedback, invite and terms entries start the expected intents or
 * pages. It also checks that the tutorial replays over the live map and keeps its pictures across
 * recreation. settings() must run first, because it signs the user in and sets ann, which
 * mapVisibility() reads.
 */
package com.dortarex.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.dortarex.R;
import com.dortarex.fw.managers.UserManager;
import com.dortarex.ui.activities.AboutActivity;
import com.dortarex.ui.activities.SettingsActivity;
import com.dortarex.ui.activities.TermsOfServiceActivity;
import com.dortarex.ui.dialog.ActivityDialog;
import com.dortarex.ui.fragments.LiveMapFragment;
import com.dortarex.ui.fragments.abs.FragmentLoader;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The settings screen, opened from the main screen's top bar. */
public class SettingsTest extends NewsCase {

	private long ann;

	/**
	 * Signs in, starts the main screen and returns the activity opened from the top bar. A second
	 * call repeats the whole sequence.
	 */
	private SettingsActivity settings() throws Exception {
		ann = signedInUser("ann@dogs.test", "Ann");
		startMain();
		main.findViewById(R.id.btn_notifications).performClick();
		return next(main);
	}

	private int mapVisibility() throws Exception {
		// Reads the user resource back from the server. The private choice stores 2 and the
		// protected choice stores 1.
		return new JSONObject(serverCall(ann, "GET", "users/" + ann, null)).getInt("map_visibility");
	}

	@Test
	public void privacyLevelIsSentAndSoundSettingIsKept() throws Exception {
		SettingsActivity settings = settings();
		// Tapping the privacy row reveals the level options.
		settings.findViewById(R.id.settings_privacy_inner_layout).performClick();
		assertTrue(settings.findViewById(R.id.settings_privacy_private).isShown());
		settings.findViewById(R.id.settings_privacy_private).performClick();
		waitFor(() -> mapVisibility() == 2);
		settings.findViewById(R.id.settings_privacy_protected).performClick();
		waitFor(() -> mapVisibility() == 1);

		// Turning sounds off sets the flag in UserManager and changes the label. After settings
		// closes and reopens, the label still reads off, and a second tap turns the flag back on.
		settings.findViewById(R.id.system_sounds).performClick();
		assertFalse(UserManager.getInstance().getSystemSound());
		assertEquals("Sounds off", text(settings.getWindow().getDecorView(), R.id.system_sounds));
		settings.finish();
		SettingsActivity again = settings();
		assertEquals("Sounds off", text(again.getWindow().getDecorView(), R.id.system_sounds));
		again.findViewById(R.id.system_sounds).performClick();
		assertTrue(UserManager.getInstance().getSystemSound());
	}

	@Test
	public void aboutFeedbackInviteTermsAndPrivacy() throws Exception {
		SettingsActivity settings = settings();
		settings.findViewById(R.id.settings_about).performClick();
		AboutActivity about = next(settings);
		assertTrue(text(about.getWindow().getDecorView(), R.id.version_number).startsWith("Version "));
		about.findViewById(R.id.share_thoughts).performClick();
		// Share thoughts starts a chooser, so the mail intent is read from its EXTRA_INTENT. Its
		// body carries the user's full name.
		Intent mail = shadowOf(about).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("mailto:contact@company.example?subject=My thoughts about the app&body=Ann Tester", mail.getDataString());

		settings.findViewById(R.id.settings_send_feedback).performClick();
		mail = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertTrue(mail.getDataString().startsWith("mailto:support@dortarex.local?subject="));
		settings.findViewById(R.id.settings_invite_friends).performClick();
		Intent invite = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, invite.getAction());
		assertTrue(invite.getStringExtra(Intent.EXTRA_TEXT).contains("Check out this app"));

		settings.findViewById(R.id.settings_terms_of_service).performClick();
		TermsOfServiceActivity terms = next(settings);
		WebView page = (WebView) terms.findViewById(R.id.web_view);
		// The terms page loads from the Russian asset folder. The switch button loads the privacy
		// page and relabels itself to lead back.
		assertEquals("file:///android_asset/html/rus/dortarex_terms.html", shadowOf(page).getLastLoadedUrl());
		terms.findViewById(R.id.switch_button).performClick();
		assertEquals("file:///android_asset/html/rus/dortarex_privacy.html", shadowOf(page).getLastLoadedUrl());
		assertEquals("Terms of service", text(terms.getWindow().getDecorView(), R.id.switch_button));
		// Each asset is read whole as UTF-8 and must contain a closing html tag.
		for (String asset : new String[] { "dortarex_terms.html", "dortarex_privacy.html" })
			assertTrue(new String(terms.getAssets().open("html/rus/" + asset).readAllBytes(), "UTF-8").contains("</html>"));
	}

	@Test
	public void theTutorialIsShownAgainOverTheLiveMap() throws Exception {
		SettingsActivity settings = settings();
		waitFor(() -> FragmentLoader.getCurrentFragment() instanceof LiveMapFragment);
		settings.findViewById(R.id.settings_tutorial).performClick();
		// Choosing the tutorial closes settings right away.
		assertTrue(settings.isFinishing());
		// The main activity is paused and resumed, and only after that does the tutorial dialog
		// start.
		controller.pause().resume();
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		ActivityDialog tutorial = next(main);
		ViewPager pages = (ViewPager) tutorial.findViewById(R.id.viewPager);
		// Four right-arrow taps move from page 0 to page 4, the fifth page.
		for (int page = 1; page < 5; page++)
			tutorial.findViewById(R.id.rightArrow).performClick();
		assertEquals(4, pages.getCurrentItem());
		((android.app.Fragment) pages.getAdapter().instantiateItem(pages, 4)).getView().findViewById(R.id.close_btn).performClick();
		assertTrue(tutorial.isFinishing());
	}

	@Test
	public void theTutorialPagesKeepTheirPicturesWhenTheScreenIsRecreatedAsOnRotation() throws Exception {
		SettingsActivity settings = settings();
		waitFor(() -> FragmentLoader.getCurrentFragment() instanceof LiveMapFragment);
		settings.findViewById(R.id.settings_tutorial).performClick();
		controller.pause().resume();
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		// The tutorial is built from the started intent by hand, so its controller can recreate
		// it.
		ActivityController<ActivityDialog> tutorial = Robolectric.buildActivity(ActivityDialog.class, shadowOf(main).getNextStartedActivity()).setup();
		for (int page = 1; page < 5; page++)
			tutorial.get().findViewById(R.id.rightArrow).performClick();
		tutorial.recreate();
		ViewPager pages = (ViewPager) tutorial.get().findViewById(R.id.viewPager);
		View last = ((android.app.Fragment) pages.getAdapter().instantiateItem(pages, 4)).getView();
		// After recreation, page 4 still shows the tutorial5 picture, checked through the
		// drawable's resource id.
		assertEquals(R.drawable.tutorial5, shadowOf(((ImageView) last.findViewById(R.id.image)).getDrawable()).getCreatedFromResId());
		last.findViewById(R.id.close_btn).performClick();
		assertTrue(tutorial.get().isFinishing());
	}
}

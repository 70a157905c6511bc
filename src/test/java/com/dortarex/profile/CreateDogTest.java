/*
 * Walks the dog-creation screen stage by stage against the test server, where each continue click
 * moves on one stage. The tests check the dog that gets created and the screen started at the end.
 * They cover the full path with name, photo, gender, age and breed; a fractional age; and skipping
 * with and without a name. The named skip is followed through the main screen to an invitation
 * shared as text.
 */
package com.dortarex.profile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.dortarex.R;
import com.dortarex.fw.managers.UserManager;
import com.dortarex.fw.models.Dog;
import com.dortarex.ui.activities.ConnectToDogActivity;
import com.dortarex.ui.activities.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CreateDogTest extends ProfileCase {

	@Test
	public void theStagesCreateTheDogWithItsPhotoThenOpenTheApp() throws Exception {
		signedInUser("ann@x.org", "Ann");
		ConnectToDogActivity a = Robolectric.buildActivity(ConnectToDogActivity.class).setup().get();
		// The breeds request is waited on so that the breed list has rows when its stage shows.
		waitFor(() -> server.requests().contains("GET /dogs/breeds "));
		((EditText) a.findViewById(R.id.step_1_dog_name)).setText("Rex");
		// Leaves the name stage; the next click opens the photo-source dialog that pickPhoto
		// answers.
		a.findViewById(R.id.btn_continue).performClick();
		a.findViewById(R.id.upload_photo).performClick();
		pickPhoto(a);
		a.findViewById(R.id.btn_continue).performClick();
		a.findViewById(R.id.gender_switch_mg).performClick();
		((EditText) a.findViewById(R.id.editDogBirthDayLeft)).setText("2");
		((EditText) a.findViewById(R.id.editDogBirthDayRight)).setText("3");
		a.findViewById(R.id.btn_continue).performClick();
		ListView list = (ListView) a.findViewById(R.id.listView);
		// A short idle lets the list lay out. The row view is then made straight from the adapter,
		// because it may not be a child of the list yet.
		idle(10);
		// Row 3 has to be Beagle for the breed check below.
		list.getAdapter().getView(3, null, list).performClick();
		a.findViewById(R.id.btn_continue).performClick();
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		Dog rex = UserManager.getInstance().getCurrentDog();
		assertEquals("Rex", rex.getName());
		assertEquals("Beagle", rex.getBreed().getName());
		assertTrue(rex.isMale());
		// 2 years and 3 months puts the birth date about 2.25 years back, and integer division by
		// a 365-day year gives 2.
		assertEquals(2, (System.currentTimeMillis() - rex.getBirthDate().getTime()) / (365L * 24 * 3600 * 1000));
		assertUploaded(rex.getPictureUrl());
	}

	@Test
	public void aFractionalAgeDoesNotCrashTheAgeStage() throws Exception {
		signedInUser("ann@x.org", "Ann");
		ConnectToDogActivity a = Robolectric.buildActivity(ConnectToDogActivity.class).setup().get();
		((EditText) a.findViewById(R.id.step_1_dog_name)).setText("Rex");
		a.findViewById(R.id.btn_continue).performClick();
		// The second continue leaves the photo stage without a photo.
		a.findViewById(R.id.btn_continue).performClick();
		ViewFlipper stages = (ViewFlipper) a.findViewById(R.id.view_switcher);
		// The index of the age stage, so that moving exactly one stage on can be checked.
		int ageStage = stages.getDisplayedChild();
		((EditText) a.findViewById(R.id.editDogBirthDayLeft)).setText("1.5");
		a.findViewById(R.id.btn_continue).performClick();
		// An age of 1.5 has to be accepted and move the flipper one child on.
		assertEquals(ageStage + 1, stages.getDisplayedChild());
	}

	@Test
	public void skippingWithNoNameOpensTheAppWithoutADog() throws Exception {
		signedInUser("ann@x.org", "Ann");
		ConnectToDogActivity a = Robolectric.buildActivity(ConnectToDogActivity.class).setup().get();
		// With an empty name, skip goes straight on without posting a dog.
		a.findViewById(R.id.connect_to_dog_skip).performClick();
		Intent main = shadowOf(a).getNextStartedActivity();
		// The main screen is started with the extra set that asks it to show the more-owners
		// popup.
		assertTrue(main.getBooleanExtra(MainActivity.SHOULD_DISPLAY_MORE_OWNERS_POPUP_EXTRA, false));
		assertFalse(server.requests().toString().contains("POST /dogs"));
	}

	@Test
	public void skippingWithANameCreatesTheDogAndItsOwnersAreInvitedByAText() throws Exception {
		signedInUser("ann@x.org", "Ann");
		ConnectToDogActivity a = Robolectric.buildActivity(ConnectToDogActivity.class).setup().get();
		((EditText) a.findViewById(R.id.step_1_dog_name)).setText("Bella");
		a.findViewById(R.id.connect_to_dog_skip).performClick();
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		// A skip with only a name sends is_male=false, since no gender was chosen.
		assertTrue(server.requests().contains("POST /dogs name=Bella&is_male=false"));
		MainActivity main = next(a);
		// A second of looper time lets the main screen start the popup that next takes from it.
		idle(1000);
		Activity popup = next(main);
		// The popup is given two more seconds before its yes button is clicked.
		idle(2000);
		popup.findViewById(R.id.yes_button).performClick();
		Intent share = shadowOf(popup).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		// The share text names the dog in the invitation to join its profile.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("ask to join Bella's profile"));
	}
}

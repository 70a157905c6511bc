/*
 * Edits the signed-in owner's dog through the profile screens and checks what the test server
 * stores. One test renames the dog, picks a city and sets a new photo from the profile tab's edit
 * page. Another refuses a blank name on the edit screen reached from settings. A third chooses the
 * breed from a filterable list. Each test first posts a picture URL and birth date for the dog on
 * the server before opening the main screen.
 */
package com.dortarex.profile;

import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.dortarex.R;
import com.dortarex.ui.activities.MainActivity;
import com.dortarex.ui.activities.SelectBreedActivity;
import com.dortarex.ui.fragments.ProfileFragment;
import com.dortarex.ui.fragments.abs.FragmentLoader;

import org.json.JSONObject;
import org.junit.Test;

public class EditProfileTest extends ProfileCase {

	@Test
	public void theOwnerRenamesTheDogAndPicksItsCity() throws Exception {
		long me = signedInUser("ann@x.org", "Ann");
		long rex = server.addDog(me, "Rex", 4, true);
		serverCall(me, "POST", "dogs/" + rex, "picture_url=http://pics/rex.jpg&birth_date=2020-01-01");
		MainActivity main = mainScreen();
		main.findViewById(R.id.navigation_bar_profile_button).performClick();
		waitFor(() -> main.findViewById(R.id.dog_circle) != null);
		// Tapping the dog's circle opens its edit page inside the main screen, so its fields are
		// then looked up on main.
		main.findViewById(R.id.dog_circle).performClick();
		waitFor(() -> main.findViewById(R.id.edit_profile_name) != null);
		EditText name = (EditText) main.findViewById(R.id.edit_profile_name);
		assertEquals("Rex", name.getText().toString());
		name.setText("Max");
		main.findViewById(R.id.select_cities).performClick();
		// The city list is filtered with "kaz" and Kazan is picked; it shows on the button and is
		// stored as city_id 5.
		pick(next(main), "kaz");
		assertEquals("Kazan", ((TextView) main.findViewById(R.id.select_cities)).getText().toString());
		main.findViewById(R.id.edit_profile_picture).performClick();
		pickPhoto(main);
		// Saving returns the main screen to the profile fragment, which is waited on before the
		// server is read.
		main.findViewById(R.id.action_bar_action_button).performClick();
		waitFor(() -> FragmentLoader.getCurrentFragment() instanceof ProfileFragment);
		String dog = serverCall(me, "GET", "dogs/" + rex, null);
		// The stored dog's JSON is passed as the message, so a failure shows what was stored.
		assertTrue(dog, dog.contains("\"name\":\"Max\"") && dog.contains("\"city_id\":5"));
		assertUploaded(new JSONObject(dog).getString("picture_url"));
	}

	@Test
	public void theSettingsEditScreenRefusesAnEmptyName() throws Exception {
		long me = signedInUser("ann@x.org", "Ann");
		long rex = server.addDog(me, "Rex", 4, true);
		serverCall(me, "POST", "dogs/" + rex, "picture_url=http://pics/rex.jpg&birth_date=2020-01-01");
		MainActivity main = mainScreen();
		// A click before the button has a listener would do nothing, so the listener is waited on.
		waitFor(() -> main.findViewById(R.id.btn_notifications).hasOnClickListeners());
		main.findViewById(R.id.btn_notifications).performClick();
		Activity settings = next(main);
		settings.findViewById(R.id.settings_edit_profile).performClick();
		Activity edit = next(settings);
		EditText name = (EditText) edit.findViewById(R.id.edit_profile_name);
		assertEquals("Rex", name.getText().toString());
		// A single space counts as no name, and saving opens an error popup screen.
		name.setText(" ");
		edit.findViewById(R.id.edit_profile_save_btn).performClick();
		Activity error = next(edit);
		// Looper time lets the popup fill in its body before the text is read.
		idle(1000);
		assertEquals(edit.getString(R.string.edit_profile_fragment_error_no_name_txt), ((TextView) error.findViewById(R.id.pop_up_body)).getText().toString());
		name.setText("Max");
		edit.findViewById(R.id.edit_profile_save_btn).performClick();
		// A valid name closes the edit screen and posts only name=Max for the dog.
		waitFor(() -> edit.isFinishing());
		assertTrue(server.requests().toString().contains("POST /dogs/" + rex + " name=Max"));
	}

	@Test
	public void theBreedIsPickedFromTheSearchableList() throws Exception {
		long me = signedInUser("ann@x.org", "Ann");
		long rex = server.addDog(me, "Rex", 1, true);
		serverCall(me, "POST", "dogs/" + rex, "picture_url=http://pics/rex.jpg&birth_date=2020-01-01");
		MainActivity main = mainScreen();
		main.findViewById(R.id.navigation_bar_profile_button).performClick();
		waitFor(() -> main.findViewById(R.id.dog_circle) != null);
		main.findViewById(R.id.dog_circle).performClick();
		waitFor(() -> main.findViewById(R.id.select_breed) != null);
		// The dog was added with breed 1, which the page shows as Akita.
		assertEquals("Akita", ((TextView) main.findViewById(R.id.select_breed)).getText().toString());
		main.findViewById(R.id.select_breed).performClick();
		SelectBreedActivity breeds = next(main);
		waitFor(() -> breeds.getListView().getAdapter() != null);
		int all = breeds.getListView().getAdapter().getCount();
		// The filter takes effect as the text is set: "TER" leaves two rows, and clearing the text
		// brings back the full count.
		breeds.getEditText().setText("TER");
		assertEquals(2, breeds.getListView().getAdapter().getCount());
		breeds.getEditText().setText("");
		assertEquals(all, breeds.getListView().getAdapter().getCount());
		// Beagle is picked from the list filtered by "bea", and saving stores it as breed_id 4.
		pick(breeds, "bea");
		assertEquals("Beagle", ((TextView) main.findViewById(R.id.select_breed)).getText().toString());
		main.findViewById(R.id.action_bar_action_button).performClick();
		waitFor(() -> FragmentLoader.getCurrentFragment() instanceof ProfileFragment);
		assertTrue(serverCall(me, "GET", "dogs/" + rex, null).contains("\"breed_id\":4"));
	}
}

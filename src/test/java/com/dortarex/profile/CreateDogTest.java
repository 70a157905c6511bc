package com.dortarex.profile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import com.dortarex.fw.service.MediaUploadService;
import com.soundcloud.android.crop.CropImageActivity;
import java.io.File;
import java.io.FileOutputStream;
import org.robolectric.shadows.ShadowDialog;
import android.widget.EditText;
import android.widget.ListView;

import com.dortarex.R;
import com.dortarex.WoofTestCase;
import com.dortarex.fw.managers.UserManager;
import com.dortarex.ui.activities.ConnectToDogActivity;
import com.dortarex.ui.activities.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CreateDogTest extends WoofTestCase {

	@Test
	public void stagesCreateTheDogThenOpenTheApp() throws Exception {
		signedInUser("ann@x.org", "Ann");
		ConnectToDogActivity a = Robolectric.buildActivity(ConnectToDogActivity.class).setup().get();
		waitFor(() -> server.requests().toString().contains("GET /dogs/breeds"));
		((EditText) a.findViewById(R.id.step_1_dog_name)).setText("Rex");
		a.findViewById(R.id.btn_continue).performClick();
		a.findViewById(R.id.upload_photo).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_upload_from_gallery).performClick();
		File png = new File(a.getCacheDir(), "rex.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		Intent service = shadowOf(a).getNextStartedService();
		Robolectric.buildIntentService(MediaUploadService.class, service).handleIntent();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
		CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
		cropper.findViewById(R.id.btn_done).performClick();
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
		a.findViewById(R.id.btn_continue).performClick();
		((EditText) a.findViewById(R.id.editDogBirthDayLeft)).setText("2");
		((EditText) a.findViewById(R.id.editDogBirthDayRight)).setText("3");
		a.findViewById(R.id.btn_continue).performClick();
		ListView list = (ListView) a.findViewById(R.id.listView);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(list.getAdapter().getCount() > 3);
		list.getAdapter().getView(3, null, list).performClick();
		a.findViewById(R.id.btn_continue).performClick();
		waitFor(() -> a.isFinishing());
		System.out.println(server.requests());
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("Rex", UserManager.getInstance().getCurrentDog().getName());
	}

	@Test
	public void skippingWithANameCreatesTheDogAndItsOwnersAreInvitedByAText() throws Exception {
		signedInUser("ann@x.org", "Ann");
		ConnectToDogActivity a = Robolectric.buildActivity(ConnectToDogActivity.class).setup().get();
		((EditText) a.findViewById(R.id.step_1_dog_name)).setText("Bella");
		a.findViewById(R.id.connect_to_dog_skip).performClick();
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertTrue(server.requests().toString().contains("POST /dogs name=Bella&is_male=false"));
		MainActivity main = ProfileCase.next(a);
		ProfileCase.idle(1000);
		Activity popup = ProfileCase.next(main);
		ProfileCase.idle(2000);
		popup.findViewById(R.id.yes_button).performClick();
		Intent share = shadowOf(popup).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("join Bella's profile"));
	}
}

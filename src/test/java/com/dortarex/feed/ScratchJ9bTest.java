package com.dortarex.feed;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ListView;

import com.dortarex.R;
import com.dortarex.fw.service.MediaUploadService;
import com.dortarex.ui.fragments.FeedFragment;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class ScratchJ9bTest extends FeedCase {
	@Test
	public void upload() throws Exception {
		Activity main = signIn();
		tab(main, R.id.navigation_bar_feed_button, FeedFragment.class);
		ListView lv = list(main, R.id.feed_list_view);
		waitFor(() -> lv.getAdapter() != null);
		main.findViewById(R.id.feed_ad_picture_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_upload_from_gallery).performClick();
		Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
		System.out.println("PICK " + pick);
		File jpg = new File(RuntimeEnvironment.getApplication().getCacheDir(), "dog.jpg");
		Bitmap b = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xff336699);
		try (FileOutputStream out = new FileOutputStream(jpg)) { b.compress(Bitmap.CompressFormat.JPEG, 90, out); }
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpg)));
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		System.out.println("SERVICE " + service + " " + service.getExtras());
		Robolectric.buildIntentService(MediaUploadService.class, service).handleIntent();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent crop = shadowOf(main).getNextStartedActivityForResult().intent;
		System.out.println("CROP " + crop + " " + crop.getExtras());
		Activity cropper = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(crop.getComponent().getClassName()), crop).setup().get();
		cropper.findViewById(com.soundcloud.android.crop.R.id.btn_done).performClick();
		shadowOf(main).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
		waitFor(() -> server.requests().toString().contains("POST /dogs/" + rex + "/gallery"));
		waitFor(() -> lv.getAdapter().getCount() == 2);
		System.out.println(server.requests());
	}
}

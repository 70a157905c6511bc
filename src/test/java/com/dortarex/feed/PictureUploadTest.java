/*
 * Checks the picture upload path end to end: picking a gallery photo, running the upload service,
 * cropping, posting the image address and showing it in the feed. The test drives each step by
 * hand because Robolectric does not run started services or returned results by itself. It takes
 * the service intent the app started, runs it synchronously, then passes the crop activity's
 * result back to the main activity. A second test starts the service directly and checks the size
 * it scales a photo to for each upload type.
 */
package com.dortarex.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.dortarex.R;
import com.dortarex.fw.models.GalleryImage;
import com.dortarex.fw.service.MediaUploadService;
import com.dortarex.ui.adapters.FeedAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class PictureUploadTest extends FeedCase {

	/**
	 * Writes a solid-colour JPEG of the given size to the cache dir and returns it. The file name
	 * depends only on the width, so two calls with the same width overwrite the same file.
	 */
	static File photo(int width, int height) throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo" + width + ".jpg");
		Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xff336699);
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return f;
	}

	@Test
	public void aGalleryPhotoIsCroppedUploadedToS3PostedAndShownInTheFeed() throws Exception {
		Activity main = signIn(true);
		ListView lv = feed(main, 0);
		// With no pictures on the server the feed shows its empty placeholder.
		assertEquals(View.VISIBLE, main.findViewById(R.id.empty_place_holder).getVisibility());

		main.findViewById(R.id.feed_ad_picture_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_upload_from_gallery).performClick();
		Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// Hands the gallery picker's result back as though the user picked the generated 400x300
		// file.
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo(400, 300))));
		// The app started the upload service itself, and running that intent's handleIntent here
		// does the scaling and upload synchronously on the test thread.
		Robolectric.buildIntentService(MediaUploadService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).handleIntent();
		idle(100);
		Intent crop = shadowOf(main).getNextStartedActivityForResult().intent;
		Activity cropper = Robolectric.buildActivity(com.soundcloud.android.crop.CropImageActivity.class, crop).setup().get();
		cropper.findViewById(com.soundcloud.android.crop.R.id.btn_done).performClick();
		// The crop screen's result code and intent are forwarded to the main activity, which then
		// posts the cropped picture.
		shadowOf(main).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

		// The count includes the extra row HeaderViewListAdapter adds, so 2 means one picture,
		// which getItem(0) on the wrapped FeedAdapter returns.
		waitFor(() -> lv.getCount() == 2);
		GalleryImage shown = ((FeedAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter()).getItem(0);
		String url = shown.getImageURL();
		// The stored address lies under the local server's port, and the key starts with the
		// uploading user's id and '_'.
		assertTrue(url, url.startsWith("http://127.0.0.1:" + server.getPort() + "/woof-client-bucket/GalleryImage/" + ann + "_"));
		// The gallery post carries the address form-encoded in image_path, so the test encodes it
		// the same way before matching.
		assertEquals(1, count("POST /dogs/" + rex + "/gallery image_path=" + Uri.encode(url)));
		// INVISIBLE rather than GONE: the placeholder keeps its space once a picture is shown.
		assertEquals(View.INVISIBLE, main.findViewById(R.id.empty_place_holder).getVisibility());
		// what S3 (the stand-in) keeps is the square crop of the scaled photo
		try (InputStream in = new URL(url).openStream()) {
			// If the photo is scaled to the 2048 width that the second test checks, 400x300
			// becomes 2048x1536, and its square crop is 1536 on a side.
			Bitmap stored = BitmapFactory.decodeStream(in);
			assertEquals(1536, stored.getWidth());
			assertEquals(1536, stored.getHeight());
		}
	}

	@Test
	public void theUploadServiceScalesAPictureToTheWidthOfItsType() throws Exception {
		// A 2:1 photo, so every scaled result must keep height equal to width / 2.
		File in = photo(1024, 512);
		// A one-element array, because the anonymous receiver cannot assign to a local variable.
		String[] path = new String[1];
		// The receiver is registered before the service runs so it catches the URL_EXTRA that each
		// run broadcasts.
		MediaUploadService.registerBroadcast(RuntimeEnvironment.getApplication(), new android.content.BroadcastReceiver() {
			@Override
			public void onReceive(android.content.Context context, Intent intent) {
				path[0] = intent.getStringExtra(MediaUploadService.URL_EXTRA);
			}
		});
		for (int type : new int[] { MediaUploadService.TYPE_SIMPLE_UPLOAD, MediaUploadService.TYPE_PROFILE_PICTURE_SCALE_AND_UPLOAD }) {
			Intent start = new Intent().putExtra(MediaUploadService.URL_PARAM_EXTRA, "file://" + in.getPath()).putExtra(MediaUploadService.TYPE_PARAM_EXTRA, type);
			Robolectric.buildIntentService(MediaUploadService.class, start).handleIntent();
			// Idling delivers the broadcast, which fills path[0] before the file is decoded.
			idle(10);
			Bitmap out = BitmapFactory.decodeFile(path[0]);
			// 1024x512 is scaled up to 2048x1024 for a simple upload and down to 512x256 for a
			// profile picture.
			int width = type == MediaUploadService.TYPE_SIMPLE_UPLOAD ? 2048 : 512;
			assertEquals(width, out.getWidth());
			assertEquals(width / 2, out.getHeight());
		}
	}
}

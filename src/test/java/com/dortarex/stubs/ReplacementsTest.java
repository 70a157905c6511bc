/*
 * Each test drives an app screen through Robolectric until it reaches one replaced library, then
 * checks what that library visibly does. The four cases are the walk balloon row in an HListView
 * with its long-press delete mode, a tutorial page that the pager drops and later restores, a
 * 900×700 photo cropped to 640×640 before sign-up posts its image path, and the likes header of an
 * ExpandableLayout opening and closing. next builds whichever activity the last one started, and
 * idle advances the main looper so that posted callbacks and animations run.
 */
package com.dortarex.stubs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.andexert.expandablelayout.library.ExpandableLayout;
import com.dortarex.R;
import com.dortarex.WoofTestCase;
import com.dortarex.common.utils.AfterLoginPerformer;
import com.dortarex.fw.models.GalleryImage;
import com.dortarex.fw.serverapi.gallery.GalleryPictureGet;
import com.dortarex.fw.serverapi.user.UserGet;
import com.dortarex.fw.service.MediaUploadService;
import com.dortarex.ui.activities.EmailSignInActivity;
import com.dortarex.ui.dialog.DialogGenerator;
import com.dortarex.ui.dialog.inflatable.ActivityPostComments;
import com.dortarex.ui.dialog.inflatable.PopUpTutorial;
import com.soundcloud.android.crop.Crop;
import com.soundcloud.android.crop.CropImageActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import it.sephiroth.android.library.widget.HListView;

/** The replacements of outside libraries, each through the app's class that uses it. */
public class ReplacementsTest extends WoofTestCase {

	@SuppressWarnings("unchecked")
	private static <T extends Activity> T next(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		return (T) Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
	}

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void theProfileShowsEachWalkAsABalloonInTheHorizontalList() throws Exception {
		long ann = signedInUser("ann@dogs.test", "Ann");
		long rex = server.addDog(ann, "Rex", 4, true);
		serverCall(ann, "POST", "dogs/" + rex + "/dog_walks", "lat=32.08&lng=34.78");
		serverCall(ann, "POST", "dogs/" + rex + "/dog_walks", "lat=32.09&lng=34.79");
		Activity splash = Robolectric.buildActivity(Activity.class).setup().get();
		new AfterLoginPerformer().continueAfterLogin(splash);
		waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		Activity main = next(splash);
		main.findViewById(R.id.navigation_bar_profile_button).performClick();
		ViewGroup[] row = new ViewGroup[1];
		waitFor(() -> main.findViewById(R.id.dog_walk_baloons_list) != null
				&& (row[0] = (ViewGroup) ((HListView) main.findViewById(R.id.dog_walk_baloons_list)).getChildAt(0)).getChildCount() == 3);
		assertEquals("Ann", ((TextView) row[0].getChildAt(2).findViewById(R.id.baloon_name)).getText().toString());
		// A long press puts the adapter in shake mode; its change rebuilds the rows with delete buttons.
		row[0].getChildAt(1).performLongClick();
		assertEquals(View.VISIBLE, row[0].getChildAt(1).findViewById(R.id.baloon_btn_delete_walk).getVisibility());
	}

	@Test
	public void theTutorialPagerGivesBackAPageItDropped() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		DialogGenerator.generate(host, new PopUpTutorial());
		Activity tutorial = next(host);
		ViewPager pager = (ViewPager) tutorial.findViewById(R.id.viewPager);
		Fragment first = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(0);
		for (int i = 0; i < 4; i++)
			tutorial.findViewById(R.id.rightArrow).performClick();
		// ViewPager keeps one page on each side by default, so page 0 is removed once the pager is
		// two pages away. After four clicks to the right it is therefore no longer added.
		assertEquals(4, pager.getCurrentItem());
		assertFalse(first.isAdded());
		for (int i = 0; i < 4; i++)
			tutorial.findViewById(R.id.leftArrow).performClick();
		assertTrue(first.isAdded());
		ImageView image = (ImageView) first.getView().findViewById(R.id.image);
		assertEquals(R.drawable.tutorial1, shadowOf(image.getDrawable()).getCreatedFromResId());
		assertEquals(pager, first.getView().getParent());
	}

	@Test
	public void aSignUpPhotoIsCroppedSquareWithinTheLimitAndSent() throws Exception {
		EmailSignInActivity email = Robolectric.buildActivity(EmailSignInActivity.class).setup().get();
		File photo = new File(email.getCacheDir(), "photo.png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(900, 700, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// What MediaUploadService sends when the picked photo is ready; the screen then starts the crop.
		email.sendBroadcast(new Intent(MediaUploadService.BMP_ACTION).addCategory(Intent.CATEGORY_DEFAULT)
				.putExtra(MediaUploadService.URL_EXTRA, photo.getPath()));
		idle(10);
		Intent crop = shadowOf(email).getNextStartedActivityForResult().intent;
		CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
		cropper.findViewById(com.soundcloud.android.crop.R.id.btn_done).performClick();
		shadowOf(email).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
		assertFalse(Crop.isInCrop);
		Bitmap cropped = BitmapFactory.decodeFile(photo.getPath());
		assertEquals(640, cropped.getWidth());
		assertEquals(640, cropped.getHeight());

		email.findViewById(R.id.btn_new_user).performClick();
		((EditText) email.findViewById(R.id.signup_first_name)).setText("Nina");
		((EditText) email.findViewById(R.id.signup_email)).setText("nina@dogs.test");
		((EditText) email.findViewById(R.id.signup_password)).setText("pw");
		email.findViewById(R.id.btn_sign_up_with_email).performClick();
		waitFor(() -> server.requests().stream().anyMatch(r -> r.startsWith("POST /users/") && r.contains("image_path=")));
	}

	@Test
	public void tappingThePostsLikesHeaderShowsThenHidesWhoLikedIt() throws Exception {
		long ann = signedInUser("ann@dogs.test", "Ann");
		long rex = server.addDog(ann, "Rex", 4, true);
		long pic = server.addPicture(rex, "At the park");
		server.addLike(pic, server.addUser("bob@dogs.test", "pw", "Bob", "B"));
		GalleryImage[] post = new GalleryImage[1];
		// The names shown skip the current user, so it is loaded first.
		new UserGet(app()).getMe(u -> new GalleryPictureGet(app()).get(rex, pic, p -> post[0] = p, e -> {}), e -> {});
		waitFor(() -> post[0] != null);
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		ActivityPostComments.start(host, post[0]);
		ActivityPostComments comments = next(host);
		idle(100);
		ExpandableLayout likes = (ExpandableLayout) comments.findViewById(R.id.first);
		assertEquals("Bob likes this", ((TextView) likes.getHeaderRelativeLayout().findViewById(R.id.comment_pop_up_likes)).getText().toString());
		View content = likes.getContentRelativeLayout();
		assertEquals(View.GONE, content.getVisibility());
		likes.getHeaderRelativeLayout().performClick();
		idle(400);
		assertEquals(View.VISIBLE, content.getVisibility());
		assertEquals(1, ((ViewGroup) content.findViewById(R.id.expandable_content_layout)).getChildCount());
		likes.getHeaderRelativeLayout().performClick();
		idle(400);
		assertEquals(View.GONE, content.getVisibility());
	}
}

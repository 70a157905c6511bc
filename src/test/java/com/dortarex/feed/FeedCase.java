package com.dortarex.feed;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.dortarex.R;
import com.dortarex.WoofTestCase;
import com.dortarex.common.utils.AfterLoginPerformer;
import com.dortarex.ui.activities.MainActivity;

import org.robolectric.Robolectric;

/** Signs Ann (owner of Rex) in as the app does after login and follows the screens it opens. */
abstract class FeedCase extends WoofTestCase {
	long ann, rex;

	MainActivity signIn() throws Exception {
		ann = signedInUser("ann@x.org", "Ann");
		rex = server.addDog(ann, "Rex", 1, true);
		Activity splash = Robolectric.buildActivity(Activity.class).setup().get();
		new AfterLoginPerformer().continueAfterLogin(splash);
		return (MainActivity) next(splash);
	}

	/** Waits for the activity that from starts and builds it. */
	Activity next(Activity from) throws Exception {
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent i = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(i.getComponent().getClassName()), i).setup().get();
	}

	<T extends Fragment> T tab(Activity main, int button, Class<T> type) throws Exception {
		main.findViewById(button).performClick();
		waitFor(() -> type.isInstance(main.getFragmentManager().findFragmentById(R.id.main_fragment_container)));
		return type.cast(main.getFragmentManager().findFragmentById(R.id.main_fragment_container));
	}

	static ListView list(Activity a, int id) {
		return (ListView) a.findViewById(id);
	}

	/** The row shown for the adapter position, after laying the list out tall enough to show it. */
	static View row(ListView lv, int position) {
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 6000);
		return lv.getChildAt(position - lv.getFirstVisiblePosition());
	}
}

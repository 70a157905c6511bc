/*
 * Shows FilteredFeedFragment inside a slide-in screen, choosing pick of the day, a breed, or
 * recommendations from the static mode that start() sets before launching.
 */
package com.dortarex.ui.activities;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.dortarex.R;
import com.dortarex.fw.serverapi.gallery.FeedGet;
import com.dortarex.ui.activities.abs.SlideInActivity;
import com.dortarex.ui.fragments.FilteredFeedFragment;

public class FilteredFeedActivity extends SlideInActivity {

	/**
	 * Static and set only by start(), so it must be assigned before this activity is created.
	 */
	public static FeedGet.Mode mode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// In a new process the screen has gone back to the splash, and mode was never set.
		if (getAllScreenLayout() == null) {
			return;
		}
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		// Breed passes mode.getId() to the fragment; any mode other than PickOfTheDay or Breed
		// falls back to recommendations.
		if (mode.equals(FeedGet.Mode.PickOfTheDay)) {
			ft.replace(R.id.filtered_fragment_container, FilteredFeedFragment.newInstancePickOfTheDay());
		} else if (mode.equals(FeedGet.Mode.Breed)) {
			ft.replace(R.id.filtered_fragment_container, FilteredFeedFragment.newInstanceBreedId(mode.getId()));
		} else {
			ft.replace(R.id.filtered_fragment_container, FilteredFeedFragment.newInstanceRecommendations());
		}
		ft.commit();
	}

	@Override
	public int getLayout() {
		return R.layout.activity_filtered_feed;
	}

	@Override
	public String getTopTitle() {
		// The title follows the same mode choice, with "FEED" for any other mode.
		return mode.equals(FeedGet.Mode.PickOfTheDay) ? getResources().getString(R.string.explore_best_pic_of_the_day)
				: mode.equals(FeedGet.Mode.Breed) ? getResources().getString(R.string.explore_by_breed)
						: mode.equals(FeedGet.Mode.Recommendations) ? getResources().getString(R.string.explore_our_tips) : "FEED";
	}

	public static void start(Activity activity, FeedGet.Mode mode) {
		FilteredFeedActivity.mode = mode;
		start(activity, FilteredFeedActivity.class);
	}

}

/*
 * Maps a fragment to the marker position passed to changeUIMarker: feed 0, profile or edit profile
 * 1, live map 2, news 3, explore 4; any other fragment gets -1, which loadAndPushBack reads as no
 * marker change.
 */
package com.dortarex.ui.fragments.abs;

import com.dortarex.ui.fragments.EditProfileFragment;
import com.dortarex.ui.fragments.ExploreFragment;
import com.dortarex.ui.fragments.FeedFragment;
import com.dortarex.ui.fragments.LiveMapFragment;
import com.dortarex.ui.fragments.NewsFragment;
import com.dortarex.ui.fragments.ProfileFragment;

public class FragmentLoaderExtender {
	public int getScreenNumber(BaseWoofFragment fragmentToLoad) {
		if (fragmentToLoad instanceof ProfileFragment || fragmentToLoad instanceof EditProfileFragment) {
			return 1;
		}
		if (fragmentToLoad instanceof FeedFragment) {
			return 0;
		}
		if (fragmentToLoad instanceof LiveMapFragment) {
			return 2;
		}
		if (fragmentToLoad instanceof NewsFragment) {
			return 3;
		}
		if (fragmentToLoad instanceof ExploreFragment) {
			return 4;
		}
		return -1;
	}
}

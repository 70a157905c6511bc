package com.dortarex.ui.adapters;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Parcelable;
import android.support.v13.app.FragmentStatePagerAdapter;

import com.dortarex.common.interfaces.TAction;
import com.dortarex.fw.models.Park;
import com.dortarex.ui.fragments.ParkEventsFragment;
import com.dortarex.ui.fragments.ParkFeedPostsFragment;
import com.dortarex.ui.fragments.ParkInfoFragment;
import com.dortarex.ui.fragments.dogwalker.DogsForDogWalkerFragment;

/**
 * Pager with three fixed park pages: 0 info, 1 events, 2 posts.
 */
public class ParkFeedPagerAdapter extends FragmentStatePagerAdapter {

	private final static float MIN_SCALE = 0.75f;

	private Context context;
	private Fragment[] fragments;
	private TAction<Boolean> hideShowButton;

	public ParkFeedPagerAdapter(Context context, FragmentManager fm, Park currentPark) {
		super(fm);
		this.context = context;
		// create all fragments here
		fragments = new Fragment[3];
		fragments[0] = new ParkInfoFragment().setPark(currentPark);
		fragments[1] = new ParkEventsFragment().setPark(currentPark);
		fragments[2] = new ParkFeedPostsFragment().setPark(currentPark);

	}

	@Override
	public Fragment getItem(int position) {
		// Position must be 0 to 2.
		return fragments[position];
	}

	@Override
	public int getCount() {
		return fragments.length;
	}

	@Override
	public int getItemPosition(Object object) {
		// Neither 0 nor 1 is POSITION_NONE, so a data set change never drops a page here.
		if (object instanceof DogsForDogWalkerFragment) {
			return 0;
		} else {
			return 1;
		}

	}

	/**
	 * Pages are built only in the constructor through setPark, so no page state is kept for the
	 * system to rebuild them without it; the pager still keeps its position.
	 */
	@Override
	public Parcelable saveState() {
		return null;
	}

}

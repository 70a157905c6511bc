/*
 * Drives a four-page walk summary: an overall summary, then poop, mood and place choices. Each
 * page is built once in the constructor and shares the pager and the walk. A choice made on a page
 * reaches updateSummery, which stores it in the summary page and moves the pager one second later.
 * In the end-of-walk flow it steps forward through the choice pages and finishes on the summary;
 * otherwise it always returns to the summary. updateWalk hands the final save to the summary page.
 */
package com.dortarex.ui.adapters;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.dortarex.common.interfaces.Action;
import com.dortarex.common.interfaces.TAction;
import com.dortarex.fw.models.DogWalk;
import com.dortarex.fw.models.enums.KakiType;
import com.dortarex.fw.models.enums.MoodType;
import com.dortarex.fw.models.enums.WalkPlaceType;
import com.dortarex.ui.fragments.walksummery.MoodFragment;
import com.dortarex.ui.fragments.walksummery.PlaceFragment;
import com.dortarex.ui.fragments.walksummery.PoopFragment;
import com.dortarex.ui.fragments.walksummery.SummeryFragment;

public class DogWalkSummeryPagerAdapter extends FragmentStatePagerAdapter {

	private static final float MIN_SCALE = 0.75f;

	private Context context;

	private Fragment[] fragments;
	private final ViewPager viewPager;

	private boolean isEndWalk = false;
	private final DogWalk dogWalk;

	private TAction<Boolean> hideShowButton;

	public DogWalkSummeryPagerAdapter(Context context, FragmentManager fm, ViewPager viewPager, DogWalk dogWalk, boolean isEndWalk, Action switchToDone) {
		super(fm);
		
		this.context = context;

		this.viewPager = viewPager;
		this.dogWalk = dogWalk;
		this.isEndWalk = isEndWalk;

		// Pages are built eagerly, and getItem returns these same instances every time.
		fragments = new Fragment[4];
		fragments[0] = new SummeryFragment().init(viewPager, dogWalk, switchToDone);
		fragments[1] = new PoopFragment().init(viewPager, dogWalk);
		fragments[2] = new MoodFragment().init(viewPager, dogWalk);
		fragments[3] = new PlaceFragment().init(viewPager, dogWalk);
	}

	@Override
	public int getCount() {
		return 4;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments[position];
	}

	@Override
	public int getItemPosition(Object object) {
		// Each page type maps to its fixed index, and any other object maps to 0, so after
		// notifyDataSetChanged the pager keeps every page where it is.
		int retVal = 0;
		if (object instanceof SummeryFragment)
			retVal = 0;
		else if (object instanceof PoopFragment)
			retVal = 1;
		else if (object instanceof MoodFragment)
			retVal = 2;
		else if (object instanceof PlaceFragment)
			retVal = 3;

		return retVal;
	}

	/**
	 * Pages are built only in the constructor through init, so no page state is kept for the
	 * system to rebuild them without it; the pager still keeps its position.
	 */
	@Override
	public Parcelable saveState() {
		return null;
	}

	public void updateSummery(Object selected) {

		Handler handler = new Handler();

		final int nextPageF;

		int nextPage = 0;

		// In the end-of-walk flow, a KakiType moves to page 2 (mood) and a MoodType moves to page
		// 3 (place). A WalkPlaceType moves to page 0 and clears isEndWalk, so any later choice
		// also returns to the summary.
		if (selected instanceof KakiType) {
			nextPage = 2;
			((SummeryFragment) fragments[0]).setPoop((KakiType) selected);
		}

		if (selected instanceof MoodType) {
			nextPage = 3;
			((SummeryFragment) fragments[0]).setMood((MoodType) selected);
		}

		if (selected instanceof WalkPlaceType) {
			nextPage = 0;
			isEndWalk = false;
			((SummeryFragment) fragments[0]).setPlace((WalkPlaceType) selected);
		}

		// Outside the end-of-walk flow, every choice returns to the summary page.
		if (!isEndWalk)
			nextPage = 0;

		nextPageF = nextPage;

		// The Handler is bound to the calling thread's looper. The move is skipped if the pager
		// has no child views by the time the second has passed.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if ((viewPager != null) && (viewPager.getChildCount() > 0))
					viewPager.setCurrentItem(nextPageF, true);
			}
		}, 1000);
	}

	public boolean updateWalk() {
		return ((SummeryFragment) fragments[0]).updateWalk();
	}
}

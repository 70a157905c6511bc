/*
 * A two-page pager that shows the dogs currently on a walk on one page and the user's friends on
 * the other. Both pages are built once in the constructor from the given lists and reused after
 * that.
 */
package com.dortarex.ui.adapters;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.support.v13.app.FragmentStatePagerAdapter;

import com.dortarex.common.interfaces.TAction;
import com.dortarex.fw.models.Dog;
import com.dortarex.fw.models.User;
import com.dortarex.ui.fragments.dogwalker.DogsForDogWalkerFragment;
import com.dortarex.ui.fragments.dogwalker.UsersForDogWalkerFragment;

import java.util.List;

public class DogWalkerPagerAdapter extends FragmentStatePagerAdapter {

	private static final float MIN_SCALE = 0.75f;

	private Context context;

	private Fragment[] fragments;
	private TAction<Boolean> hideShowButton;

	public DogWalkerPagerAdapter(Context context, FragmentManager fm, List<Dog> onWalkDogs, List<User> userFriends) {
		super(fm);

		this.context = context;

		fragments = new Fragment[2];

		fragments[0] = new DogsForDogWalkerFragment().init(context, onWalkDogs);
		fragments[1] = new UsersForDogWalkerFragment().init(context, userFriends);
	}

	@Override
	public int getCount() {
		return 2;
	}

	@Override
	public Fragment getItem(int position) {
		// Any position other than 0 returns the friends page.
		return (position == 0) ? fragments[0] : fragments[1];
	}

	@Override
	public int getItemPosition(Object object) {
		// Any object that is not the dogs page is reported at index 1, matching getItem.
		int retVal = 0;
		if (object instanceof DogsForDogWalkerFragment)
			retVal = 0;
		else
			retVal = 1;

		return retVal;
	}
}

/*
 * Supplies a pager with five tutorial pages, each an ImageFragment built in the constructor from a
 * drawable and a boolean flag passed to its init. The pager asks for pages by position through
 * getItem and learns the page count from getCount.
 */
package com.dortarex.ui.adapters;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.support.v13.app.FragmentStatePagerAdapter;

import com.dortarex.R;
import com.dortarex.common.interfaces.TAction;
import com.dortarex.ui.fragments.ImageFragment;

public class TutorialPagerAdapter extends FragmentStatePagerAdapter {

    private final static float MIN_SCALE = 0.75f;
    private TAction<Boolean> hideShowButton;
    /**
     * Slots 0 to 4 are all filled in the constructor. The array length must stay in step with the
     * fixed count of 5 returned by getCount.
     */
    private Fragment[] fragments = new Fragment[5];
    private Context context;

    public TutorialPagerAdapter(FragmentManager fm) {
        super(fm);
        fragments[0] = new ImageFragment().init(R.drawable.tutorial1,true);
        fragments[1] = new ImageFragment().init(R.drawable.tutorial2, true);
        fragments[2] = new ImageFragment().init(R.drawable.tutorial3, false);
        fragments[3] = new ImageFragment().init(R.drawable.tutorial4, true);
        fragments[4] = new ImageFragment().init(R.drawable.tutorial5, false);
    }


    @Override
    public android.app.Fragment getItem(int position) {
        // Hands back the same prebuilt fragment instance for a position each time rather than
        // making a new one. A position outside 0 to 4 throws.
        return fragments[position];
    }

    @Override
    public int getCount() {
        return 5;
    }



}

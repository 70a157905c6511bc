/*
 * A two-page pager that shows a news page at position 0 and a chat page at position 1. Both
 * fragments are created once in the constructor and returned by getItem; the last two methods cast
 * those stored fragments to other fragment types.
 */
package com.dortarex.ui.adapters;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.dortarex.ui.fragments.ChatPageFragment;
import com.dortarex.ui.fragments.NewsPageFragment;
import com.dortarex.ui.fragments.RecommendationsListFragment;
import com.dortarex.ui.fragments.SingleRecommendationFragment;

public class NewsPagerAdapter extends FragmentStatePagerAdapter{
	
	private Fragment [] fragments;
	private Context context;
	private final ViewPager viewPager;
	public NewsPagerAdapter(Context context, FragmentManager fm, ViewPager viewPager) {
		super(fm);
		this.context = context;
		this.viewPager=viewPager;
		// The array holds one fragment per page; getCount and getItem assume two.
		fragments=new Fragment[2];
		fragments[0]=new NewsPageFragment();
		fragments[1]=new ChatPageFragment();
	}
	
	@Override
    public int getCount() {
        return 2;
    }

    @Override
    public Fragment getItem(int position) {
    	// Any position other than 0 returns the chat page.
    	return position==0? fragments[0]:fragments[1];
    }
    
    @Override
	public int getItemPosition(Object object) {
		return object instanceof RecommendationsListFragment ? 0 : 1;
	}

	public void scrollSingleRecommendToTop() {
		((SingleRecommendationFragment)fragments[1]).scrollToTop();
	}
	
	public void refreshRecommendList() {
		((RecommendationsListFragment)fragments[0]).refreshList();
	}

}

/*
 * Provides a pager with exactly two pages: page 0 is a recommendations list and page 1 shows a
 * single recommendation. Both fragments are built once in the constructor, and getItem hands back
 * those same instances. Picking a recommendation in the list reloads page 1 with it and scrolls
 * the pager there with animation.
 */
package com.dortarex.ui.adapters;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.dortarex.common.interfaces.TAction;
import com.dortarex.fw.models.Recommendation;
import com.dortarex.ui.fragments.RecommendationsListFragment;
import com.dortarex.ui.fragments.SingleRecommendationFragment;

import java.util.List;

public class RecommendationPagerAdapter extends FragmentStatePagerAdapter {

    private Context context;
    private final List<Recommendation> recommendations;
    private Fragment[] fragments;
    private final ViewPager viewPager;

    public RecommendationPagerAdapter(Context context, FragmentManager fm, List<Recommendation> recommendations, final ViewPager viewPager) {
        super(fm);
        this.context = context;
        this.viewPager = viewPager;
        this.recommendations = recommendations;
        this.fragments = new Fragment[2];
        // The selection callback runs only after the constructor has filled fragments[1], so it
        // normally takes the reload branch. The create branch covers only a null slot.
        this.fragments[0] = new RecommendationsListFragment().init(this.recommendations, new TAction<Recommendation>() {
            @Override
            public void execute(Recommendation recommendation) {

                //create or reload it with recommendation
                if(fragments[1] == null){
                    fragments[1] = new SingleRecommendationFragment().init(recommendation);
                }else{
                    ((SingleRecommendationFragment)fragments[1]).reloadRecommendation(recommendation);
                }
                viewPager.setCurrentItem(1,true);
            }
        });
        this.fragments[1] = new SingleRecommendationFragment();
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public Fragment getItem(int position) {
        return position == 0 ? fragments[0] : fragments[1];
    }

    /**
     * Returns a fixed position, never POSITION_NONE, so the pager keeps its existing fragments on
     * notifyDataSetChanged. Page 1 changes its content through reloadRecommendation instead.
     */
    @Override
    public int getItemPosition(Object object) {

        if(object instanceof RecommendationsListFragment){
            return 0;
        }

        return 1;
    }

    /**
     * Both helpers cast the cached fragments, so they rely on slots 0 and 1 still holding the list
     * fragment and the single-recommendation fragment.
     */
    public void scrollSingleRecommendToTop(){
        ((SingleRecommendationFragment)fragments[1]).scrollToTop();

    }

    public void refreshRecommendList(){
        ((RecommendationsListFragment)fragments[0]).refreshList();
    }

}

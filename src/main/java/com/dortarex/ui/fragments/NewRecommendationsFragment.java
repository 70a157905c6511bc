/*
 * Shows the current user's recommendations in a pager that cannot be swiped. Once the fragment is
 * loaded it requests all recommendations from the server; the result callback builds a
 * RecommendationPagerAdapter, installs it through a Handler, and logs a timed Flurry view event
 * for each page selected. A back press on page 1 returns to page 0 and refreshes the list instead
 * of leaving the screen.
 */
package com.dortarex.ui.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dortarex.R;
import com.dortarex.common.interfaces.TAction;
import com.dortarex.common.utils.standartcallbacks.StandartErrorAction;
import com.dortarex.fw.managers.FlurryManager;
import com.dortarex.fw.managers.UserManager;
import com.dortarex.fw.models.Recommendation;
import com.dortarex.fw.serverapi.user.UserRecommendationGetAll;
import com.dortarex.ui.adapters.RecommendationPagerAdapter;
import com.dortarex.ui.fragments.abs.BaseWoofFragment;
import com.dortarex.ui.views.MyViewPager;

import java.util.List;

public class NewRecommendationsFragment extends BaseWoofFragment {
	
	private boolean isInSingleRecommendMode = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_new_recommendations,
                container, false);

        return view;
    }

    @Override
    public void onLoaded() {
        super.onLoaded();

        // Created here so it binds to the looper of the thread running onLoaded; the adapter is
        // later installed on that thread even if the server callback arrives on another.
        final Handler handler = new Handler();

        // With no current user nothing is requested and the pager stays empty.
        if (UserManager.getInstance().getCurrentUser() != null) {
            UserRecommendationGetAll getAll = new UserRecommendationGetAll(
                    getView().getContext());
            getAll.getAll(UserManager.getInstance().getCurrentUser().getId(),
                    new TAction<List<Recommendation>>() {

                        @Override
                        public void execute(final List<Recommendation> param) {
                        	// The result can arrive after the view is destroyed; in that case it
                        	// is dropped.
                        	if (getView() != null && getView().getContext() != null) {
                                final MyViewPager viewPager = (MyViewPager) getView()
                                        .findViewById(R.id.viewPager);
                                final RecommendationPagerAdapter recommendationPagerAdapter = new RecommendationPagerAdapter(
                                        getView().getContext(),
                                        getFragmentManager(), param, viewPager);

                                if (handler != null) {
                                    handler.post(new Runnable() {

                                        @Override
                                        public void run() {
                                            if (viewPager != null
                                                    && recommendationPagerAdapter != null) {
                                                // Paging is switched off before the adapter is set;
                                                // onBackPressed changes pages with setCurrentItem,
                                                // and the adapter is given the pager itself.
                                                viewPager.setPagingEnabled(false);
                                                viewPager
                                                        .setAdapter(recommendationPagerAdapter);
                                                // Keeps two pages on each side of the current one
                                                // alive instead of the default one.
                                                viewPager.setOffscreenPageLimit(2);
                                            }
                                        }
                                    });
                                }

                                if (viewPager != null) {
                                    // Set immediately, while the adapter is attached later by the
                                    // posted Runnable; each lookup goes through the adapter
                                    // reference captured here, so it works either way.
                                    viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                                        @Override
                                        public void onPageScrolled(int arg0,
                                                float arg1, int arg2) {

                                        }

                                        @Override
                                        public void onPageSelected(int pos) {
                                            // Only a non-null item at the selected position is
                                            // sent as a timed view event, and only while the view
                                            // still exists.
                                            if (getView() != null
                                                    && getView().getContext() != null
                                                    && recommendationPagerAdapter != null 
                                                    && recommendationPagerAdapter
                                                            .getItem(pos)!=null) {
                                                FlurryManager
                                                        .sendTimedViewEvent(recommendationPagerAdapter
                                                                .getItem(pos));

                                            }
                                        }

                                        @Override
                                        public void onPageScrollStateChanged(
                                                int arg0) {

                                        }
                                    });
                                }
                            }

                        }
                    }, new StandartErrorAction());
        }
    }

    @Override
    public boolean onBackPressed() {
        // True means the press was consumed here; false is returned on any other page or when
        // there is no pager.
        if (getView() != null && getView().findViewById(R.id.viewPager) != null) {
            ViewPager viewPager = ((ViewPager) getView().findViewById(R.id.viewPager));
            // Only page 1 is handled: the pager animates back to page 0, then the adapter scrolls
            // its single-recommendation page to the top and reloads the recommendation list. Back
            // on page 0 or any page above 1 returns false.
            if (viewPager.getCurrentItem() == 1) {
                viewPager.setCurrentItem(0, true);
                if(viewPager.getAdapter()!=null && viewPager.getAdapter() instanceof RecommendationPagerAdapter){
                    ((RecommendationPagerAdapter)viewPager.getAdapter()).scrollSingleRecommendToTop();
                    ((RecommendationPagerAdapter)viewPager.getAdapter()).refreshRecommendList();
                }
                return true;
            }  
        } 
		return false;
    }

}

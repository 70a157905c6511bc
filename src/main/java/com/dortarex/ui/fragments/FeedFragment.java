/*
 * Adds a sliding-up panel of search filters to the base feed. onLoaded gives the panel's partial
 * the layout and a base-class action that searches the server and refreshes the list. Turning
 * search mode on shows the panel, and turning it off hides and collapses it. Server searches pass
 * the typed text and the partial's breed, city and sex filters to SearchDogs, then forward the
 * result list to the caller's callback.
 */
package com.dortarex.ui.fragments;

import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.dortarex.R;
import com.dortarex.common.interfaces.TAction;
import com.dortarex.common.utils.standartcallbacks.StandartErrorAction;
import com.dortarex.controlpartial.feed.SlidingMenuPartial;
import com.dortarex.flavor_base.ui.fragments.FlavourBaseFeedFragment;
import com.dortarex.fw.models.Dog;
import com.dortarex.fw.serverapi.search.SearchDogs;
import com.dortarex.ui.fragments.abs.RusBaseFeedFragment;

import java.util.List;

public class FeedFragment extends RusBaseFeedFragment {

    /**
     * Holds the filter choices made in the panel. They are read again on each searchWithText call,
     * so a change applies to the next search.
     */
    SlidingMenuPartial slidingMenuPartial = new SlidingMenuPartial();

    @Override
    public void onLoaded() {
        super.onLoaded();

        // The handler and list view go to the base action that runs the search and refreshes that
        // list.
        final Handler handler = new Handler();
        final ListView lv = (ListView) getView().findViewById(R.id.feed_list_view);
        SlidingUpPanelLayout slidingPanelLayout = (SlidingUpPanelLayout) getView().findViewById(R.id.sliding_layout);
        slidingMenuPartial.init(getView(), slidingPanelLayout, getSearchInServerAndRefreshUIAction(handler, lv));
    }


    @Override
    public void onSearchModeOn() {
        super.onSearchModeOn();
        RelativeLayout slidingPanel = (RelativeLayout)getView().findViewById(R.id.feed_sliding_panel_layout);
        slidingPanel.setVisibility(View.VISIBLE);
    }


    @Override
    public void onSearchModeOff() {
        super.onSearchModeOff();
        RelativeLayout slidingPanel = (RelativeLayout)getView().findViewById(R.id.feed_sliding_panel_layout);
        // INVISIBLE keeps the panel's layout space.
        slidingPanel.setVisibility(View.INVISIBLE);

        SlidingUpPanelLayout slidingPanelLayout = (SlidingUpPanelLayout) getView().findViewById(R.id.sliding_layout);
        // Collapsed on exit so the panel does not reopen expanded the next time search mode shows
        // it.
        slidingPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
    }

    @Override
    protected FlavourBaseFeedFragment.DogInServerSearchable getDogInServerSearchable() {
        return new FlavourBaseFeedFragment.DogInServerSearchable() {
            @Override
            public void searchWithText(String s, final TAction<List<Dog>> onComplete) {
                // onComplete is called only from the success action; failures go to
                // StandartErrorAction.
                new SearchDogs(getView().getContext()).search(s, slidingMenuPartial.getBreed(), slidingMenuPartial.getCity(), slidingMenuPartial.isMale(), new TAction<List<Dog>>(){
                    @Override
                    public void execute(List<Dog> param) {
                        onComplete.execute(param);
                    }
                }, new StandartErrorAction());
            }
        };
    }
}

/*
 * Shows a given list of recommendations with NewRecommendAdapter and passes a chosen one to the
 * callback it was given. init must supply the list and the callback before onLoaded builds the
 * adapter, and refreshList later redraws the rows.
 */
package com.dortarex.ui.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dortarex.R;
import com.dortarex.common.interfaces.TAction;
import com.dortarex.common.utils.RLog;
import com.dortarex.fw.models.Recommendation;
import com.dortarex.ui.adapters.NewRecommendAdapter;
import com.dortarex.ui.fragments.abs.BaseWoofFragment;

import java.util.List;

public class RecommendationsListFragment extends BaseWoofFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_recommendations, container, false);

        return view;
    }

    private List<Recommendation>        recommendations;
    private TAction<Recommendation> loadingRecommend;

    /**
     * Returns this so the fragment can be created and set up in one expression.
     */
    public RecommendationsListFragment init(List<Recommendation> recommendations,
                                            TAction<Recommendation> loadingRecommend) {

        this.recommendations = recommendations;
        this.loadingRecommend = loadingRecommend;

        return this;
    }

    @Override
    public void onLoaded() {

        super.onLoaded();

        final Handler handler = new Handler();

        if (getView() != null) {
            final ListView lv = (ListView) getView().findViewById(R.id.recommend_list_view);

            if (lv != null) {
                // Each item choice is forwarded to loadingRecommend, and no second callback is
                // passed to the adapter.
                lv.setAdapter(new NewRecommendAdapter(getView().getContext(), recommendations, lv, false, new TAction<Recommendation>() {

                    @Override
                    public void execute(Recommendation recommendation) {

                        loadingRecommend.execute(recommendation);
                    }
                }, null));

            }
        }
    }

    @Override
    public void onResume() {

        super.onResume();


    }

    /**
     * Redraws the rows from the adapter's current data. It returns early if no list was given, if
     * the view is not ready or if the adapter is not the expected type.
     */
    public void refreshList() {

        if (recommendations == null || getView() == null || getView().getContext() == null || getView().findViewById(
                R.id.recommend_list_view) == null) {
            return;
        }

        final ListView lv = (ListView) getView().findViewById(R.id.recommend_list_view);

        if (lv != null && lv.getAdapter() != null && lv.getAdapter() instanceof NewRecommendAdapter) {
            RLog.d("ok", "ok!");
            ((NewRecommendAdapter) lv.getAdapter()).notifyDataSetChanged();
        }
    }
}

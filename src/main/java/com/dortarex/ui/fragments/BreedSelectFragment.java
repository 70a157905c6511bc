/*
 * Once the base class signals onLoaded, this fragment fetches all breeds with BreedGetAll and
 * fills the list view with a SingleBreedAdapter. The result is posted through a Handler created in
 * onLoaded, so the adapter is set on that Handler's thread. Failures go to StandartErrorAction.
 * newInstance attaches an empty Bundle as the fragment's arguments.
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
import com.dortarex.common.utils.standartcallbacks.StandartErrorAction;
import com.dortarex.fw.models.Breed;
import com.dortarex.fw.serverapi.breed.BreedGetAll;
import com.dortarex.ui.adapters.SingleBreedAdapter;
import com.dortarex.ui.fragments.abs.BaseWoofFragment;

import java.util.List;

/**
 * Use the {@link BreedSelectFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class BreedSelectFragment extends BaseWoofFragment {

    private static TAction<Breed> onBreedSelectedAction;
    public static BreedSelectFragment newInstance() {
        BreedSelectFragment fragment = new BreedSelectFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public BreedSelectFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.activity_invite_friend, container, false);

        return view;
    }

    @Override
    public void onLoaded() {
        super.onLoaded();
        // Bound to the Looper of the thread running onLoaded, so the posted Runnable runs there no
        // matter which thread delivers the breeds.
        final Handler handler = new Handler();
        new BreedGetAll(getView().getContext()).get(new TAction<List<Breed>>() {
            @Override
            public void execute(final List<Breed> param) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // getListView gives null when the view has no child with id listView, and
                        // in that case the adapter is not set.
                        if (getListView() == null) {
                            return;
                        }
                        getListView().setAdapter(new SingleBreedAdapter(getView().getContext(), param));
                    }
                });
            }
        }, new StandartErrorAction() );
    }

    /**
     * The list is looked up again on every call rather than cached. This relies on getView() being
     * non-null, so it only works while the fragment has a view.
     */
    protected ListView getListView() {
        return (ListView) getView().findViewById(R.id.listView);
    }

}

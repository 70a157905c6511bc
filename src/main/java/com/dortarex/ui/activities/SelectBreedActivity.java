/*
 * Lets the user pick a breed from the full list fetched from the server, filtered as they type in
 * the search field that TopSearchActivity provides. onCreate stores the fetched list in
 * baseObjects and attaches the adapter through a handler. Each text change rebuilds the visible
 * list from baseObjects by case-insensitive substring match. Confirming hands the adapter's
 * selected breed to a static callback that a caller registers beforehand, then closes the screen.
 */
package com.dortarex.ui.activities;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;

import com.flurry.android.FlurryAgent;
import com.dortarex.R;
import com.dortarex.common.interfaces.TAction;
import com.dortarex.common.utils.standartcallbacks.StandartErrorAction;
import com.dortarex.fw.managers.FlurryManager;
import com.dortarex.fw.models.Breed;
import com.dortarex.fw.serverapi.breed.BreedGetAll;
import com.dortarex.ui.activities.abs.TopSearchActivity;
import com.dortarex.ui.adapters.SingleBreedAdapter;

import java.util.ArrayList;
import java.util.List;

public class SelectBreedActivity extends TopSearchActivity<Breed> {
    /**
     * Static, so a caller can register it before this activity starts; it stays set for later
     * instances until it is replaced.
     */
    private static TAction<Breed> onBreedSelectedAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Handler handler = new Handler();

        new BreedGetAll(this).get(
                new TAction<List<Breed>>() {
                    @Override
                    public void execute(List<Breed> param) {
                        // baseObjects is assigned before the adapter is posted, so once an adapter
                        // exists the full list is ready for filtering.
                        baseObjects = param;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                getListView().setAdapter(new SingleBreedAdapter(SelectBreedActivity.this, baseObjects));
                            }
                        });
                    }
                },
                new StandartErrorAction()
        );
    }

    @Override
    protected String getTopSearchTitle() {
        return getString(R.string.search_breed_activity_top_header_txt);
    }

    @Override
    protected String getSearchHint() {
        return getString(R.string.select_breed_activity_hint_txt);
    }

    @Override
    protected void onAfterSearchTextChanged(Editable s) {
        Handler handler = new Handler();

        if (getListView() != null) {
            final SingleBreedAdapter singleUserListAdapter = (SingleBreedAdapter)getListView().getAdapter();

            // Filtering runs only after the adapter is attached, which means baseObjects has
            // already been loaded.
            if (singleUserListAdapter != null) {
                if (s.equals("")) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            getListView().setSelection(0);
                        }
                    });
                    singleUserListAdapter.reloadList(baseObjects, handler);
                } else {
                    final Handler refreshListHandler = new Handler();
                    final List<Breed> foundBreeds = new ArrayList<Breed>();
                    // Matches anywhere in the name and ignores case, so typing "ter" keeps both
                    // "Terrier" and "Setter".
                    for (final Breed b : baseObjects) {
                        if (b.getName().toLowerCase().contains(s.toString().toLowerCase())) {
                            foundBreeds.add(b);
                        }
                    }
                    // The jump to the top is posted through a handler created on the calling
                    // thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (getListView() != null) {
                                getListView().setSelection(0);
                            }
                        }
                    });
                    // The adapter gets the filtered copy, while baseObjects is never narrowed, so
                    // each change filters the full list again.
                    singleUserListAdapter.reloadList(foundBreeds, refreshListHandler);
                }
            }
        }


    }

    @Override
    public void onOKClick() {
        SingleBreedAdapter breedAdapter = (SingleBreedAdapter)getListView().getAdapter();

        // Without an adapter the list has not loaded and the screen stays open. With one, the
        // screen closes whether or not a breed was chosen.
        if (breedAdapter != null) {
            Breed selectedBreed = breedAdapter.getSelectedBreed();
            if (selectedBreed != null) {
                // The analytics event and the callback fire only when a breed is actually
                // selected.
                FlurryManager.sendActionEvent("Choose Breed");
                if (onBreedSelectedAction != null) {
                    onBreedSelectedAction.execute(selectedBreed);
                }
            }
            finish();
        }
    }

    public static void setOnBreedSelectedAction(TAction<Breed> action) {
        onBreedSelectedAction = action;
    }

    @Override
    protected void onStop() {
        FlurryManager.endSession(this);
        super.onStop();
    }

    @Override
    protected void onStart() {
        FlurryAgent.setLogEnabled(false);
        FlurryManager.startSession(this);
        super.onStart();
    }
}

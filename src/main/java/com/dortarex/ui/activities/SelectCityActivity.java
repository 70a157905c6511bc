/*
 * Lets the user pick a city from the full list fetched from the server, narrowed as they type in
 * the search field that TopSearchActivity provides. onCreate stores the fetched list in
 * baseObjects and attaches the adapter through a handler. Each text change rebuilds the visible
 * list from baseObjects, keeping names that begin with the typed text. Confirming hands the
 * selected city to a static callback that a caller registers beforehand, then closes the screen.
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
import com.dortarex.fw.models.City;
import com.dortarex.fw.serverapi.city.CityGetAll;
import com.dortarex.ui.activities.abs.TopSearchActivity;
import com.dortarex.ui.adapters.SingleCityAdapter;

import java.util.ArrayList;
import java.util.List;

public class SelectCityActivity extends TopSearchActivity<City> {
    /**
     * Static, so a caller can register it before this activity starts; it stays in effect for
     * later instances until it is replaced.
     */
    private static TAction<City> onCitySelectedAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Handler handler = new Handler();

        new CityGetAll(this).get(
                new TAction<List<City>>() {
                    @Override
                    public void execute(List<City> param) {
                        // The list is stored before the adapter is posted, so filtering never sees
                        // an adapter without its data.
                        baseObjects = param;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                getListView().setAdapter(new SingleCityAdapter(SelectCityActivity.this, baseObjects));
                            }
                        });
                    }
                },
                new StandartErrorAction()
        );
    }

    @Override
    protected String getTopSearchTitle() {
        return getString(R.string.search_city_activity_top_header_txt);
    }

    @Override
    protected String getSearchHint() {
        return getString(R.string.select_city_activity_hint_txt);
    }

    @Override
    protected void onAfterSearchTextChanged(Editable s) {
        Handler handler = new Handler();

        if (getListView() != null) {
            final SingleCityAdapter singleUserListAdapter = (SingleCityAdapter)getListView().getAdapter();

            // Filtering runs only once the adapter is attached, which guarantees baseObjects is
            // loaded.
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
                    final List<City> foundBreeds = new ArrayList<City>();
                    for (final City c : baseObjects) {
                        // Only names that start with the text count, ignoring case: "sa" keeps
                        // "Santiago" but not "Osaka".
                        if (c.getName().toLowerCase().startsWith(s.toString().toLowerCase())) {
                            foundBreeds.add(c);
                        }
                    }
                    // The scroll back to the first row is posted through the handler created on
                    // this thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (getListView() != null) {
                                getListView().setSelection(0);
                            }
                        }
                    });
                    // The adapter receives the filtered copy; baseObjects keeps every city, so
                    // each change filters the whole list again.
                    singleUserListAdapter.reloadList(foundBreeds, refreshListHandler);
                }
            }
        }


    }

    @Override
    public void onOKClick() {
        SingleCityAdapter cityAdapter = (SingleCityAdapter)getListView().getAdapter();

        // With no adapter the city list has not loaded yet and the screen stays open. Otherwise it
        // closes, selected city or not.
        if (cityAdapter != null) {
            City selectedBreed = cityAdapter.getSelectedCity();
            if (selectedBreed != null) {
                // The analytics event and the callback happen only when a city is selected.
                FlurryManager.sendActionEvent("Choose Breed");
                if (onCitySelectedAction != null) {
                    onCitySelectedAction.execute(selectedBreed);
                }
            }
            finish();
        }
    }

    public static void setOnCitySelectedAction(TAction<City> action) {
        onCitySelectedAction = action;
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

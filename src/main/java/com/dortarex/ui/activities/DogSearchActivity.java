/*
 * Lists dogs from a server search and narrows the list as the user types. onCreate runs an
 * empty-query search and, through a handler made on the main thread, puts the results in a
 * MiniDogsAdapter. Each later text change sends a new search and reloads that adapter, ignoring
 * replies for text no longer in the box.
 */
package com.dortarex.ui.activities;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.widget.Adapter;
import android.widget.ListView;

import com.dortarex.R;
import com.dortarex.common.interfaces.TAction;
import com.dortarex.common.utils.standartcallbacks.StandartErrorAction;
import com.dortarex.fw.models.Dog;
import com.dortarex.fw.serverapi.search.SearchDogs;
import com.dortarex.ui.activities.abs.TopSearchActivity;
import com.dortarex.ui.adapters.MiniDogsAdapter;

import java.util.LinkedHashSet;
import java.util.List;

public class DogSearchActivity extends TopSearchActivity<Dog> {

    private LinkedHashSet<Dog> defaultDogsList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final ListView lv = getListView();
        // Created in onCreate, so it runs posted work on the main thread, where the adapter must
        // be set.
        final Handler handler = new Handler();
        new SearchDogs(this).search("", new TAction<List<Dog>>() {
            @Override
            public void execute(List<Dog> param) {
                defaultDogsList = new LinkedHashSet<Dog>();

                final MiniDogsAdapter miniDogsAdapter = new MiniDogsAdapter(
                        DogSearchActivity.this, param);

                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        lv.setAdapter(miniDogsAdapter);
                    }


                });
            }

        }, new StandartErrorAction());
    }

    @Override
    protected String getTopSearchTitle() {
        return getString(R.string.explore_dortarex_users);
    }

    @Override
    protected String getSearchHint() {
        return getResources()
                .getString(R.string.activity_search_for_friends_search_hint);
    }

    /**
     * The OK action does nothing on this screen.
     */
    @Override
    public void onOKClick() {

    }

    @Override
    protected void onAfterSearchTextChanged(Editable s) {
        final Adapter adapter = getListView().getAdapter();
        final Handler handler = new Handler();
        final String currentString = s.toString();

        // Searches start only after the first results have set the adapter; typing before then is
        // ignored.
        if (adapter instanceof MiniDogsAdapter) {
            new SearchDogs(this).search(s.toString(),
                    new TAction<List<Dog>>() {
                        @Override
                        public void execute(List<Dog> param) {
                            // Drops stale replies: results apply only if the box still holds the
                            // text they were requested for, e.g. a reply for "ma" is ignored once
                            // the text is "max".
                            if (currentString.equals(getEditText().getText().toString()))
                                ((MiniDogsAdapter) adapter).reloadList(param, handler);
                        }
                    }, new StandartErrorAction());
        }

    }

}

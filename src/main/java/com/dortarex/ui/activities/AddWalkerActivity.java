/*
 * Lets the user pick another user to add as a walker of the current dog. onCreate fills the list
 * with an empty-text search, removes the current user and the dog's existing walkers, and keeps
 * that result in baseObjects. Each text change runs a new search through the same filter, or
 * restores baseObjects when the text is cleared. onOKClick asks the user to confirm the adapter's
 * selected user, sends the add request and closes the screen on success. A Flurry analytics
 * session is opened in onStart and closed in onStop.
 */
package com.dortarex.ui.activities;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;

import com.flurry.android.FlurryAgent;
import com.dortarex.R;
import com.dortarex.common.interfaces.Action;
import com.dortarex.common.interfaces.TAction;
import com.dortarex.common.utils.standartcallbacks.StandartErrorAction;
import com.dortarex.fw.managers.FlurryManager;
import com.dortarex.fw.managers.UserManager;
import com.dortarex.fw.models.User;
import com.dortarex.fw.serverapi.dog.DogDogWalkersAdd;
import com.dortarex.fw.serverapi.dog.DogDogWalkersGetAll;
import com.dortarex.fw.serverapi.search.SearchUsers;
import com.dortarex.ui.activities.abs.TopSearchActivity;
import com.dortarex.ui.adapters.SingleUserListAdapter;
import com.dortarex.ui.dialog.DialogGenerator;
import com.dortarex.ui.dialog.inflatable.PopUpGreenYesNo;

import java.util.List;

public class AddWalkerActivity extends TopSearchActivity<User> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        FlurryManager.sendTimedViewEvent(this);

        // Created on the thread running onCreate, so the post below applies the adapter change on
        // that thread's looper, whichever thread delivers the search result.
        final Handler handler = new Handler();


        // The walker list is requested only when the current dog has none loaded, and the search
        // below starts without waiting for this request.
        if (UserManager.getInstance().getCurrentDog().getDogWalkers() == null) {
            new DogDogWalkersGetAll(this).get(new TAction<List<User>>() {
                @Override
                public void execute(List<User> param) {

                }
            },
            new StandartErrorAction());
        }

        // An empty query fetches the initial list, which later becomes the restore point when the
        // search box is cleared.
        new SearchUsers(this).search("", new TAction<List<User>>() {

            @Override
            public void execute(final List<User> param) {

                // Removing the current user and every user already among the dog's walkers keeps
                // people who cannot be added out of the list. The same filtering is repeated for
                // typed searches.
                if (param.contains(UserManager.getInstance().getCurrentUser())) {
                    param.remove(UserManager.getInstance().getCurrentUser());
                }

                if (UserManager.getInstance().getCurrentDog().getDogWalkers() != null) {
                    for (User user : UserManager.getInstance().getCurrentDog().getDogWalkers()) {
                        if (param.contains(user)) {
                            param.remove(user);
                        }
                    }
                }

                // Saved before the adapter is built, so onAfterSearchTextChanged can restore
                // exactly this list.
                baseObjects = param;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        getListView().setAdapter(new SingleUserListAdapter(AddWalkerActivity.this, baseObjects));
                    }
                });
            }
        }, new StandartErrorAction());
    }


    @Override
    protected String getTopSearchTitle() {
        return getString(R.string.add_walker_activity_top_title_txt);
    }

    @Override
    protected String getSearchHint() {
        return getString(R.string.add_walker_activity_hint_txt);

    }

    @Override
    protected void onAfterSearchTextChanged(final Editable s) {

        // Captured now so the response can be matched against the text in the box when it arrives.
        final String currentString = s.toString();

        final Handler handler = new Handler();
        final SingleUserListAdapter singleUserListAdapter = (SingleUserListAdapter) getListView().getAdapter();

        // Empty text skips the network and puts the onCreate list back. If no adapter is set yet,
        // nothing happens.
        if (s.toString().equals("")) {// restore old data
            if (singleUserListAdapter != null) {
                singleUserListAdapter.reloadList(baseObjects, handler);
            }
            return;
        }

        final Handler refreshListHandler = new Handler();
        // Each keystroke sends its own request, so responses can arrive out of order. For example,
        // after typing ma then max, a late ma response finds max in the box and is ignored by the
        // check inside.
        new SearchUsers(this).search(s.toString(), new TAction<List<User>>() {

            @Override
            public void execute(final List<User> param) {

                // only if the text hasn't changed while performing the httpCall
                if (currentString.equals(getEditText().getText().toString())) {

                    if (param.contains(UserManager.getInstance().getCurrentUser())) {
                        param.remove(UserManager.getInstance().getCurrentUser());
                    }

                    if (UserManager.getInstance().getCurrentDog().getDogWalkers() != null) {
                        for (User user : UserManager.getInstance().getCurrentDog().getDogWalkers()) {
                            if (param.contains(user)) {
                                param.remove(user);
                            }
                        }
                    }

                    if (singleUserListAdapter != null && param != null && refreshListHandler != null) {
                        // Scrolls back to the top on the handler's thread, then reloads the
                        // adapter with the filtered results.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (getListView() != null) {
                                    getListView().setSelection(0);
                                }
                            }
                        });
                        singleUserListAdapter.reloadList(param, refreshListHandler);
                    }
                }
            }
        }, new StandartErrorAction());
    }


    @Override
    public void onOKClick() {

        final SingleUserListAdapter singleUserListAdapter = (SingleUserListAdapter) getListView().getAdapter();
        // With no adapter or no selection, the OK tap does nothing.
        final User selectedUser = singleUserListAdapter != null ? singleUserListAdapter.getSelectedUser() : null;
        if (selectedUser != null) {
            // show are u sure pop up
            DialogGenerator.generate(this,
                    new PopUpGreenYesNo(getString(R.string.add_walker_activity_yes_no_pop_up_header_txt),
                            getString(R.string.add_walker_activity_yes_no_pop_up_body_1_txt) + selectedUser.getFirstName() + getString(R.string.add_walker_activity_yes_no_pop_up_body_2_txt),
                            null,
                            null,
                            new TAction<Action>() {

                                @Override
                                public void execute(final Action onFinish) {
                                    // The popup hands over onFinish. It is called on both success
                                    // and error, but only success also closes this activity, so a
                                    // failed add leaves the user on this screen.
                                    new DogDogWalkersAdd(AddWalkerActivity.this).add(UserManager.getInstance().getCurrentDog(), selectedUser, new Action() {

                                                @Override
                                                public void execute() {
                                                    onFinish.execute();
                                                    AddWalkerActivity.this.finish();
                                                }
                                            },
                                            new TAction<String>() {
                                                @Override
                                                public void execute(String param) {
                                                    onFinish.execute();
                                                }
                                            });
                                }
                            },
                            null));
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Applied right after super.finish, so the closing transition uses these animations.
        overridePendingTransition(R.anim.hold, R.anim.quick_out_to_right);
    }

    @Override
    protected void onStop() {
        FlurryManager.endSession(this);
        super.onStop();
    }

    @Override
    protected void onStart() {
        // Flurry's own logging is turned off before each session start. The session opened here is
        // ended in onStop.
        FlurryAgent.setLogEnabled(false);
        FlurryManager.startSession(this);
        super.onStart();
    }
}

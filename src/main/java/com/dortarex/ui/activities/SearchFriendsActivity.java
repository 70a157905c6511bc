/*
 * Shows a searchable list of dogs where dogs belonging to the user's social friends are listed
 * before all others. On creation the social friends are loaded and the text watcher is attached.
 * Then an empty-query search fills the default list, attaches the list adapter and enables the
 * search field. Each later edit runs a new server search for the typed text, drops answers whose
 * query no longer matches the field, and reloads the same adapter with the friends-first ordering.
 * A clear button shows while the field holds text and empties the field when tapped.
 */
package com.dortarex.ui.activities;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.flurry.android.FlurryAgent;
import com.dortarex.R;
import com.dortarex.common.interfaces.TAction;
import com.dortarex.common.utils.standartcallbacks.StandartErrorAction;
import com.dortarex.fw.managers.FlurryManager;
import com.dortarex.fw.managers.UserManager;
import com.dortarex.fw.models.Dog;
import com.dortarex.fw.models.User;
import com.dortarex.fw.serverapi.search.SearchDogs;
import com.dortarex.ui.activities.abs.WoofActivity;
import com.dortarex.ui.adapters.MiniDogsAdapter;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public class SearchFriendsActivity extends WoofActivity {

    /**
     * Friends of the current user; never null after initButton, because a missing list is replaced
     * by an empty one. facebookContain reads it for every dog that is sorted.
     */
    private List<User> socialFriends;
    /**
     * Friends-first result of the empty query, kept so the unfiltered list can be rebuilt; it
     * stays null until that first search answers.
     */
    private LinkedHashSet<Dog> defaultDogsList;

    /**
     * Created on the thread that runs onCreate, so runnables posted to it change views on that
     * thread even when search callbacks arrive elsewhere.
     */
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        handler = new Handler();

        super.onCreate(savedInstanceState);

        FlurryManager.sendTimedViewEvent(this);

        setContentView(R.layout.activity_search_for_friends);
        final ListView lv = (ListView)findViewById(R.id.listView);
        // Must run before the search below, because the search callback sorts with socialFriends,
        // which initButton sets.
        initButton();
        // An empty query asks the server for the default dog list.
        new SearchDogs(this).search(
                "",
                new TAction<List<Dog>>() {
                    @Override
                    public void execute(List<Dog> param) {
                        defaultDogsList = new LinkedHashSet<Dog>();
                        specialSort(defaultDogsList, param);
                        final MiniDogsAdapter miniDogsAdapter = new MiniDogsAdapter(SearchFriendsActivity.this, new ArrayList<Dog>(defaultDogsList), false);
                        // The adapter is built inside the callback, but it is attached through the
                        // handler so the ListView and search field change on the handler's thread.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                lv.setAdapter(miniDogsAdapter);
                                // Search is switched on only once the default list is attached, so
                                // the watcher always finds an adapter to reload.
                                findViewById(R.id.search_edit_text).setEnabled(true);
                            }
                        });
                    }
                },
                new StandartErrorAction()
        );
    }

    // Dogs of social friends come first, then all others, each group in original order
    private void specialSort(LinkedHashSet<Dog> desList, List<Dog> dogs) {
        ArrayList<Dog> tempFacebookList = new ArrayList<Dog>();
        ArrayList<Dog> tempOthersList = new ArrayList<Dog>();
        for (Dog dog : dogs) {
            if (facebookContain(dog)) {
                tempFacebookList.add(dog);
            } else {
                tempOthersList.add(dog);
            }
        }
        // Adding friends' dogs first fixes their place at the front. The set keeps insertion order
        // and drops a dog equal to one already added. Example: dogs A, B, C, where only B is a
        // friend's dog, give B, A, C.
        desList.addAll(tempFacebookList);
        desList.addAll(tempOthersList);
    }

    /**
     * Linear scan that stops at the first friend the dog matches through isSocialFriend. With no
     * friends it returns false, so every dog lands in the others group.
     */
    private boolean facebookContain(Dog dog) {
        boolean result = false;
        if (!socialFriends.isEmpty()) {
            for (User user : socialFriends) {
                if (dog.isSocialFriend(user)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    public void initButton() {
        final ListView lv = (ListView)findViewById(R.id.listView);

        socialFriends = UserManager.getInstance().getSocialFriends();
        if (socialFriends == null) {
            socialFriends = new ArrayList<User>();
        }

        ((EditText)findViewById(R.id.search_edit_text)).addTextChangedListener(new TextWatcher() {
            // Holds whether the field was empty after the last edit, so the clear button is
            // toggled only when the text moves between empty and non-empty. Typing "a" into an
            // empty field shows the button; deleting it hides the button again.
            public boolean[] isEmpty = new boolean[] {true};

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
                // The query is captured now so the search callback can compare it with what the
                // field holds when the answer arrives.
                final String currentString = s.toString();
                if (isEmpty[0] && !s.toString().equals("")) {
                    isEmpty[0] = false;
                    findViewById(R.id.clear_button).setVisibility(View.VISIBLE);
                } else if (!isEmpty[0] && s.toString().equals("")) {
                    isEmpty[0] = true;
                    findViewById(R.id.clear_button).setVisibility(View.GONE);
                }

                // Reuses the adapter attached by the default search; only its list is replaced.
                final MiniDogsAdapter miniDogsAdapter = (MiniDogsAdapter)lv.getAdapter();
                if (s.equals("")) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(lv != null){
                                lv.setSelection(0);
                            }
                        }
                    });
                    miniDogsAdapter.reloadList(new ArrayList<Dog>(defaultDogsList), handler);
                } else {
                    new SearchDogs(SearchFriendsActivity.this).search(
                            s.toString(),
                            new TAction<List<Dog>>() {
                                // If results for "re" arrive after the field already reads "rex",
                                // currentString differs from the field text and nothing is
                                // reloaded.
                                @Override
                                public void execute(List<Dog> param) {
                                    // Ignore results of outdated queries
                                    if (findViewById(R.id.search_edit_text) != null && currentString.equals(((EditText)findViewById(R.id.search_edit_text)).getText().toString()))     {
                                        LinkedHashSet<Dog> tempLinkedHashSet = new LinkedHashSet<Dog>();
                                        // Search results get the same friends-first ordering as
                                        // the default list.
                                        specialSort(tempLinkedHashSet, param);
                                        // Scrolling to the top is posted so it runs on the
                                        // handler's thread; the reload is given the same handler.
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if(lv != null){
                                                    lv.setSelection(0);
                                                }
                                            }
                                        });
                                        miniDogsAdapter.reloadList(new ArrayList<Dog>(tempLinkedHashSet), handler);

                                    }
                                }
                            },
                            new StandartErrorAction()
                    );
                }
            }
        });

        // Setting empty text triggers the watcher above, which hides this button and starts a
        // search for the empty text.
        findViewById(R.id.clear_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((EditText)findViewById(R.id.search_edit_text)).setText("");
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // Sets the closing transition with the hold and quick_out_to_right animations; it has to
        // come right after finish to apply to this exit.
        overridePendingTransition(R.anim.hold, R.anim.quick_out_to_right);
    }

    @Override
    protected void onStop() {
        // The analytics session is closed before the superclass stop, mirroring onStart, which
        // opens it before the superclass start.
        FlurryManager.endSession(this);
        super.onStop();
    }

    @Override
    protected void onStart() {
        // Flurry logging is turned off before this screen's session starts.
        FlurryAgent.setLogEnabled(false);
        FlurryManager.startSession(this);
        super.onStart();
    }
}

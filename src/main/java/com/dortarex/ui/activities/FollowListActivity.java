/*
 * Shows either the dogs a given dog follows or the dogs that follow it, chosen by the intent
 * extras "isFollowing" and "dogID". The dog is taken from the signed-in user when the ID matches,
 * otherwise from DogCache. Its stored list is shown at once, and if that list is null or empty a
 * DogFollowingFollowersGet request fetches it, saves it on the dog and shows it. loadList keeps
 * the first non-empty list it gets as baseList, which the search filter works from. On the user's
 * own dog, the search field is replaced by a button that opens SearchFriendsActivity; on other
 * dogs, typing filters baseList by dog or owner name.
 */
package com.dortarex.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.dortarex.R;
import com.dortarex.common.interfaces.TAction;
import com.dortarex.fw.caches.DogCache;
import com.dortarex.fw.managers.FlurryManager;
import com.dortarex.fw.managers.UserManager;
import com.dortarex.fw.models.Dog;
import com.dortarex.fw.models.User;
import com.dortarex.fw.serverapi.dog.DogFollowingFollowersGet;
import com.dortarex.ui.activities.abs.WoofActivity;
import com.dortarex.ui.adapters.MiniDogsAdapter;

import java.util.ArrayList;
import java.util.List;

public class FollowListActivity extends WoofActivity
{
    /**
     * The dog whose list is shown, set in onCreate before any other method here reads it.
     */
    private Dog currentDog;
    /**
     * Unfiltered list that the search filter starts from, set only by loadList.
     */
    private List<Dog> baseList;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        FlurryManager.sendTimedViewEvent(this);
        setContentView(R.layout.activity_follow_list);
        // A missing "isFollowing" extra defaults to the following list.
        boolean isFollowing = getIntent().getExtras().getBoolean("isFollowing", true);
        // -1 marks a missing "dogID" extra; the value is boxed, so the check below uses equals.
        Long dogID = getIntent().getExtras().getLong("dogID", -1l);
        // Without an ID the screen closes, and the return skips the rest of the setup.
        if (dogID.equals(-1l))
        {
            finish();
            return;
        }
        // When the ID is the signed-in user's dog, that same instance is used, so lists saved on
        // it below are kept on the user's dog.
        if (dogID.equals(UserManager.getInstance().getCurrentDog().getId()))
        {
            currentDog = UserManager.getInstance().getCurrentDog();
        }
        else
        {
            currentDog = DogCache.getInstance().getObjectById(dogID);
        }
        if (isFollowing)
        {
            setHeader(getString(R.string.follow_list_activity_following_txt));
            // The stored list is still loaded on the next line, and the fetch only replaces the
            // adapter later, when its response arrives.
            if (currentDog.getFollowings() == null || currentDog.getFollowings().isEmpty())
            {
                getListAndLoadList(true);
            }
            loadList(currentDog.getFollowings());
        }
        else
        {
            setHeader(getString(R.string.follow_list_activity_followers_txt));
            if (currentDog.getFollowers() == null || currentDog.getFollowers().isEmpty())
            {
                getListAndLoadList(false);
            }
            loadList(currentDog.getFollowers());
        }
        initSearchField();
    }

    /**
     * Fetches the chosen list asynchronously. On success it saves the list on currentDog and posts
     * loadList to the Handler made here. That Handler is bound to the thread that calls this
     * method, which from onCreate is the UI thread. The error callbacks do nothing, so on failure
     * the stored list stays on screen.
     */
    private void getListAndLoadList(boolean isFollowing)
    {
        final Handler handler = new Handler();
        if (isFollowing)
        {
            new DogFollowingFollowersGet(this).getFollowings(currentDog, new TAction<List<Dog>>()
            {
                @Override
                public void execute(final List<Dog> param)
                {
                    // Saving the list on the dog makes the non-empty check in onCreate skip the
                    // fetch the next time this Dog object is used.
                    currentDog.setFollowings(param);
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            loadList(param);
                        }
                    });
                }
            }, new TAction<String>()
            {
                @Override
                public void execute(final String param)
                {

                }
            });
        }
        else
        {
            new DogFollowingFollowersGet(this).getFollowers(currentDog, new TAction<List<Dog>>()
            {
                @Override
                public void execute(final List<Dog> param)
                {
                    currentDog.setFollowers(param);
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            loadList(param);
                        }
                    });
                }
            }, new TAction<String>()
            {
                @Override
                public void execute(final String param)
                {

                }
            });
        }
    }

    private void initSearchField()
    {
        final Handler handler = new Handler();
        // The signed-in user's own dog gets a button to find more friends instead of a filter
        // field.
        if (currentDog.isCurrent())
        {
            findViewById(R.id.search_edit_text).setVisibility(View.GONE);
            findViewById(R.id.search_btn).setVisibility(View.VISIBLE);
            findViewById(R.id.search_btn).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    FlurryManager.sendActionEvent("Search More Friends");
                    Intent i = new Intent(FollowListActivity.this, SearchFriendsActivity.class);
                    FollowListActivity.this.startActivity(i);
                    FollowListActivity.this.overridePendingTransition(R.anim.quick_in_from_right,
                            R.anim.hold);
                }
            });
        }
        else
        {
            findViewById(R.id.search_edit_text).setVisibility(View.VISIBLE);
            findViewById(R.id.search_btn).setVisibility(View.GONE);
            ((EditText)findViewById(R.id.search_edit_text)).addTextChangedListener(new TextWatcher() {

                public boolean[] isEmpty = {true};
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after)
                {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count)
                {

                }

                @Override
                public void afterTextChanged(Editable s)
                {
                    ListView lv = ((ListView)findViewById(R.id.listView));
                    MiniDogsAdapter miniDogsAdapter = (MiniDogsAdapter)(MiniDogsAdapter)lv.getAdapter();
                    // Clearing the text asks the current adapter to reload baseList, passing the
                    // Handler, instead of creating a new adapter.
                    if (s.toString().equals(""))
                    {
                        miniDogsAdapter.reloadList(baseList, handler);
                    }
                    else if (baseList != null)
                    {
                        ArrayList<Dog> tempArray = new ArrayList<Dog>();
                        // Example: with baseList holding dogs named Rex and Bella, typing "RE"
                        // keeps only Rex, because "rex" contains "re".
                        for (Dog dog : baseList)
                        {
                            if (checkIfDogContains(dog, s.toString()))
                            {
                                tempArray.add(dog);
                            }
                        }
                        // baseList is non-null here, so loadList replaces it only when it is
                        // empty, and then the filtered list is empty too.
                        loadList(tempArray);
                    }
                }
            });
        }
    }

    /**
     * Returns true when the lower-cased dog name, or any owner's lower-cased name, contains the
     * lower-cased s. A dog with no name and no owners never matches.
     */
    private boolean checkIfDogContains(Dog dog, String s)
    {
        // The Javadoc's lower-casing of s is done once per call, before the name and owner checks.
        s = s.toLowerCase();
        if (dog.getName() != null && dog.getName().toLowerCase().contains(s))
        {
            return true;
        }
        if (dog.getOwners() != null && dog.getOwners().size() != 0)
        {
            for (User user : dog.getOwners())
            {
                if (user.getName().toLowerCase().contains(s))
                {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * The adapter shows the given list. A list passed in becomes the base for the search filter
     * while the base is null or empty.
     */
    private void loadList(List<Dog> dogArrayList)
    {
        if (baseList == null || baseList.isEmpty())
        {
            baseList = dogArrayList;
        }
        final ListView lv = (ListView)findViewById(R.id.listView);
        lv.setSelection(0);
        // A new adapter is made on every call, so the filtered and unfiltered views never share an
        // adapter.
        lv.setAdapter(new MiniDogsAdapter(this, dogArrayList));
    }

    private void setHeader(String header)
    {
        ((TextView)findViewById(R.id.header_text_view)).setText(header);

    }

    /**
     * Plays a hold-and-slide-out-right animation, the reverse of the slide-in used when screens
     * open.
     */
    @Override
    public void finish()
    {
        super.finish();
        overridePendingTransition(R.anim.hold, R.anim.quick_out_to_right);
    }

    @Override
    protected void onStop()
    {
        // Ends the analytics session opened in onStart, so each visible period is one session.
        FlurryManager.endSession(this);
        super.onStop();
    }

    @Override
    protected void onStart()
    {
        // Analytics logging is turned off before the session starts.
        FlurryAgent.setLogEnabled(false);
        FlurryManager.startSession(this);
        super.onStart();
    }
}

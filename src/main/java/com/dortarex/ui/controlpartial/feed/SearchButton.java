/*
 * Drives a search bar over a list that switches between a feed and a dog search. generateView must
 * be called first: it stores the views and callbacks, creates the handler, starts a server fetch
 * of the default dog list, and wires the bar through initButton. In feed mode, a touch on the edit
 * text calls switchToSearch, which gets the default list if needed. loadDogs then slides a row out
 * and puts a MiniDogsAdapter on the list. Typing either restores the default list or runs
 * getSearchAction. switchToFeed clears the text and puts a FeedAdapter back, and the isFeedMode
 * flag tells the touch listener which mode is active.
 */
package com.dortarex.ui.controlpartial.feed;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.dortarex.R;
import com.dortarex.common.interfaces.Action;
import com.dortarex.common.interfaces.TAction;
import com.dortarex.common.utils.standartcallbacks.StandartErrorAction;
import com.dortarex.flavor_base.ui.fragments.FlavourBaseFeedFragment;
import com.dortarex.fw.managers.FlurryManager;
import com.dortarex.fw.managers.UserManager;
import com.dortarex.fw.models.Dog;
import com.dortarex.fw.models.User;
import com.dortarex.fw.serverapi.search.SearchDogs;
import com.dortarex.ui.adapters.FeedAdapter;
import com.dortarex.ui.adapters.MiniDogsAdapter;
import com.dortarex.ui.dialog.DialogGenerator;
import com.dortarex.ui.dialog.inflatable.PopUpNoDog;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public class SearchButton {

    //region vars
    //region private vars
    private static final int FADE_IN_ANIMATION_DURATION = 550;

    private Activity activity;
    private ListView lv;
    private Context context;

    /**
     * Last text seen by the watcher, returned by getSearchString. It stays "" until the user
     * types.
     */
    private String curSearchString = "";
    /**
     * The LinkedHashSet keeps the order built by specialSort and ignores dogs added a second time.
     * It stays null until the first fetch returns.
     */
    private LinkedHashSet<Dog> defaultDogsList;
    private List<User> socialFriends;

    private View view;
    private View addPictureView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private Handler handler;

    /**
     * True while the list shows the feed. Touches on the edit text switch to search only while
     * this is true.
     */
    private boolean isFeedMode = true;
    //endregion

    //region actions
    private Action switchToSearchAction;
    private Action switchToFeedAction;

    private Action onSearchModeOn;
    private FlavourBaseFeedFragment.DogInServerSearchable dogInServerSearchable;

    private Action getSearchAction;
    //endregion
    //endregion

    public boolean isFeedMode() {
        return isFeedMode;
    }




    public View generateView(Activity activity, Context context, ListView lv, SwipeRefreshLayout swipeRefreshLayout, View addPictureView, Action onSearchModeOnAction, FlavourBaseFeedFragment.DogInServerSearchable dogInServerSearchable, Action getSearchAction) {
        this.getSearchAction = getSearchAction;
        this.onSearchModeOn = onSearchModeOnAction;
        this.dogInServerSearchable = dogInServerSearchable;

        // The handler is bound to the thread that calls generateView. All later list and view
        // updates in this class are posted through it.
        handler = new Handler();
        view = View.inflate(context, R.layout.view_search_button, null);
        this.lv = lv;
        this.context = context;
        this.activity = activity;
        this.swipeRefreshLayout = swipeRefreshLayout;
        this.addPictureView = addPictureView;

        // The empty query asks the server for the default list in the background. If the result
        // has not come back by the time search opens, switchToSearch fetches it again.
        new SearchDogs(context).search("", new TAction<List<Dog>>() {
            @Override
            public void execute(List<Dog> dogs) {
                defaultDogsList = new LinkedHashSet<Dog>();
                specialSort(defaultDogsList, dogs);
            }
        }, new StandartErrorAction());

        // specialSort in the callback above reads socialFriends, which initButton fills here. So
        // initButton has to run before that result is handled.
        initButton();
        return view;
    }

    /**
     * Splits dogs into those matching a social friend and the rest, and adds the matching ones
     * first, each group in server order. For example, a server order of [A, B, C] where only C
     * matches gives [C, A, B]. The target set is not cleared, and a dog already in it keeps its
     * earlier place.
     */
    public void specialSort(LinkedHashSet<Dog> desList, List<Dog> dogs){
        ArrayList<Dog> tempFacebookList = new ArrayList<Dog>();
        ArrayList<Dog> tempOthersList = new ArrayList<Dog>();
        for (Dog dog : dogs){
            if (facebookContain(dog)){
                tempFacebookList.add(dog);
            } else tempOthersList.add(dog);
        }
        desList.addAll(tempFacebookList);
        desList.addAll(tempOthersList);
    }

    /**
     * Returns true at the first friend that matches. With no friends, every dog returns false and
     * the server order is kept.
     */
    private boolean facebookContain(Dog dog) {
        boolean isContain = false;
        if (!socialFriends.isEmpty()){
            for (User user:socialFriends){
                if (dog.isSocialFriend(user)) return true;
            }
        }
        return isContain;
    }


    public void initButton(){

        // A null result from the manager is replaced by an empty list so facebookContain can
        // always iterate.
        socialFriends = UserManager.getInstance().getSocialFriends();

        if (socialFriends==null) socialFriends = new ArrayList<User>();

        // Without a current dog, the edit text is hidden and a plain text view opens a dialog
        // instead. None of the search listeners are attached in that case.
        if (UserManager.getInstance().getCurrentDog() == null)
        {
            view.findViewById(R.id.search_edit_text).setVisibility(View.GONE);
            view.findViewById(R.id.search_text_view).setVisibility(View.VISIBLE);
            view.findViewById(R.id.search_text_view).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogGenerator.generate(activity, new PopUpNoDog());
                }
            });
        }
        else
        {
            view.findViewById(R.id.search_edit_text).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // In feed mode, the touch is consumed and the edit text disabled, so it does
                    // not start editing before the switch. loadDogs enables it again after the
                    // slide. In search mode, false lets normal editing proceed.
                    if (isFeedMode) {

                        FlurryManager.sendActionEvent("Search Dogs");

                        view.findViewById(R.id.search_edit_text).setEnabled(false);
                        switchToSearch();

                        return true;
                    }
                    return false;
                }
            });

            ((EditText) view.findViewById(R.id.search_edit_text)).addTextChangedListener(new TextWatcher() {

                // A one-element array gives the anonymous watcher state it can change. It holds
                // whether the text was empty last time, so the clear button only flips when the
                // text goes from empty to non-empty or back.
                final boolean[] isEmpty = {true};

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(final Editable s) {

                    //reload search view
                    curSearchString = s.toString();
                    final String currentString = s.toString();

                    if (isEmpty[0] && !s.toString().equals("")) {
                        isEmpty[0] = false;
                        view.findViewById(R.id.clear_button).setVisibility(View.VISIBLE);
                    } else if (!isEmpty[0] && s.toString().equals("")) {
                        isEmpty[0] = true;
                        view.findViewById(R.id.clear_button).setVisibility(View.GONE);
                    }

                    // Acts only while the list wraps a MiniDogsAdapter, which is the case in
                    // search mode. The cast assumes the list's adapter is a HeaderViewListAdapter.
                    if (((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter() instanceof MiniDogsAdapter) {
                        MiniDogsAdapter miniDogsAdapter = (MiniDogsAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
                        // Empty text restores the default list. Both the reload and the scroll to
                        // the top are posted to the same handler, so the scroll runs after the
                        // swap.
                        if (s.toString().equals("") && defaultDogsList != null) {
                            miniDogsAdapter.reloadList(new ArrayList<Dog>(defaultDogsList), handler);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (lv != null)
                                        lv.setSelection(0);
                                }
                            });
                        } else if (view!=null && view.findViewById(R.id.search_edit_text)!=null && currentString.equals(((EditText)view.findViewById(R.id.search_edit_text)).getText().toString()) && getSearchAction!=null){
                            getSearchAction.execute();
                        }
                    }
                }
            });

            view.findViewById(R.id.clear_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((EditText) view.findViewById(R.id.search_edit_text)).setText("");
                }
            });
        }
    }

    private void switchToSearch() {


        // The flag is cleared first so later touches reach the edit text as normal input.
        isFeedMode = false;

        //region animation


        //region 1. swipe layout disable
        swipeRefreshLayout.setEnabled(false);
        addPictureView.setVisibility(View.VISIBLE);
        view.findViewById(R.id.megnify_icon).setVisibility(View.VISIBLE);

        addPictureView.setVisibility(View.INVISIBLE);
        //endregion

        //region 2. search view fade in

        if (defaultDogsList==null) {
            // The default list is not ready yet, so it is fetched now and loadDogs runs once it
            // arrives. If the fetch fails, the error path puts feed mode back.
            new SearchDogs(context).search("", new TAction<List<Dog>>() {
                @Override
                public void execute(List<Dog> dogs) {
                    defaultDogsList = new LinkedHashSet<Dog>();
                    specialSort(defaultDogsList, dogs);
                    loadDogs();
                }
            }, new StandartErrorAction() {
                @Override
                public void execute(String param) {
                    super.execute(param);
                    // Without the list the touch is undone, so the feed and a later touch work.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            isFeedMode = true;
                            swipeRefreshLayout.setEnabled(true);
                            addPictureView.setVisibility(View.VISIBLE);
                            view.findViewById(R.id.search_edit_text).setEnabled(true);
                        }
                    });
                }
            });
        } else
            loadDogs();
        //endregion
        //endregion
    }

    private void loadDogs() {
        // Slides the target left by the parent's full width over 200 ms. The adapter swap waits
        // for the slide to end.
        final Animation outToLeft = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, -1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        outToLeft.setDuration(200);
        outToLeft.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // If the empty placeholder was showing, it is hidden after the slide and any
                // animation left on it is cleared.
                if (activity != null && activity.findViewById(R.id.empty_place_holder).getVisibility() == View.VISIBLE) {
                    activity.findViewById(R.id.empty_place_holder).setVisibility(View.INVISIBLE);

                    if (activity.findViewById(R.id.empty_place_holder).getAnimation() != null) {
                        activity.findViewById(R.id.empty_place_holder).clearAnimation();
                    }
                }


                // The search adapter is set only when every needed view exists and the default
                // list is loaded. Otherwise the list stays as it was and the edit text stays
                // disabled.
                if (lv!=null && view!=null && context!=null && view.findViewById(R.id.search_edit_text)!=null && defaultDogsList!=null) {
                    final MiniDogsAdapter miniDogsAdapter = new MiniDogsAdapter(context,
                            new ArrayList<Dog>(defaultDogsList), true);

                    // The adapter gets a new ArrayList copied from the set, in the set's order.
                    lv.setAdapter(miniDogsAdapter);

                    view.findViewById(R.id.search_edit_text).setEnabled(true);

                    openKeyboard();

                    if (onSearchModeOn != null){
                        onSearchModeOn.execute();
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        handler.post(new Runnable() {
            @Override
            public void run() {

                // With more than one child, the child at index 1 slides out. Otherwise the empty
                // placeholder slides.
                if (lv.getChildCount() > 1) {
                    lv.getChildAt(1).startAnimation(outToLeft);
                } else {

                    activity.findViewById(R.id.empty_place_holder).startAnimation(outToLeft);
                }
            }
        });
    }

    /**
     * Only requests focus for the edit text and does not show the soft keyboard directly.
     */
    private void openKeyboard() {
        view.findViewById(R.id.search_edit_text).requestFocus();
    }


    /**
     * Expects the list to wrap a MiniDogsAdapter, as it does after loadDogs. Any other wrapped
     * adapter fails the cast below.
     */
    public void switchToFeed() {

        isFeedMode = true;
        view.findViewById(R.id.megnify_icon).setVisibility(View.INVISIBLE);
        ((EditText) view.findViewById(R.id.search_edit_text)).setText("");
        view.findViewById(R.id.clear_button).setVisibility(View.INVISIBLE);

        final MiniDogsAdapter tempMiniDogAdapter = (MiniDogsAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();

        Action returnToFeed = new Action() {
            @Override
            public void execute() {
                if (activity!=null) {


                    // The feed is shown only when a current dog exists and the user's feed is
                    // non-empty. Otherwise an empty FeedAdapter is set and the placeholder is made
                    // visible.
                    if (UserManager.getInstance().getCurrentDog() != null && !UserManager.getInstance().getCurrentUser().getFeed().isEmpty()) {

                        lv.setAdapter(new FeedAdapter(view.getContext(),
                                UserManager.getInstance().getCurrentUser().getFeed(), true));

                    } else {
                        lv.setAdapter(new FeedAdapter(view.getContext(),
                                new ArrayList(),true));

                        activity.findViewById(R.id.empty_place_holder).setVisibility(View.VISIBLE);

                    }
                    addPictureView.setVisibility(View.VISIBLE);
                }
            }
        };

        // With rows present, the mini adapter's moveToRight is given returnToFeed and the handler.
        // With no rows, the feed comes back at once.
        if (tempMiniDogAdapter.getCount()>0) {
            tempMiniDogAdapter.moveToRight(returnToFeed, handler);
        } else returnToFeed.execute();
    }

    public String getSearchString() {
        return curSearchString;
    }




}

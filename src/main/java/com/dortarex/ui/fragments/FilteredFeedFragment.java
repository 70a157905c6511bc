/*
 * Shows a filtered dog photo feed in a list, in one of three modes chosen by the factory methods
 * and kept in the arguments bundle. From onLoaded the first page is fetched into the current
 * user's stored feed. The list is then bound either to that feed or to an empty list with a
 * placeholder. Swipe-to-refresh, resume and scrolling near the bottom all fetch again through
 * FeedGet and pass the results to the user before updating the list's FeedAdapter. Two flags
 * coordinate paging, so one next-page request starts at a time and paging stops after an empty
 * page.
 */
package com.dortarex.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.dortarex.R;
import com.dortarex.WoofApplication;
import com.dortarex.common.interfaces.TAction;
import com.dortarex.common.utils.RLog;
import com.dortarex.common.utils.standartcallbacks.StandartErrorAction;
import com.dortarex.fw.managers.FlurryManager;
import com.dortarex.fw.managers.UserManager;
import com.dortarex.fw.models.Dog;
import com.dortarex.fw.models.GalleryImage;
import com.dortarex.fw.serverapi.gallery.FeedGet;
import com.dortarex.fw.serverapi.search.SearchDogs;
import com.dortarex.ui.adapters.FeedAdapter;
import com.dortarex.ui.controlpartial.feed.SearchButton;
import com.dortarex.ui.fragments.abs.BaseWoofFragment;
import com.dortarex.ui.views.WoofDialogPB;

import java.util.ArrayList;
import java.util.List;

public class FilteredFeedFragment extends BaseWoofFragment {

    /**
     * Bundle keys, and the mode values that the factory methods write and onCreate reads back.
     */
    private static String MODE = "mode";
    private static String RECOMMENDATIONS = "recommendations";
    private static String PICK_OF_THE_DAY = "pick_of_the_day";
    private static String BREED = "breed";
    private static String BREED_ID = "breed_ID";

    /**
     * Feed filter passed to every FeedGet call; it is set only in onCreate, so it stays null when
     * the fragment has no arguments.
     */
    private FeedGet.Mode mode;

    /**
     * True while the list shows the empty adapter and the placeholder; the refresh paths clear it
     * and hide the placeholder once a non-empty page arrives.
     */
    private boolean isEmptyFeed;

    // Needed for pagination
    private boolean isGettingNextPage = false;
    /**
     * isEndOfPaging stops the scroll listener from requesting pages. continueWithLoad sets it
     * before the first load, so a feed that is being replaced cannot page. switchToAll and
     * switchToFollowOnly clear it, while loadEmptyFeed leaves it set. isGettingNextPage is set
     * when a page request starts and cleared by its success or error callback, so fast scroll
     * events do not fire duplicate requests.
     */
    private boolean isEndOfPaging = false;

    /**
     * Filled from a SearchDogs call in loadDefaultDogsList; stays null until that call succeeds.
     */
    private List<Dog> defaultDogsList;

    /**
     * When null, onScroll still pages as if in feed mode, onResume skips its notifyDataSetChanged
     * and onBackPressed returns false.
     */
    protected SearchButton searchButton;


    /**
     * Each factory stores only a mode string under MODE, and onCreate maps it to a FeedGet.Mode;
     * this one stores RECOMMENDATIONS.
     */
    public static FilteredFeedFragment newInstanceRecommendations() {
        FilteredFeedFragment fragment = new FilteredFeedFragment();
        Bundle args = new Bundle();
        args.putString(FilteredFeedFragment.MODE, FilteredFeedFragment.RECOMMENDATIONS);
        fragment.setArguments(args);
        return fragment;
    }

    public static FilteredFeedFragment newInstancePickOfTheDay() {
        FilteredFeedFragment fragment = new FilteredFeedFragment();
        Bundle args = new Bundle();
        args.putString(FilteredFeedFragment.MODE, FilteredFeedFragment.PICK_OF_THE_DAY);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Breed mode also stores the breed id; the Long is unboxed for putLong, so a null id throws
     * NullPointerException here.
     */
    public static FilteredFeedFragment newInstanceBreedId(Long id) {
        FilteredFeedFragment fragment = new FilteredFeedFragment();
        Bundle args = new Bundle();
        args.putString(FilteredFeedFragment.MODE, FilteredFeedFragment.BREED);
        args.putLong(FilteredFeedFragment.BREED_ID, id);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Maps the MODE string to a feed filter. A missing string or RECOMMENDATIONS gives
     * Recommendations, BREED gives Breed with the stored id (0 if absent), and any other string
     * gives PickOfTheDay. With no arguments, mode is left unset.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null ) {
            String mode = getArguments().getString(FilteredFeedFragment.MODE);
            if(mode != null && !mode.equals(FilteredFeedFragment.RECOMMENDATIONS)) {
                if(mode != null && !mode.equals(FilteredFeedFragment.BREED)) {
                    this.mode = FeedGet.Mode.PickOfTheDay;
                } else {
                    Long breedId = getArguments().getLong(FilteredFeedFragment.BREED_ID, 0);
                    // setId is called on FeedGet.Mode.Breed and its return value becomes the mode,
                    // so the breed id travels with the mode into every FeedGet call.
                    this.mode = FeedGet.Mode.Breed.setId(breedId);
                }
            } else {
                this.mode = FeedGet.Mode.Recommendations;
            }
        }
        // The feed lives on the current user in UserManager and is shared by every fragment of
        // this class. It is reset on creation so items from another mode are not shown.
        UserManager.getInstance().getCurrentUser().resetFeed();
    }

    /**
     * Hides the progress bar view if the layout has one, so it is not left showing when the
     * fragment comes back.
     */
    @Override
    public void onPause() {
        super.onPause();
        if(getView() != null) {
            View pb = getView().findViewById(R.id.profile_progress_bar);
            if (pb != null) {
                pb.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only inflates the layout; adapters, refresh and paging are wired later, after the first page
     * has loaded.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_filtered_feed, container, false);
        return view;
    }

    /**
     * Sends the timed view event, then starts the first feed load.
     */
    @Override
    public void onLoaded() {
        super.onLoaded();

        FlurryManager.sendTimedViewEvent(this);

        continueWithLoad();
    }

    /**
     * Binds the list to the current user's full feed after a non-empty first load, sets the header
     * title, clears isEmptyFeed and reopens paging. Nothing is bound when the activity, view,
     * context, current dog or stored feed is missing.
     */
    private void switchToAll() {
        Activity act = getActivity();
        if(act != null) {
            TextView screenTitle = (TextView) getActivity().findViewById(R.id.screen_title);
            if(screenTitle != null) {
                screenTitle.setText(WoofApplication.getContext().getResources().getString(R.string.main_navigation_bar_woofeed_all_header_txt));
            }
            isEmptyFeed = false;
            if (getView() != null && getView().getContext() != null
                    && UserManager.getInstance().getCurrentDog() != null && UserManager.getInstance().getCurrentUser().getFeed() != null) {
                if (getView() != null) {
                    View placeHolder = getView().findViewById(R.id.empty_place_holder);
                    if (placeHolder != null) {
                        placeHolder.setVisibility(View.GONE);
                    }
                }

                // The adapter is built over the user's stored feed; later refreshes pass new pages
                // to the user with refreshFeed and to the adapter with reloadList or addToList.
                FeedAdapter feedAdapter = new FeedAdapter(getView().getContext(), UserManager.getInstance()
                        .getCurrentUser().getFeed());
                ListView lv = (ListView) getView().findViewById(R.id.feed_list_view);
                if (lv != null) {
                    // Order matters: setupPagination reads the list's current adapter and its
                    // count, so the adapter must be set first. A new adapter also starts with
                    // paging reopened.
                    lv.setAdapter(feedAdapter);
                    isEndOfPaging = false;
                    initSwifeRefresh();
                    setupPagination();
                    loadDefaultDogsList();
                }
            }
        }
    }

    /**
     * Same binding as switchToAll, but over the user's personal feed and with the follow header
     * title; it leaves isEmptyFeed as it is.
     */
    private void switchToFollowOnly() {
        TextView screenTitle = (TextView) getActivity().findViewById(R.id.screen_title);
        screenTitle.setText(WoofApplication.getContext().getResources().getString(R.string.main_navigation_bar_woofeed_follow_header_txt));

        if (UserManager.getInstance().getCurrentDog() != null
                && UserManager.getInstance().getCurrentUser().getPersonalFeed() != null) {

            if (getView() != null) {
                View placeHolder = getView().findViewById(R.id.empty_place_holder);
                if (placeHolder != null) {
                    placeHolder.setVisibility(View.GONE);
                }
            }

            FeedAdapter feedAdapter = new FeedAdapter(getView().getContext(),
                    UserManager.getInstance().getCurrentUser().getPersonalFeed());
            ListView lv = (ListView) getView().findViewById(R.id.feed_list_view);
            if(lv != null) {
                lv.setAdapter(feedAdapter);
                isEndOfPaging = false;
                initSwifeRefresh();
                setupPagination();
                loadDefaultDogsList();
            }
        }
    }

    /**
     * Used when the first load leaves the stored feed null or empty. It binds an empty adapter,
     * shows the placeholder and sets isEmptyFeed, so a later refresh that returns items hides the
     * placeholder again. Because the adapter count is 0, setupPagination installs no scroll
     * listener, and isEndOfPaging stays true from continueWithLoad.
     */
    private void loadEmptyFeed() {
        if (getView().findViewById(R.id.feed_list_view) == null) {
            return;
        }
        isEmptyFeed = true;
        FeedAdapter feedAdapter = new FeedAdapter(getView().getContext(), new ArrayList<GalleryImage>());
        ListView lv = (ListView) getView().findViewById(R.id.feed_list_view);
        getView().findViewById(R.id.empty_place_holder).setVisibility(View.VISIBLE);
        lv.setAdapter(feedAdapter);
        // Swipe refresh is still wired, so the user can pull to load items into the empty list.
        initSwifeRefresh();
        setupPagination();
        loadDefaultDogsList();
    }

    /**
     * First load: paging is blocked, the user's stored feed is reset and a progress dialog is
     * shown until the result or the error action runs.
     */
    private void continueWithLoad() {
        isEndOfPaging = true;
        final WoofDialogPB pb = WoofDialogPB.show(getView().getContext());
        UserManager.getInstance().getCurrentUser().resetFeed();
        // Created on the calling thread; the success callback posts to it, so the view work below
        // runs on that thread whatever thread invokes the callback.
        final Handler handler = new Handler();
        FeedGet feedGet = new FeedGet(getView().getContext());

        feedGet.getFirst(UserManager.getInstance().getCurrentDog(), mode,
                new TAction<List<GalleryImage>>() {
                    @Override
                    public void execute(List<GalleryImage> param) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {

                                if (pb != null) {
                                    pb.dismiss();
                                }

                                // The result list itself is not read. The branch checks the user's
                                // stored feed, which the code relies on getFirst having filled:
                                // non-empty goes to switchToAll, and null or empty goes to
                                // loadEmptyFeed.
                                if (UserManager.getInstance().getCurrentUser().getFeed() != null
                                        && !UserManager.getInstance().getCurrentUser().getFeed().isEmpty()) {
                                    switchToAll();
                                } else {
                                    loadEmptyFeed();
                                }
                            }
                        });
                    }
                },
                new StandartErrorAction(handler, pb));
    }

    /**
     * Fetches a dog list and keeps it in defaultDogsList. The request is skipped while the field
     * is set. A call made before the first response arrives starts another search, and on error
     * the field stays null, so the next binding tries again.
     */
    private void loadDefaultDogsList() {
        if(defaultDogsList == null) {
            new SearchDogs(getView().getContext()).search("", new TAction<List<Dog>>() {
                @Override
                public void execute(List<Dog> param) {
                    defaultDogsList = param;
                }
            }, new StandartErrorAction());
        }
    }

    /**
     * Creates two Handlers on the calling thread and captures them in a new refresh listener,
     * which replaces any earlier one. refreshListHandler carries list updates and
     * onRefreshEndHandler carries the re-enabling of the layout.
     */
    private void initSwifeRefresh() {
        final Handler refreshListHandler = new Handler();
        final Handler onRefreshEndHandler = new Handler();

        if (getView() != null && getView().findViewById(R.id.refresher) != null) {
            final SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout) getView().findViewById(R.id.refresher);
            swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    FilteredFeedFragment.this.onRefresh(refreshListHandler, onRefreshEndHandler);
                }
            });
        }
    }

    /**
     * Pull-to-refresh handler; without a current user it only stops the spinner. Otherwise it
     * disables the layout so another pull cannot start a second request, and fetches the first
     * page. It passes the page to refreshFeed, reloads the adapter from the stored feed, and
     * re-enables the layout through onRefreshEndHandler on success or error.
     */
    private void onRefresh(final Handler refreshListHandler, final Handler onRefreshEndHandler) {
        final SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout) getView().findViewById(R.id.refresher);

        if (UserManager.getInstance().getCurrentUser() == null) {
            swipeLayout.setEnabled(true);
            swipeLayout.setRefreshing(false);
        } else {
            swipeLayout.setEnabled(false);
            new FeedGet(getView().getContext()).getFirst(UserManager.getInstance()
                            .getCurrentDog(),
                    mode,
                    new TAction<List<GalleryImage>>() {
                        @Override
                        public void execute(final List<GalleryImage> param) {
                            if (getView() != null) {
                                // The placeholder is hidden only when the list was empty and this
                                // result has items; a null or empty result leaves it shown.
                                if (isEmptyFeed && param != null && !param.isEmpty()) {
                                    isEmptyFeed = false;
                                    refreshListHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            FilteredFeedFragment.this.getView()
                                                    .findViewById(R.id.empty_place_holder)
                                                    .setVisibility(View.INVISIBLE);
                                        }
                                    });
                                }

                                // param is handed to the user before the adapter is rebuilt,
                                // because reloadList is given the user's stored feed, not param.
                                UserManager.getInstance().getCurrentUser().refreshFeed(param);
                                ListView lv = (ListView) getView().findViewById(R.id.feed_list_view);

                                if (lv != null && lv.getAdapter() instanceof HeaderViewListAdapter
                                        && ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter() instanceof FeedAdapter) {
                                    FeedAdapter feedAdapter = (FeedAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
                                    try {
                                        feedAdapter.reloadList(UserManager.getInstance().getCurrentUser().getFeed(), refreshListHandler);
                                    } catch (IndexOutOfBoundsException e) {
                                        if (feedAdapter != null && lv != null && feedAdapter.getCount() > 0) {
                                            // если выброшено исключение - прокручиваем список на его место
                                            lv.scrollTo(0, 0);
                                        }
                                    }
                                }

                                // Reached only when the view still exists; re-enabling is posted
                                // so it runs on the handler's thread.
                                onRefreshEndHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        swipeLayout.setEnabled(true);
                                        swipeLayout.setRefreshing(false);
                                    }
                                });
                            }
                        }
                    },
                    new TAction<String>() {
                        @Override
                        public void execute(String param) {
                            // On error the list is left as it was, and only the layout is
                            // re-enabled and the spinner stopped.
                            onRefreshEndHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    swipeLayout.setEnabled(true);
                                    swipeLayout.setRefreshing(false);
                                }
                            });
                        }
                    });
        }
    }

    /**
     * Installs the paging scroll listener, but only when the list has a wrapped FeedAdapter with
     * at least one item, because each next-page request uses the last item's timestamp as its
     * cursor.
     */
    private void setupPagination() {
        ListView lv = (ListView) getView().findViewById(R.id.feed_list_view);
        if (lv != null && lv.getAdapter() instanceof HeaderViewListAdapter
                && ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter() instanceof FeedAdapter) {
            FeedAdapter feedAdapter = (FeedAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
            if (feedAdapter.getCount() != 0) {
                final Handler pagingListHandler = new Handler();
                if (getView() != null) {
                    // Universal Image Loader's PauseOnScrollListener pauses image loading during
                    // flings but not during ordinary scrolling, and forwards scroll events to the
                    // listener given here.
                    final PauseOnScrollListener listener = new PauseOnScrollListener(ImageLoader.getInstance(), false, true, new AbsListView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(AbsListView view, int i) {
                        }

                        @Override
                        public void onScroll(AbsListView view, int i, int i2, int i3) {
                            // Pages only in feed mode; while the search button is not in feed
                            // mode, scrolling does nothing here.
                            if(searchButton == null || searchButton.isFeedMode()) {
                                RLog.d("page", "isEnd = " + isEndOfPaging + "  isGetting = " + isGettingNextPage + "  lastPos = " + view.getLastVisiblePosition());
                                if (!isEndOfPaging && !isGettingNextPage && view != null && view.getCount() != 0) {
                                    // Requests a page when the last visible row is within five
                                    // rows of the end. Example: with 20 rows, last visible
                                    // position 15 triggers (15 >= 15) and 14 does not. The count
                                    // is the list's own count, so header and footer rows are
                                    // included.
                                    if (view.getLastVisiblePosition() >= view.getCount() - 5) {
                                        RLog.d("page", "in");
                                        // Set before the request, so scroll events that arrive
                                        // while it runs fail the check above.
                                        isGettingNextPage = true;
                                        if (FilteredFeedFragment.this.getView() != null) {

                                            ListView lv = (ListView) FilteredFeedFragment.this.getView().findViewById(R.id.feed_list_view);
                                            if (lv != null && lv.getAdapter() instanceof HeaderViewListAdapter
                                                    && ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter() instanceof FeedAdapter) {
                                                FeedAdapter feedAdapter = (FeedAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();

                                                // The last item's timestamp is passed to getNext as
                                                // the paging cursor.
                                                GalleryImage lastItemInFeed = feedAdapter.getItem(feedAdapter.getCount() - 1);
                                                FeedGet feedGet = new FeedGet(FilteredFeedFragment.this.getView().getContext());
                                                feedGet.getNext(UserManager.getInstance()
                                                        .getCurrentDog(),
                                                        lastItemInFeed.getTimestamp(),
                                                        mode,
                                                        new TAction<List<GalleryImage>>() {
                                                            @Override
                                                            public void execute(final List<GalleryImage> param) {
                                                                if (param != null && !param.isEmpty()) {
                                                                    // The page is passed to the user's stored feed
                                                                    // first, then appended to the adapter with
                                                                    // addToList.
                                                                    UserManager.getInstance().getCurrentUser().refreshFeed(param);
                                                                    ListView lv = (ListView) FilteredFeedFragment.this.getView().findViewById(R.id.feed_list_view);

                                                                    if (lv != null && lv.getAdapter() instanceof HeaderViewListAdapter
                                                                            && ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter() instanceof FeedAdapter) {
                                                                        FeedAdapter feedAdapter = (FeedAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
                                                                        try {
                                                                            feedAdapter.addToList(param, pagingListHandler);
                                                                        } catch (IndexOutOfBoundsException e) {
                                                                            if (feedAdapter != null && lv != null && feedAdapter.getCount() > 0) {
                                                                                // если выброшено исключение - прокручиваем список на его место
                                                                                lv.scrollTo(0, 0);
                                                                            }
                                                                        }
                                                                    }
                                                                    // Cleared only after the adapter is updated, so the
                                                                    // next page request reads the new last item.
                                                                    isGettingNextPage = false;
                                                                } else {
                                                                    // A null or empty page ends paging for good. Only
                                                                    // switchToAll and switchToFollowOnly set the flag back to false.
                                                                    isEndOfPaging = true;
                                                                    isGettingNextPage = false;
                                                                }
                                                            }
                                                        },
                                                        new TAction<String>() {
                                                            @Override
                                                            public void execute(String param) {
                                                                // A failed page clears the busy flag without ending
                                                                // paging, so the next scroll near the bottom retries
                                                                // with the same cursor.
                                                                isGettingNextPage = false;
                                                            }
                                                        });
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    });
                    // Set on the list checked above, replacing any previous scroll listener.
                    lv.setOnScrollListener(listener);
                }
            }
        }
    }

    /**
     * Returns true when the back press was used: out of feed mode, it switches the search button
     * back to the feed and re-enables the swipe layout. Returns false in feed mode or without a
     * search button, so the caller handles back itself.
     */
    @Override
    public boolean onBackPressed() {
        boolean result = false;
        if(searchButton != null && !searchButton.isFeedMode()) {
            result = true;
            searchButton.switchToFeed();
            SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout) getView().findViewById(R.id.refresher);
            swipeLayout.setEnabled(true);
        }
        return result;
    }

    /**
     * Redraws the rows in feed mode and, when a user is present, fetches the first page again.
     * Both steps need the list to have a wrapped FeedAdapter.
     */
    @Override
    public void onResume() {
        super.onResume();
        ListView lv = (ListView) getView().findViewById(R.id.feed_list_view);
        if (lv != null && lv.getAdapter() instanceof HeaderViewListAdapter
                && ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter() instanceof FeedAdapter) {

            if(searchButton != null && searchButton.isFeedMode()) {
                FeedAdapter feedAdapter = (FeedAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
                feedAdapter.notifyDataSetChanged();
            }

            if(UserManager.getInstance().getCurrentUser() != null) {
                refreshIfNeeded(new Handler());
            }
        }
    }

    /**
     * Fetches the first page again and rebuilds the adapter only when its first item changed. The
     * result is dropped when the user's stored feed is null or empty or the view is gone, and
     * errors go to an empty action.
     */
    private void refreshIfNeeded(final Handler refreshListHandler) {
        new FeedGet(getView().getContext()).getFirst(UserManager.getInstance()
                .getCurrentDog(), mode, new TAction<List<GalleryImage>>() {
                    @Override
                    public void execute(final List<GalleryImage> param) {
                        if (UserManager.getInstance().getCurrentUser().getFeed() != null
                                && !UserManager.getInstance().getCurrentUser().getFeed().isEmpty()
                                && getView() != null) {

                            if (isEmptyFeed && param != null && !param.isEmpty()) {
                                isEmptyFeed = false;
                                refreshListHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        View view = getView().findViewById(R.id.empty_place_holder);
                                        if (view != null) {
                                            view.setVisibility(View.INVISIBLE);
                                        }
                                    }
                                });
                            }

                            // The stored feed is updated before the comparison below, so the
                            // user's feed receives param even when the adapter is left unchanged.
                            UserManager.getInstance().getCurrentUser().refreshFeed(param);
                            ListView lv = (ListView) getView().findViewById(R.id.feed_list_view);

                            if(lv != null && lv.getAdapter() instanceof HeaderViewListAdapter
                                    && ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter() instanceof FeedAdapter) {
                                FeedAdapter feedAdapter = (FeedAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
                                try {
                                    // Returns early when the newest item is unchanged, leaving the
                                    // adapter as it is. An empty param
                                    // makes get(0) throw IndexOutOfBoundsException, which lands in
                                    // the catch below.
                                    if(feedAdapter.getCount() != 0 && feedAdapter.getItem(0).getId().equals(param.get(0).getId())) {
                                        // Example: with adapter first item id 7 and fetched first
                                        // id 7, this returns; a fetched first id 9 falls through
                                        // to reloadList.
                                        return;
                                    }
                                    // Whatever the count, the adapter is rebuilt from the user's
                                    // stored feed, which refreshFeed has just updated.
                                    if (feedAdapter.getCount() > 0) {
                                        feedAdapter.reloadList(UserManager.getInstance().getCurrentUser().getFeed(), refreshListHandler);
                                    } else {
                                        feedAdapter.reloadList(UserManager.getInstance().getCurrentUser().getFeed(), refreshListHandler);
                                    }

                                    // An adapter left empty by the reload has its list scrolled
                                    // back to the top.
                                    if (feedAdapter.getCount() == 0) {
                                        lv.scrollTo(0, 0);
                                    }
                                } catch (IndexOutOfBoundsException e) {
                                    if (feedAdapter != null && lv != null && feedAdapter.getCount() > 0) {
                                        // если выброшено исключение - прокручиваем список на его место
                                        lv.scrollTo(0, 0);
                                    }
                                }
                            }
                        }
                    }
                },
                new TAction<String>() {
                    // Failures are ignored: the list keeps what it shows and no message is given.
                    @Override
                    public void execute(final String error) {
                    }
                });
    }


}

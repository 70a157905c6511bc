/*
 * Shows a paged photo feed for the current dog, with a search header above the list and a toggle
 * between a followed-only feed and the full feed. onLoaded chooses the path. Without a current dog
 * it installs an empty list with a placeholder. With a cached feed it goes to continueWithLoad.
 * Otherwise checkForNewFeed fetches first, then continues. continueWithLoad fetches the first page
 * and hands off to switchToAll or switchToFollowOnly, which install a FeedAdapter and attach swipe
 * refresh and scroll paging. The flags isOnlyFollowed, isEndOfPaging, isGettingNextPage and
 * isEmptyFeed are shared by all these callbacks. Picked photos are cropped through the broadcast
 * receiver, uploaded from onActivityResult, and then the feed is refreshed.
 */
package com.dortarex.ui.fragments.abs;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.soundcloud.android.crop.Crop;
import com.dortarex.R;
import com.dortarex.WoofApplication;
import com.dortarex.common.interfaces.Action;
import com.dortarex.common.interfaces.TAction;
import com.dortarex.common.utils.MultiSourceMediaSetter;
import com.dortarex.common.utils.RLog;
import com.dortarex.common.utils.standartcallbacks.StandartErrorAction;
import com.dortarex.flavor_base.ui.fragments.FlavourBaseFeedFragment;
import com.dortarex.fw.managers.FlurryManager;
import com.dortarex.fw.managers.UserManager;
import com.dortarex.fw.models.Dog;
import com.dortarex.fw.models.GalleryImage;
import com.dortarex.fw.serverapi.gallery.FeedGet;
import com.dortarex.fw.serverapi.gallery.GalleryPictureUploadOrEdit;
import com.dortarex.fw.serverapi.search.SearchDogs;
import com.dortarex.fw.service.MediaUploadService;
import com.dortarex.ui.adapters.FeedAdapter;
import com.dortarex.ui.adapters.MiniDogsAdapter;
import com.dortarex.ui.controlpartial.feed.SearchButton;
import com.dortarex.ui.views.WoofDialogPB;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;

public class RusBaseFeedFragment extends MediaUploadWoofFragment {

    /**
     * Holds the result of the last empty-text dog search made by loadDefaultDogsList. Each load of
     * the feed replaces it.
     */
    private List<Dog> defaultDogsList;
    /**
     * Set true by loadEmptyFeed and false by switchToAll. onRefresh and refreshIfNeeded also set
     * it false when a non-empty first page arrives, and they hide the placeholder at that point.
     */
    private boolean isEmptyFeed;
    /**
     * Created in setupSearchButton. Its isFeedMode decides whether scroll paging runs, whether
     * onResume redraws the feed, and what onBackPressed does.
     */
    protected SearchButton searchButton;

    /**
     * True while a getNext request is in flight. It is cleared on a non-empty page, on an empty
     * page and on an error, so a failed request can be retried by scrolling again.
     */
    private boolean isGettingNextPage = false;
    /**
     * True once a next page comes back empty, and also while continueWithLoad fetches the first
     * page. The switch methods set it back to false after installing the adapter.
     */
    private boolean isEndOfPaging = false;
    /**
     * Flipped by a tap on the screen title. It picks which cached feed is reset, read and
     * refreshed, and which mode the FeedGet requests ask for.
     */
    private boolean isOnlyFollowed = false;

    /**
     * One receiver per fragment, handed to the media-upload base class through the getter below.
     */
    UploadPhotosBroadCastReciever uploadPhotosBroadCastReciever = new UploadPhotosBroadCastReciever();

    @Override
    protected BroadcastReceiver getMediaUploadBroadCastReciever() {
        return uploadPhotosBroadCastReciever;
    }

    /**
     * A crop result with RESULT_OK uploads the cropped file. Any other request that returns
     * RESULT_OK goes through MultiSourceMediaSetter, which yields a URL string for
     * MediaUploadService. A crop request with RESULT_OK is caught by the first branch, so the else
     * branch only sees requests that are not crops.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        RLog.d("activityRes", "activityRes");

        // Cleared for every crop result, including a cancelled one, so the crop flag never stays
        // set after the crop screen returns.
        if (requestCode == Crop.REQUEST_CROP) {
            Crop.isInCrop = false;
        }
        if (requestCode == Crop.REQUEST_CROP && resultCode == Activity.RESULT_OK) {
            Uri outputUri = Crop.getOutput(data);
            uploadToS3(outputUri);
        } else if (resultCode == Activity.RESULT_OK) {
            MultiSourceMediaSetter.onActivityResultURL(getActivity(), requestCode, resultCode, data, new TAction<String>() {
                @Override
                public void execute(String param) {
                    // Runs inside a media-setter callback and needs the fragment's view to still
                    // exist for its context.
                    MediaUploadService.startService(getView().getContext(), param, 3);
                }
            });
        }
    }

    /**
     * setOnClickListener replaces any earlier listener, so calling this on every continueWithLoad
     * does not stack listeners. Each tap flips the mode and reloads the first page in that mode.
     */
    private void initFeedModeBtn() {
        LinearLayout screenTitleLayout = (LinearLayout) getActivity().findViewById(R.id.screen_title_layout);
        screenTitleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isOnlyFollowed = !isOnlyFollowed;
                continueWithLoad();
            }
        });
    }

    /**
     * Shows a progress dialog and uploads the cropped file as a gallery picture of the current
     * dog. On success it dismisses the dialog, shows the refresh spinner and runs onRefresh. On
     * failure it only dismisses the dialog. Both callbacks post to a Handler made here, so their
     * UI work runs on the thread that called this method.
     */
    private void uploadToS3(Uri outputUri) {
        final WoofDialogPB pb = WoofDialogPB.show(getView().getContext());

        final Handler handler = new Handler();
        // The current dog is captured before the upload. After success, only this captured value
        // decides whether a refresh follows.
        final Dog dog = UserManager.getInstance().getCurrentDog();
        String afterCroppingUrl = outputUri.toString();
        afterCroppingUrl = afterCroppingUrl.replace("file://", "");
        new GalleryPictureUploadOrEdit(getView().getContext()).create(UserManager.getInstance().getCurrentDog(), afterCroppingUrl, "", new TAction<GalleryImage>() {
            @Override
            public void execute(GalleryImage param) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        if (dog != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // If the fragment's view is gone by the time this runs, the
                                    // method stops before touching any views.
                                    if (getView() == null || pb == null) {
                                        return;
                                    }
                                    if (pb != null) {
                                        pb.dismiss();
                                    }

                                    // onRefresh never turns the spinner on itself, only off at its
                                    // end, so the spinner is shown here so that the refresh after
                                    // an upload is visible.
                                    SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout) getView().findViewById(R.id.refresher);
                                    if (swipeLayout != null) {
                                        swipeLayout.setRefreshing(true);
                                    }

                                    // The same handler is used both for reloading the list and for
                                    // ending the refresh.
                                    onRefresh(handler, handler);
                                }
                            });
                        } else {
                            pb.dismiss();
                        }
                    }
                });

                RLog.d("WILL UPLOAD", "GOOD");
            }
        }, new TAction<String>() {
            @Override
            public void execute(String param) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        pb.dismiss();
                    }
                });
                RLog.d("WILL UPLOAD", "ERROR " + param);
            }
        });
    }

    /**
     * Only inflates the layout. All list, refresher and button wiring happens in onLoaded, once
     * the view exists.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feed, container, false);
        return view;
    }


    /**
     * Adds the search header and then loads the feed. The add-picture button and the title arrow
     * are wired only when a current dog exists. An existing cached feed skips the extra first
     * fetch that checkForNewFeed makes.
     */
    @Override
    public void onLoaded() {
        super.onLoaded();

        FlurryManager.sendTimedViewEvent(this);

        // The header is added before any adapter is set. ListView then wraps each adapter in a
        // HeaderViewListAdapter, which is why later code casts getAdapter() to
        // HeaderViewListAdapter and unwraps it.
        setupSearchButton((ListView) getView().findViewById(R.id.feed_list_view), (SwipeRefreshLayout) getView().findViewById(R.id.refresher), true);
        if (UserManager.getInstance().getCurrentDog() == null) {
            loadEmptyFeed();
        } else {
            if (UserManager.getInstance().getCurrentUser().getFeed() != null && !UserManager.getInstance().getCurrentUser().getFeed().isEmpty()) {
                continueWithLoad();
            } else {
                // This dialog is handed to checkForNewFeed, which dismisses it in its success
                // callback and also passes it to the error action.
                WoofDialogPB pb = WoofDialogPB.show(getView().getContext());
                checkForNewFeed(new Handler(), pb);
            }

            getView().findViewById(R.id.feed_ad_picture_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    FlurryManager.sendActionEvent("Add Pictures");

                    // This fragment is passed as the caller, so the picker result comes back to
                    // onActivityResult here.
                    MultiSourceMediaSetter.initiatePhotoOnlySelectionSelection(RusBaseFeedFragment.this);
                }
            });

            if (getActivity() != null) {
                View arrowView = getActivity().findViewById(R.id.screen_title_arrow);
                if (arrowView != null) {
                    arrowView.setVisibility(View.VISIBLE);
                }
            }

        }
    }

    /**
     * Installs an adapter over an empty list and shows the placeholder. Swipe refresh is still
     * attached, so a later pull can bring in content. setupPagination attaches its scroll listener
     * only when the adapter reports items, so no paging starts from this state.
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
        initSwifeRefresh();

        setupPagination();
        loadDefaultDogsList();
    }

    private void continueWithLoad() {

        // Blocks paging while the first page loads. switchToAll and switchToFollowOnly set it back to false.
        isEndOfPaging = true;

        final WoofDialogPB pb = WoofDialogPB.show(getView().getContext());
        // Clears the cache of the chosen mode before fetching, so the emptiness check in the
        // callback reflects only the new fetch.
        if (isOnlyFollowed == true) {
            UserManager.getInstance().getCurrentUser().resetPersonalFeed();
        } else {
            UserManager.getInstance().getCurrentUser().resetFeed();
        }
        final Handler handler = new Handler();

        // Reinstalls the title listener each time a first page is loaded.
        initFeedModeBtn();
        // The callback ignores the list it receives and reads the cached feed of the mode instead.
        // It then shows that feed, or the empty state if the cache is null or empty. Errors go to
        // StandartErrorAction together with the handler and the dialog.
        new FeedGet(getView().getContext()).getFirst(UserManager.getInstance().getCurrentDog(), isOnlyFollowed, new TAction<List<GalleryImage>>() {
            @Override
            public void execute(List<GalleryImage> param) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (pb != null) {
                            pb.dismiss();
                        }
                        if (isOnlyFollowed == true) {
                            if (UserManager.getInstance().getCurrentUser().getPersonalFeed() != null && !UserManager.getInstance().getCurrentUser().getPersonalFeed().isEmpty()) {
                                switchToFollowOnly();
                            } else {
                                loadEmptyFeed();
                            }
                        } else {
                            if (UserManager.getInstance().getCurrentUser().getFeed() != null && !UserManager.getInstance().getCurrentUser().getFeed().isEmpty()) {
                                switchToAll();
                            } else {
                                loadEmptyFeed();
                            }
                        }

                    }
                });
            }
        }, new StandartErrorAction(handler, pb));
    }


    /**
     * Sets the followed-only title and shows the personal feed. This happens only when a current
     * dog exists and the personal cache is present.
     */
    private void switchToFollowOnly() {
        TextView headerTV = (TextView) getActivity().findViewById(R.id.screen_title);
        headerTV.setText(WoofApplication.getContext().getResources().getString(R.string.main_navigation_bar_woofeed_follow_header_txt));

        if (UserManager.getInstance().getCurrentDog() != null && UserManager.getInstance().getCurrentUser().getPersonalFeed() != null) {

            if (getView() != null) {

                View phv = getView().findViewById(R.id.empty_place_holder);
                if (phv != null) {
                    phv.setVisibility(View.GONE);
                }

            }

            // The adapter is built over the cached personal feed list that the user manager
            // returns.
            FeedAdapter feedAdapter = new FeedAdapter(getView().getContext(), UserManager.getInstance().getCurrentUser().getPersonalFeed());

            ListView lv = (ListView) getView().findViewById(R.id.feed_list_view);
            if (lv != null) {
                lv.setAdapter(feedAdapter);

                // Paging reopens only after the adapter is installed, because continueWithLoad
                // blocked it during the first fetch.
                isEndOfPaging = false;
                initSwifeRefresh();

                setupPagination();
                loadDefaultDogsList();
            }
        }
    }


    /**
     * Shows the full feed under the "all" title and clears isEmptyFeed. Every view and activity
     * lookup is null-checked before use.
     */
    private void switchToAll() {
        Activity act = getActivity();

        if (act != null) {

            TextView headerTV = (TextView) getActivity().findViewById(R.id.screen_title);
            if (headerTV != null) {
                headerTV.setText(WoofApplication.getContext().getResources().getString(R.string.main_navigation_bar_woofeed_all_header_txt));
            }

            isEmptyFeed = false;
            if (getView() != null && getView().getContext() != null && UserManager.getInstance().getCurrentDog() != null && UserManager.getInstance().getCurrentUser().getFeed() != null) {

                if (getView() != null) {

                    View phv = getView().findViewById(R.id.empty_place_holder);
                    if (phv != null) {
                        phv.setVisibility(View.GONE);
                    }

                }

                FeedAdapter feedAdapter = new FeedAdapter(getView().getContext(), UserManager.getInstance().getCurrentUser().getFeed());

                ListView lv = (ListView) getView().findViewById(R.id.feed_list_view);
                if (lv != null) {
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
     * Searches with an empty string and stores the result in defaultDogsList. Errors go to a
     * default StandartErrorAction.
     */
    private void loadDefaultDogsList() {
        new SearchDogs(getView().getContext()).search("", new TAction<List<Dog>>() {
            @Override
            public void execute(List<Dog> param) {
                defaultDogsList = param;
            }
        }, new StandartErrorAction());
    }

    /**
     * With isAddViewNeeded true, it builds a new SearchButton and adds the view it generates as
     * the list header. The button receives the list, the refresher, the add-picture button, a
     * callback that runs onSearchModeOn, the server search, and the action that refreshes the
     * search results.
     */
    private void setupSearchButton(ListView lv, SwipeRefreshLayout swipeRefreshLayout, boolean isAddViewNeeded) {
        final Handler handler = new Handler();
        if (isAddViewNeeded) {
            searchButton = new SearchButton();
            lv.addHeaderView(searchButton.generateView(getActivity(), getView().getContext(), lv, swipeRefreshLayout, getView().findViewById(R.id.feed_ad_picture_btn), new Action() {
                @Override
                public void execute() {
                    onSearchModeOn();
                }
            }, getDogInServerSearchable(), getSearchInServerAndRefreshUIAction(handler, lv)));
        }
    }

    /**
     * getDogInServerSearchable below returns FlavourBaseFeedFragment.DogInServerSearchable, an
     * interface of the same shape but not this one.
     */
    public interface DogInServerSearchable {
        void searchWithText(String text, TAction<List<Dog>> onComplete);
    }

    /**
     * The returned action works only when the list currently wraps a MiniDogsAdapter, that is,
     * while search results are shown. It searches the server with the button's current text,
     * orders the results through specialSort, scrolls to the top and reloads the mini adapter.
     */
    public Action getSearchInServerAndRefreshUIAction(final Handler handler, final ListView lv) {
        Action action = new Action() {
            @Override
            public void execute() {
                if (lv != null && lv.getAdapter() != null && ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter() instanceof MiniDogsAdapter) {
                    final MiniDogsAdapter miniDogsAdapter = (MiniDogsAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
                    getDogInServerSearchable().searchWithText(searchButton.getSearchString(), new TAction<List<Dog>>() {
                        @Override
                        public void execute(List<Dog> param) {
                            // The LinkedHashSet drops duplicate dogs and keeps the order in which
                            // specialSort inserts them. It is then copied into a list for the
                            // adapter.
                            LinkedHashSet<Dog> tempLinkedHashSet = new LinkedHashSet<>();
                            searchButton.specialSort(tempLinkedHashSet, param);

                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (lv != null) {
                                        // Posted to the handler, so the selection change runs on
                                        // the handler's thread rather than inside the search
                                        // callback.
                                        lv.setSelection(0);
                                    }
                                }
                            });

                            miniDogsAdapter.reloadList(new ArrayList<Dog>(tempLinkedHashSet), handler);
                        }
                    });
                }
            }
        };
        return action;
    }

    /**
     * Returns a server search that runs SearchDogs with the given text and passes the results to
     * onComplete. Errors go to a default StandartErrorAction. Subclasses can override it to supply
     * another search.
     */
    protected FlavourBaseFeedFragment.DogInServerSearchable getDogInServerSearchable() {
        FlavourBaseFeedFragment.DogInServerSearchable res = new FlavourBaseFeedFragment.DogInServerSearchable() {
            @Override
            public void searchWithText(String text, final TAction<List<Dog>> onComplete) {
                new SearchDogs(getView().getContext()).search(text, new TAction<List<Dog>>() {
                    @Override
                    public void execute(List<Dog> param) {
                        onComplete.execute(param);
                    }
                }, new StandartErrorAction());
            }
        };
        return res;
    }

    /**
     * Empty hook, run when the search header enters search mode. Subclasses can override it.
     */
    protected void onSearchModeOn() {
    }

    /**
     * Empty hook, run from onBackPressed when leaving search mode.
     */
    protected void onSearchModeOff() {
    }

    /**
     * Attaches the pull-to-refresh listener and its colours. The two handlers are created on the
     * calling thread, and they are where the list reload and the end-of-refresh steps are posted.
     * It does nothing if the view or the refresher is missing.
     */
    private void initSwifeRefresh() {
        final Handler refreshListHandler = new Handler();
        final Handler onRefreshEndHandler = new Handler();

        if (getView() == null || getView().findViewById(R.id.refresher) == null) {
            return;
        }
        final SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout) getView().findViewById(R.id.refresher);

        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                RusBaseFeedFragment.this.onRefresh(refreshListHandler, onRefreshEndHandler);
            }
        });

        swipeLayout.setColorScheme(R.color.swipe_color_1, R.color.swipe_color_2,
                R.color.swipe_color_3, R.color.swipe_color_4);
    }

    /**
     * Needs the view to exist. Without a current dog it just stops the spinner. Otherwise it
     * disables the refresher for the duration of the fetch, so that another pull cannot start a
     * parallel request. It caches the first page in the current mode and reloads the feed adapter
     * from that cache, then re-enables the refresher on both success and error.
     */
    private void onRefresh(final Handler refreshListHandler, final Handler onRefreshEndHandler) {
        final SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout) getView().findViewById(R.id.refresher);
        if (UserManager.getInstance().getCurrentDog() == null) {
            swipeLayout.setEnabled(true);
            swipeLayout.setRefreshing(false);
        } else {
            swipeLayout.setEnabled(false);

            // Fetches the feed of the mode the title button has selected.
            new FeedGet(getView().getContext()).getFirst(UserManager.getInstance().getCurrentDog(), isOnlyFollowed, new TAction<List<GalleryImage>>() {
                @Override
                public void execute(List<GalleryImage> param) {
                    if (getView() == null) {
                        return;
                    }
                    // A first non-empty page after the empty state hides the placeholder and
                    // leaves the empty state.
                    if (isEmptyFeed == true && param != null && !param.isEmpty()) {
                        isEmptyFeed = false;

                        refreshListHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                getView().findViewById(R.id.empty_place_holder).setVisibility(View.INVISIBLE);
                            }
                        });
                    }

                    // The page is stored before reloading, because reloadList reads from
                    // shownFeed(), not from param.
                    if (isOnlyFollowed == true) {
                        UserManager.getInstance().getCurrentUser().refreshPersonalFeed(param);
                    } else {
                        UserManager.getInstance().getCurrentUser().refreshFeed(param);
                    }

                    final ListView lv = (ListView) getView().findViewById(R.id.feed_list_view);
                    // The list is reloaded only when it shows the feed adapter, so search results
                    // that are on screen are not replaced.
                    if (lv != null && lv.getAdapter() instanceof HeaderViewListAdapter && ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter() instanceof FeedAdapter) {

                        final FeedAdapter feedAdapter = (FeedAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
                        try {
                            feedAdapter.reloadList(shownFeed(), refreshListHandler);
                        } catch (IndexOutOfBoundsException e) {
                            // If the reload throws IndexOutOfBoundsException, the list is scrolled
                            // to the top, provided the adapter still has items.
                            if (feedAdapter != null && lv != null && feedAdapter.getCount() > 0) {
                                lv.scrollTo(0, 0);
                            }
                        }
                    }
                    onRefreshEndHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            swipeLayout.setEnabled(true);
                            swipeLayout.setRefreshing(false);
                        }
                    });
                }
            }, new TAction<String>() {
                @Override
                public void execute(String param) {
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
     * Attaches Universal Image Loader's PauseOnScrollListener. It pauses image loading only on
     * fling, not on plain scroll, and forwards scroll events to the paging listener inside it.
     * Nothing is attached when the list does not show a FeedAdapter or the adapter has no items.
     */
    private void setupPagination() {
        ListView lv = (ListView) getView().findViewById(R.id.feed_list_view);
        if (lv != null && lv.getAdapter() instanceof HeaderViewListAdapter && ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter() instanceof FeedAdapter) {
            FeedAdapter feedAdapter = (FeedAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();

            if (feedAdapter.getCount() != 0) {
                final Handler pagingListHandler = new Handler();
                if (getView() == null) {
                    return;
                }

                PauseOnScrollListener listener = new PauseOnScrollListener(ImageLoader.getInstance(), false, true, new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {

                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                        // Search results are not paged, so paging runs only while the header is in
                        // feed mode.
                        if (searchButton.isFeedMode()) {
                            RLog.d("page", "isEnd = " + isEndOfPaging + "  isGetting = " + isGettingNextPage + "  lastPos = " + view.getLastVisiblePosition());

                            // load the next page once the last visible item is within 5 of the end
                            if (!isEndOfPaging && !isGettingNextPage && view != null && view.getCount() != 0 && view.getLastVisiblePosition() >= view.getCount() - 5) {
                                RLog.d("page", "in");

                                // Set before the request, so further scroll events cannot start a
                                // second request for the same page.
                                isGettingNextPage = true;

                                if (getView() == null) {
                                    return;
                                }

                                final ListView lv = (ListView) getView().findViewById(R.id.feed_list_view);
                                if (lv != null && lv.getAdapter() instanceof HeaderViewListAdapter && ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter() instanceof FeedAdapter) {
                                    FeedAdapter feedAdapter = (FeedAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
                                    // The adapter's last item supplies the timestamp that is
                                    // passed to getNext.
                                    GalleryImage lastItemInFeed = feedAdapter.getItem(feedAdapter.getCount() - 1);

                                    // The next page is requested relative to the timestamp of the
                                    // last item already in the adapter, in the mode shown.
                                    new FeedGet(getView().getContext()).getNext(UserManager.getInstance().getCurrentDog(), lastItemInFeed.getTimestamp(), isOnlyFollowed, new TAction<List<GalleryImage>>() {
                                        @Override
                                        public void execute(List<GalleryImage> param) {
                                            // A null or empty page sets isEndOfPaging, which stops
                                            // paging until a switch method reopens it.
                                            if (param != null && !param.isEmpty()) {

                                                UserManager.getInstance().getCurrentUser().refreshFeed(param);

                                                final ListView lv = (ListView) getView().findViewById(R.id.feed_list_view);
                                                if (lv != null && lv.getAdapter() instanceof HeaderViewListAdapter && ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter() instanceof FeedAdapter) {
                                                    FeedAdapter feedAdapter = (FeedAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
                                                    try {
                                                        // The new items are appended to the adapter's
                                                        // current list, and pagingListHandler is passed
                                                        // along.
                                                        feedAdapter.addToList(param, pagingListHandler);
                                                    } catch (IndexOutOfBoundsException e) {
                                                        if (feedAdapter != null && lv != null && feedAdapter.getCount() > 0) {
                                                            lv.scrollTo(0, 0);
                                                        }
                                                    }
                                                }
                                                isGettingNextPage = false;
                                            } else {
                                                isEndOfPaging = true;
                                                isGettingNextPage = false;
                                            }
                                        }
                                    }, new TAction<String>() {
                                        @Override
                                        public void execute(String param) {
                                            // On error only the in-flight flag is cleared, so the
                                            // next scroll near the end tries the same page again.
                                            isGettingNextPage = false;
                                        }
                                    });
                                }
                            }
                        }
                    }
                });

                lv.setOnScrollListener(listener);
            }
        }
    }

    /**
     * In search mode, back returns to the feed, re-enables the refresher, runs onSearchModeOff and
     * is consumed. Otherwise it returns false, so the back press is not handled here.
     */
    @Override
    public boolean onBackPressed() {

        boolean handled = true;
        if (searchButton != null && !searchButton.isFeedMode()) {
            searchButton.switchToFeed();
            SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout) getView().findViewById(R.id.refresher);
            swipeLayout.setEnabled(true);
            onSearchModeOff();
        } else {
            handled = false;
        }

        return handled;
    }

    /**
     * Works only when the list shows a FeedAdapter. In feed mode it redraws the rows, and with a
     * current dog it checks the server for a newer first page.
     */
    @Override
    public void onResume() {
        super.onResume();

        final ListView lv = (ListView) getView().findViewById(R.id.feed_list_view);
        if (lv != null && lv.getAdapter() instanceof HeaderViewListAdapter && ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter() instanceof FeedAdapter) {
            if (searchButton != null) {
                if (searchButton.isFeedMode()) {
                    FeedAdapter feedAdapter = (FeedAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
                    feedAdapter.notifyDataSetChanged();
                }
            }
            if (UserManager.getInstance().getCurrentDog() != null) {
                refreshIfNeeded(new Handler());
            }
        }
    }

    /**
     * The cached feed of the mode the title shows: the followed-only feed or the full feed.
     */
    private List<GalleryImage> shownFeed() {
        return isOnlyFollowed ? UserManager.getInstance().getCurrentUser().getPersonalFeed() : UserManager.getInstance().getCurrentUser().getFeed();
    }

    /**
     * A quiet version of onRefresh: it shows no spinner and does not disable the refresher. It
     * leaves the adapter alone when the newest item is already on screen.
     */
    private void refreshIfNeeded(final Handler refreshListHandler) {
        new FeedGet(getView().getContext()).getFirst(UserManager.getInstance().getCurrentDog(), isOnlyFollowed, new TAction<List<GalleryImage>>() {
            @Override
            public void execute(List<GalleryImage> param) {
                // Does nothing while the cached feed of the shown mode is empty or the view is
                // gone. Errors are ignored, since this is a background check.
                List<GalleryImage> cachedFeed = shownFeed();
                if (cachedFeed == null || cachedFeed.isEmpty() || getView() == null) {
                    return;
                }

                // As in onRefresh, a non-empty page after the empty state hides the placeholder.
                // The view is checked again here because the post runs later.
                if (isEmptyFeed == true && param != null && !param.isEmpty()) {
                    isEmptyFeed = false;

                    refreshListHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (getView() != null) {
                                getView().findViewById(R.id.empty_place_holder).setVisibility(View.INVISIBLE);
                            }
                        }
                    });
                }

                // Caches the fetched page before the adapter is reloaded from the cached feed.
                if (isOnlyFollowed == true) {
                    UserManager.getInstance().getCurrentUser().refreshPersonalFeed(param);
                } else {
                    UserManager.getInstance().getCurrentUser().refreshFeed(param);
                }

                final ListView lv = (ListView) getView().findViewById(R.id.feed_list_view);
                if (lv != null && lv.getAdapter() instanceof HeaderViewListAdapter && ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter() instanceof FeedAdapter) {
                    FeedAdapter feedAdapter = (FeedAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
                    // If the top item already matches the first fetched item, the shown list
                    // counts as current and nothing is reloaded.
                    if (feedAdapter.getItem(0).getId().equals(param.get(0).getId())) {
                        return;
                    } else {
                        try {
                            feedAdapter.reloadList(shownFeed(), refreshListHandler);
                        } catch (IndexOutOfBoundsException e) {
                            // If the reload throws IndexOutOfBoundsException, the list is scrolled
                            // to the top, provided the adapter still has items.
                            if (feedAdapter != null && lv != null && feedAdapter.getCount() > 0) {
                                lv.scrollTo(0, 0);
                            }
                        }
                    }
                }
            }
        }, new TAction<String>() {
            @Override
            public void execute(String param) {

            }
        });
    }


    /**
     * Always fetches the full feed, whatever the mode, and only to decide the path. A non-empty
     * full-feed cache leads to continueWithLoad, which resets the cache and fetches again in the
     * current mode. An empty cache shows the empty state. The dialog is dismissed on the handler's
     * thread before either path runs.
     */
    private void checkForNewFeed(final Handler handler, final WoofDialogPB pb) {
        new FeedGet(getView().getContext()).getFirst(UserManager.getInstance().getCurrentDog(), false, new TAction<List<GalleryImage>>() {
            @Override
            public void execute(List<GalleryImage> param) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (pb != null) {
                            pb.dismiss();
                        }
                        if (UserManager.getInstance().getCurrentUser().getFeed() != null && !UserManager.getInstance().getCurrentUser().getFeed().isEmpty()) {
                            continueWithLoad();
                        } else {
                            loadEmptyFeed();
                        }
                    }
                });
            }
        }, new StandartErrorAction(handler, pb));
    }

    /**
     * Receives an image path in the "url" extra and starts a square crop of it. The crop writes to
     * a new file under the Woof folder in external storage, and its result comes back to
     * onActivityResult as Crop.REQUEST_CROP.
     */
    private class UploadPhotosBroadCastReciever extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            RLog.d("activityRes", "onReceive");
            String url = intent.getStringExtra("url");

            String dirToStore = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Woof";
            File dir = new File(dirToStore);
            // Makes sure the output folder exists. The boolean result is not checked, and an
            // existing folder is left as it is.
            dir.mkdirs();
            // The current time in milliseconds gives each crop its own file name, of the form
            // pic<millis>.png.
            String croppedImage = dirToStore + "/pic" + new Date().getTime() + ".png";
            new Crop(Uri.parse("file://" + url)).output(Uri.parse("file://" + croppedImage)).asSquare().start(getView().getContext(), RusBaseFeedFragment.this, false);
        }
    }

}

/*
 * Shows a scrolling feed of gallery images for the current dog, either the full feed or a
 * followed-only feed, with a search header, pull-to-refresh, paging near the end of the list and a
 * photo crop-and-upload flow. onLoaded adds the search header and then either installs an empty
 * feed or calls continueWithLoad, which resets the stored list, fetches the first page and then
 * installs a FeedAdapter through switchToAll, switchToFollowOnly or loadEmptyFeed. Those three
 * each wire swipe refresh and pagination and load the default dog list. The feed lists live on the
 * current user from UserManager: refresh, paging and resume store each fetched page there before
 * updating the adapter. The flags isOnlyFollowed, isEmptyFeed, isEndOfPaging and isGettingNextPage
 * are shared by all of these callbacks.
 */
package com.dortarex.flavor_base.ui.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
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
import com.dortarex.ui.fragments.abs.MediaUploadWoofFragment;
import com.dortarex.ui.views.WoofDialogPB;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Subclasses can change the server dog search by overriding getDogInServerSearchable, and can
 * react to search mode through onSearchModeOn and onSearchModeOff, which do nothing here.
 */
public class FlavourBaseFeedFragment extends MediaUploadWoofFragment {

    /**
     * Filled once by loadDefaultDogsList with the result of a search with empty text. It stays
     * null until that request returns, and it is not fetched again after that.
     */
    private List<Dog> defaultDogsList;

    /**
     * Callback-style search contract: searchWithText hands the found dogs to onComplete.
     * getSearchInServerAndRefreshUIAction uses it to fill the mini dogs list while the search
     * header is active.
     */
    public static interface DogInServerSearchable{

        public void searchWithText(String text, TAction<List<Dog>> onComplete);
    }


    /**
     * Set when the scroll listener starts a next-page request and cleared on a filled page, an
     * empty page or an error, so only one next-page request runs at a time.
     */
    private boolean isGettingNextPage = false;
    /**
     * Stops paging. It is set while the first page loads and when a next page comes back empty;
     * switchToAll and switchToFollowOnly clear it again.
     */
    private boolean isEndOfPaging = false;
    /**
     * Chooses the personal feed over the full feed for every FeedGet call and for every store and
     * reload on the current user. Tapping the screen title toggles it.
     */
    private boolean isOnlyFollowed = false;
    /**
     * True while loadEmptyFeed's placeholder is shown. Refresh and resume clear it and hide the
     * placeholder once a non-empty first page arrives. switchToAll also clears it, but
     * switchToFollowOnly leaves it unchanged.
     */
    private boolean isEmptyFeed;

    /**
     * Created by setupSearchButton and added as the list header. The paging scroll listener reads
     * it without a null check, so onLoaded must call setupSearchButton before any path that
     * reaches setupPagination.
     */
    protected SearchButton searchButton;


    /**
     * Handed to MediaUploadWoofFragment through getMediaUploadBroadCastReciever below; it starts
     * the crop step for each picked picture.
     */
    UploadPhotosBroadCastReciever uploadPhotosBroadCastReciever = new UploadPhotosBroadCastReciever();

    @Override
    protected BroadcastReceiver getMediaUploadBroadCastReciever() {
        return uploadPhotosBroadCastReciever;
    }


    /**
     * For each broadcast, reads the "url" extra as a local file path and builds an output path in
     * a Woof folder on external storage. The output name is "pic" plus the current time in
     * milliseconds, so each crop gets its own file. It then starts a square crop with this
     * fragment as the result target, and the result comes back to onActivityResult under
     * Crop.REQUEST_CROP.
     */
    private class UploadPhotosBroadCastReciever extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            RLog.d("activityRes", "onReceive");
            String path = intent.getStringExtra("url");
            String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Woof";
            File dir = new File(filePath);
            // mkdirs creates any missing folders and does nothing when the folder already exists,
            // so later broadcasts reuse it.
            dir.mkdirs();
            filePath = filePath + "/pic" + new Date().getTime() + ".png";
            new Crop(Uri.parse("file://" + path)).output(Uri.parse("file://" + filePath)).asSquare().start(getView().getContext(), FlavourBaseFeedFragment.this, true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Crop results arrive with Crop.REQUEST_CROP; other OK results come from the picture
        // picker started by MultiSourceMediaSetter.
        super.onActivityResult(requestCode, resultCode, data);

        RLog.d("activityRes", "activityRes");
        // Crop.isInCrop is cleared for every crop result, cancelled or not, before the result code
        // is checked.
        if (requestCode == Crop.REQUEST_CROP) {
            Crop.isInCrop = false;
        }
        // The crop case is tested first, so a successful crop is uploaded directly and never
        // reaches MultiSourceMediaSetter.
        if (requestCode == Crop.REQUEST_CROP && resultCode == Activity.RESULT_OK) {
            Uri pathAfterCrop = Crop.getOutput(data);
            uploadToS3(pathAfterCrop);
        } else if (resultCode == Activity.RESULT_OK) {
            // The progress bar shown here is hidden again in onPause.
            if (getView() != null) {
                View pb = (View) getView().findViewById(R.id.profile_progress_bar);
                if (pb != null) {
                    pb.setVisibility(View.VISIBLE);
                }

            }
            // MultiSourceMediaSetter resolves the result to a file path and calls back with it,
            // and that path is then given to MediaUploadService.
            MultiSourceMediaSetter.onActivityResultURL(getActivity(), requestCode, resultCode, data, new TAction<String>() {
                @Override
                public void execute(String file) {
                    MediaUploadService.startService(getView().getContext(), file, 3);
                }
            });
        }
    }

    @Override
    public void onPause() {
        // Hides the progress bar that onActivityResult shows, so it is not left visible when the
        // screen comes back.
        super.onPause();

        if (getView() != null) {
            View pb = (View) getView().findViewById(R.id.profile_progress_bar);
            if (pb != null) {
                pb.setVisibility(View.GONE);
            }

        }


    }




    private void uploadToS3(Uri pathAfterCrop) {
        final WoofDialogPB pb = WoofDialogPB.show(getView().getContext());
        // Created on the calling thread, so every post below runs on that thread's looper.
        final Handler handler = new Handler();



        // Captured before the upload starts; after success it decides between refreshing the feed
        // and only dismissing the dialog.
        final Dog dog = UserManager.getInstance().getCurrentDog();

        String path = pathAfterCrop.toString();
        path = path.replace("file://", "");

        new GalleryPictureUploadOrEdit(getView().getContext()).create(UserManager.getInstance().getCurrentDog(), path, Crop.getImageText(), new TAction<GalleryImage>() {
                    @Override
                    public void execute(GalleryImage param) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (dog != null) {

                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The refresh needs the view, so nothing is done when
                                            // the fragment has no view by the time the upload
                                            // finishes.
                                            if (getView() != null && pb != null) {
                                                if (pb != null) {
                                                    pb.dismiss();
                                                }
                                                SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout) getView().findViewById(R.id.refresher);
                                                if (swipeLayout != null) {
                                                    swipeLayout.setRefreshing(true);
                                                }
                                                // The same handler serves both as the list-reload
                                                // handler and as the end-of-refresh handler.
                                                onRefresh(handler, handler);
                                            }
                                        }
                                    });
                                } else {
                                    pb.dismiss();
                                }
                            }
                        });

                        RLog.d("WILL UPLOAD", "GOOD");

                    }
                },
                new TAction<String>() {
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout; lists, header and handlers are set up later in onLoaded.
        View view = inflater.inflate(R.layout.fragment_feed, container, false);
        return view;
    }


    @Override
    public void onLoaded() {
        // Order matters: the search header is added before any adapter is set, so ListView wraps
        // every adapter in a HeaderViewListAdapter. The instanceof checks throughout this class
        // rely on that wrapping.
        super.onLoaded();


        FlurryManager.sendTimedViewEvent(this);

        setupSearchButton((ListView) getView().findViewById(R.id.feed_list_view), (SwipeRefreshLayout) getView().findViewById(R.id.refresher), true);
        // Without a current dog, only the empty feed is shown, and the camera button and title
        // arrow are not set up.
        if (UserManager.getInstance().getCurrentDog() == null) {
            loadEmptyFeed();
        } else {
            continueWithLoad();

            // camera button handler
            getView().findViewById(R.id.feed_ad_picture_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FlurryManager.sendActionEvent("Add Pictures");
                    // Starts the photo picker; its result returns through onActivityResult.
                    MultiSourceMediaSetter.initiatePhotoOnlySelectionSelection(FlavourBaseFeedFragment.this);

                }
            });

            if (getActivity() != null) {
                View arow = getActivity().findViewById(R.id.screen_title_arrow);
                if (arow != null) {
                    arow.setVisibility(View.VISIBLE);
                }

            }

        }
    }

    /**
     * Makes the screen title toggle between the full and followed-only feed, reloading from the
     * first page each time. continueWithLoad calls this on every load, so the listener is replaced
     * each time rather than added twice.
     */
    private void initFeedModeBtn() {
        if (getActivity() != null) {
            LinearLayout screenTitleLayout = (LinearLayout) getActivity().findViewById(R.id.screen_title_layout);
            screenTitleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isOnlyFollowed = !isOnlyFollowed;
                    continueWithLoad();
                }
            });
        }

    }

    /**
     * Installs a FeedAdapter over the user's full feed and shows the "all" title. It needs a view,
     * a current dog, a current user and a non-null full feed. If any is missing, only the title
     * and isEmptyFeed change.
     */
    private void switchToAll() {
        Activity act = getActivity();
        if (act != null) {
            TextView screenTitle = (TextView) getActivity().findViewById(R.id.screen_title);
            if (screenTitle != null) {
                screenTitle.setText(WoofApplication.getContext().getResources().getString(R.string.main_navigation_bar_woofeed_all_header_txt));
            }
            isEmptyFeed = false;

            // getCurrentUser() is dereferenced here once the current dog is known to be non-null.
            if (getView() != null && getView().getContext() != null && UserManager.getInstance().getCurrentDog() != null && UserManager.getInstance().getCurrentUser().getFeed() != null) {

                if (getView() != null) {
                    View placeHolder = (View) getView().findViewById(R.id.empty_place_holder);
                    if (placeHolder != null) {
                        placeHolder.setVisibility(View.GONE);
                    }
                }


                FeedAdapter feedAdapter = new FeedAdapter(getView().getContext(), UserManager.getInstance().getCurrentUser().getFeed());
                ListView lv = (ListView) getView().findViewById(R.id.feed_list_view);
                if (lv != null) {

                    // The adapter must be set before setupPagination, which reads the adapter's
                    // count to decide whether to attach the scroll listener.
                    lv.setAdapter(feedAdapter);
                    // Clears the stop flag that continueWithLoad set while the first page was
                    // loading, so paging can start.
                    isEndOfPaging = false;
                    initSwifeRefresh();
                    setupPagination();

                    loadDefaultDogsList();

                }

            }
        }


    }

    /**
     * Does the same as switchToAll for the user's personal feed and shows the "follow" title. It
     * returns early without an activity and needs a current dog and a non-null personal feed to
     * install the adapter.
     */
    private void switchToFollowOnly() {
        if (getActivity() == null) {
            return;
        }
        TextView screenTitle = (TextView) getActivity().findViewById(R.id.screen_title);
        if (screenTitle != null) {
            screenTitle.setText(WoofApplication.getContext().getResources().getString(R.string.main_navigation_bar_woofeed_follow_header_txt));
        }
        if (UserManager.getInstance().getCurrentDog() != null && UserManager.getInstance().getCurrentUser().getPersonalFeed() != null) {

            if (getView() != null) {
                View placeHolder = (View) getView().findViewById(R.id.empty_place_holder);
                if (placeHolder != null) {
                    placeHolder.setVisibility(View.GONE);
                }
            }

            FeedAdapter feedAdapter = new FeedAdapter(getView().getContext(), UserManager.getInstance().getCurrentUser().getPersonalFeed());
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

    /**
     * Shows the placeholder over an empty FeedAdapter and still wires refresh, so a pull can bring
     * the first pictures. setupPagination attaches no scroll listener for an empty adapter, so
     * paging only starts after a later switch to a filled feed. Any exception, such as a missing
     * view, is caught and logged.
     */
    private void loadEmptyFeed() {
        try {
            isEmptyFeed = true;
            FeedAdapter feedAdapter = new FeedAdapter(getView().getContext(), new ArrayList<GalleryImage>());
            ListView lv = (ListView) getView().findViewById(R.id.feed_list_view);

            getView().findViewById(R.id.empty_place_holder).setVisibility(View.VISIBLE);

            lv.setAdapter(feedAdapter);
            initSwifeRefresh();
            setupPagination();
            loadDefaultDogsList();

        } catch (Exception e) {
            Log.d("Problem", "Unable to FlavourBaseFeedFragment.loadEmptyFeed");
        }
    }

    private void continueWithLoad() {
        // Blocks paging while the first page loads; switchToAll or switchToFollowOnly clear the
        // flag once the adapter is set.
        isEndOfPaging = true;

        final WoofDialogPB pb = WoofDialogPB.show(getView().getContext());


        // Only the stored list for the selected mode is reset; the other list keeps its contents.
        if (isOnlyFollowed) {
            UserManager.getInstance().getCurrentUser().resetPersonalFeed();
        } else {
            UserManager.getInstance().getCurrentUser().resetFeed();
        }

        final Handler handler = new Handler();
        initFeedModeBtn();
        // The success callback ignores the returned list and decides from the list stored on the
        // current user. An empty or null stored list leads to loadEmptyFeed; otherwise the
        // matching switch method installs the adapter.
        new FeedGet(getView().getContext()).getFirst(UserManager.getInstance().getCurrentDog(), isOnlyFollowed, new TAction<List<GalleryImage>>() {
            @Override
            public void execute(List<GalleryImage> param) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (pb != null) {
                            pb.dismiss();
                        }
                        //if empty feed - load empty place holder
                        if (isOnlyFollowed) {
                            if (UserManager.getInstance().getCurrentUser().getPersonalFeed() == null || UserManager.getInstance().getCurrentUser().getPersonalFeed().isEmpty()) {
                                loadEmptyFeed();
                            } else {
                                switchToFollowOnly();
                            }
                        } else {
                            if (UserManager.getInstance().getCurrentUser().getFeed() == null || UserManager.getInstance().getCurrentUser().getFeed().isEmpty()) {
                                loadEmptyFeed();
                            } else {
                                switchToAll();
                            }
                        }
                    }
                });
            }
        }, new TAction<String>() {
            @Override
            public void execute(String param) {
                // On failure the error is reported, the dialog is dismissed and paging is
                // unblocked, but no adapter is installed.
                new StandartErrorAction().execute(param);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (pb != null) {
                            pb.dismiss();
                        }
                        isEndOfPaging = false;
                    }
                });
            }
        });
    }


    /**
     * Fetches the default dog list once, using a search with empty text. While a request is still
     * pending the field is null, so a second call in that time starts another request.
     */
    private void loadDefaultDogsList(){
        if (defaultDogsList==null){

            new SearchDogs(getView().getContext()).search("", new TAction<List<Dog>>() {
                @Override
                public void execute(List<Dog> param) {
                        defaultDogsList = param;
                }
            }, new StandartErrorAction());

        }
    }


    /**
     * When isAddViewNeeded is set, builds the search header and adds it above the list. The header
     * receives the activity, the list, the refresher, the camera button, a callback for entering
     * search mode, the server searcher and the action that refreshes search results. The handler
     * is created here on the calling thread and used by that action.
     */
    private void setupSearchButton(final ListView lv, SwipeRefreshLayout swipeRefreshLayout, boolean isAddViewNeeded) {
        final Handler handler = new Handler();

        if (isAddViewNeeded) {
            searchButton = new SearchButton();
            lv.addHeaderView((View) searchButton.generateView(getActivity(), getView().getContext(), lv, swipeRefreshLayout,     getView().findViewById(R.id.feed_ad_picture_btn), new Action() {
                @Override
                public void execute() {
                    onSearchModeOn();
                }
            }, getDogInServerSearchable(), getSearchInServerAndRefreshUIAction(handler, lv)));
        }
    }

    /**
     * The returned action works only when the list currently wraps a MiniDogsAdapter, which is the
     * search-results state. It searches the server with the header's text, sorts the results
     * through searchButton.specialSort into an ordered set, scrolls the list to its first row and
     * reloads the mini list with those dogs.
     */
    public Action getSearchInServerAndRefreshUIAction(final Handler handler, final ListView lv) {

        return new Action() {
            @Override
            public void execute() {

                if (lv != null && lv.getAdapter() != null && ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter() instanceof MiniDogsAdapter) {
                    final MiniDogsAdapter miniDogsAdapter = (MiniDogsAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();

                    getDogInServerSearchable().searchWithText(searchButton.getSearchString(), new TAction<List<Dog>>() {
                        @Override
                        public void execute(List<Dog> param) {

                            // A LinkedHashSet drops repeated dogs, as judged by Dog's equals and
                            // hashCode, while keeping the order specialSort adds them in.
                            LinkedHashSet<Dog> tempLinkedHashSet = new LinkedHashSet<>();

                            searchButton.specialSort(tempLinkedHashSet, param);

                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (lv != null) {
                                        lv.setSelection(0);
                                    }
                                }
                            });
                            // reloadList gets the handler so the adapter can apply the new list
                            // through it.
                            miniDogsAdapter.reloadList(new ArrayList<Dog>(tempLinkedHashSet), handler);

                        }
                    });
                }
            }
        };
    }

    // strategy method: subclasses can override how dogs are searched on the server
    protected DogInServerSearchable getDogInServerSearchable() {
        // Errors go to StandartErrorAction, so onComplete is called only when the search succeeds.
        return new DogInServerSearchable() {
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
    }

    /**
     * Called by the search header when search mode starts; empty in this class.
     */
    protected void onSearchModeOn() {

    }

    /**
     * Called from onBackPressed after the header switches back to the feed; empty in this class.
     */
    protected void onSearchModeOff() {

    }



    /**
     * Makes a pull on the refresher call onRefresh and sets its colours. Both handlers are created
     * on the calling thread, and a later call replaces the listener. Nothing happens when there is
     * no view or no refresher.
     */
    private void initSwifeRefresh() {
        final Handler refreshListHandler = new Handler();
        final Handler onRefreshEndHandler = new Handler();
        if (getView() != null && getView().findViewById(R.id.refresher) != null) {


            final SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout) getView().findViewById(R.id.refresher);
            swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {


                    FlavourBaseFeedFragment.this.onRefresh(refreshListHandler, onRefreshEndHandler);
                }
            });

            swipeLayout.setColorScheme(R.color.swipe_color_1,
                    R.color.swipe_color_2,
                    R.color.swipe_color_3,
                    R.color.swipe_color_4);
        }
    }

    /**
     * Re-fetches the first page for the selected mode. Without a current user it only stops the
     * spinner. Otherwise the refresher is disabled during the request so a second pull can't start
     * another one, and it is re-enabled through onRefreshEndHandler on both success and error. Any
     * exception thrown here is caught and ignored.
     */
    private void onRefresh(final Handler refreshListHandler, final Handler onRefreshEndHandler) {
        try {
            final SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout) getView().findViewById(R.id.refresher);
            if (UserManager.getInstance().getCurrentUser() == null) {
                swipeLayout.setEnabled(true);
                swipeLayout.setRefreshing(false);
            } else {
                swipeLayout.setEnabled(false);

                new FeedGet(getView().getContext()).getFirst(UserManager.getInstance().getCurrentDog(), isOnlyFollowed, new TAction<List<GalleryImage>>() {
                    @Override
                    public void execute(List<GalleryImage> param) {
                        if (getView() != null) {

                            // The placeholder is hidden only when this refresh brings the first
                            // non-empty page into a feed that was shown empty.
                            if (isEmptyFeed && param != null && !param.isEmpty()) {
                                isEmptyFeed = false;

                                refreshListHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        getView().findViewById(R.id.empty_place_holder).setVisibility(View.INVISIBLE);
                                    }
                                });
                            }
                            // The page is stored on the user first, and the adapter is then
                            // reloaded from that stored list, not directly from param.
                            if (isOnlyFollowed) {
                                UserManager.getInstance().getCurrentUser().refreshPersonalFeed(param);
                            } else {
                                UserManager.getInstance().getCurrentUser().refreshFeed(param);
                            }
                            ListView lv = (ListView) getView().findViewById(R.id.feed_list_view);

                            if (lv != null && lv.getAdapter() instanceof HeaderViewListAdapter && ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter() instanceof FeedAdapter) {
                                final FeedAdapter feedAdapter = (FeedAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();

                                try {
                                    if (isOnlyFollowed) {
                                        feedAdapter.reloadList(UserManager.getInstance().getCurrentUser().getPersonalFeed(), refreshListHandler);
                                    } else {
                                        feedAdapter.reloadList(UserManager.getInstance().getCurrentUser().getFeed(), refreshListHandler);
                                    }
                                } catch (IndexOutOfBoundsException e) {
                                    // If the reload throws IndexOutOfBoundsException, a non-empty
                                    // list is scrolled back to its top instead of failing.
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
                    }
                }, new TAction<String>() {
                    @Override
                    public void execute(String param) {
                        // On error only the refresher is restored; the list and stored feed stay
                        // as they were.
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
        } catch (Exception e) {

        }
    }

    /**
     * Attaches a scroll listener that loads the next page as the user nears the end of a non-empty
     * feed. Universal Image Loader's PauseOnScrollListener is built with pauseOnScroll false and
     * pauseOnFling true, so image loading pauses only during flings, and it forwards scroll events
     * to the inner listener.
     */
    private void setupPagination() {

        ListView lv = (ListView) getView().findViewById(R.id.feed_list_view);

        if (lv != null && lv.getAdapter() instanceof HeaderViewListAdapter && ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter() instanceof FeedAdapter) {

            FeedAdapter feedAdapter = (FeedAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();

            final int cout = feedAdapter.getCount();

            // An empty adapter gets no listener, so empty feeds never page.
            if (cout != 0) {
                final Handler pagingListHandler = new Handler();
                if (getView() != null) {
                    final PauseOnScrollListener listener = new PauseOnScrollListener(ImageLoader.getInstance(), false, true, new AbsListView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(AbsListView view, int scrollState) {


                        }

                        @Override
                        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                            // Paging runs only in feed mode, not while the header shows search
                            // results.
                            if (searchButton.isFeedMode()) {

                                RLog.d("page", "isEnd = " + isEndOfPaging + "  isGetting = " + isGettingNextPage + "  lastPos = " + view.getLastVisiblePosition());
                                // Triggers when the last visible row is within the last five rows.
                                // For example, with getCount() of 40, which includes the header
                                // row, a last visible position of 35 starts a request but 34 does
                                // not.
                                if (!isEndOfPaging && !isGettingNextPage && view != null && view.getCount() != 0 && view.getLastVisiblePosition() >= view.getCount() - 5) {
                                    RLog.d("page", "in");
                                    isGettingNextPage = true;
                                    if (getView() != null) {
                                        ListView lv = (ListView) getView().findViewById(R.id.feed_list_view);

                                        if (lv != null && lv.getAdapter() instanceof HeaderViewListAdapter && ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter() instanceof FeedAdapter) {

                                            FeedAdapter feedAdapter = (FeedAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();

                                            // The timestamp of the adapter's last picture is the
                                            // cursor from which getNext fetches older pictures.
                                            GalleryImage lastItemInFeed = feedAdapter.getItem(feedAdapter.getCount() - 1);

                                            new FeedGet(getView().getContext()).getNext(UserManager.getInstance().getCurrentDog(), lastItemInFeed.getTimestamp(), isOnlyFollowed, new TAction<List<GalleryImage>>() {
                                                @Override
                                                public void execute(List<GalleryImage> param) {

                                                    // An empty or null page stops paging until
                                                    // switchToAll or switchToFollowOnly clear
                                                    // isEndOfPaging again.
                                                    if (param == null || param.isEmpty()) {
                                                        isEndOfPaging = true;
                                                        isGettingNextPage = false;

                                                    } else {
                                                        // The page is stored on the user for the current
                                                        // mode and then appended to the adapter with
                                                        // addToList.
                                                        if (isOnlyFollowed) {
                                                            UserManager.getInstance().getCurrentUser().refreshPersonalFeed(param);
                                                        } else {
                                                            UserManager.getInstance().getCurrentUser().refreshFeed(param);
                                                        }
                                                        ListView lv = (ListView) getView().findViewById(R.id.feed_list_view);
                                                        if (lv != null && lv.getAdapter() instanceof HeaderViewListAdapter && ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter() instanceof FeedAdapter) {

                                                            FeedAdapter feedAdapter = (FeedAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
                                                            try {
                                                                feedAdapter.addToList(param, pagingListHandler);
                                                            } catch (IndexOutOfBoundsException e) {
                                                                if (feedAdapter != null && lv != null && feedAdapter.getCount() > 0) {
                                                                    lv.scrollTo(0, 0);
                                                                }
                                                            }
                                                        }

                                                        isGettingNextPage = false;

                                                    }
                                                }
                                            }, new TAction<String>() {
                                                @Override
                                                public void execute(String param) {
                                                    // After an error only the in-flight flag is cleared,
                                                    // so the next scroll near the end tries the same
                                                    // page again.
                                                    isGettingNextPage = false;

                                                }
                                            });
                                        }
                                    }
                                }


                            }
                        }
                    });
                    lv.setOnScrollListener(listener);
                }
            }
        }
    }


    @Override
    public boolean onBackPressed() {
        // In search mode, back returns the header to the feed, re-enables the refresher, calls
        // onSearchModeOff and consumes the press. In feed mode, or before the header exists, it
        // returns false so the press is handled elsewhere.
        if (searchButton != null) {
            if (!searchButton.isFeedMode()) {

                searchButton.switchToFeed();

                SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout) getView().findViewById(R.id.refresher);

                swipeLayout.setEnabled(true);

                onSearchModeOff();

                return true;
            }
        }
        return false;
    }





    @Override
    public void onResume() {
        super.onResume();

        // Before onLoaded has set an adapter, the instanceof test fails and nothing is done.
        ListView lv = (ListView) getView().findViewById(R.id.feed_list_view);
        if (lv != null && lv.getAdapter() instanceof HeaderViewListAdapter && ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter() instanceof FeedAdapter) {

            // notifyDataSetChanged redraws the feed rows only in feed mode, leaving search results
            // untouched.
            if (searchButton != null && searchButton.isFeedMode()) {
                FeedAdapter feedAdapter = (FeedAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
                feedAdapter.notifyDataSetChanged();
            }

            if (UserManager.getInstance().getCurrentUser() != null) {
                refreshIfNeeded(new android.os.Handler());
            }
        }
    }


    /**
     * Quietly fetches the first page when the screen resumes and errors are ignored. It only acts
     * when the stored list for the current mode is already non-empty, so an empty or not yet
     * loaded feed is left to refresh and load.
     */
    private void refreshIfNeeded(final Handler refreshListHandler) {

        new FeedGet(getView().getContext()).getFirst(UserManager.getInstance().getCurrentDog(), isOnlyFollowed, new TAction<List<GalleryImage>>() {
            @Override
            public void execute(List<GalleryImage> param) {

                // This check reads the stored list before the new page is stored below.
                if (isOnlyFollowed ? (UserManager.getInstance().getCurrentUser().getPersonalFeed() != null && !UserManager.getInstance().getCurrentUser().getPersonalFeed().isEmpty()) : (UserManager.getInstance().getCurrentUser().getFeed() != null && !UserManager.getInstance().getCurrentUser().getFeed().isEmpty())) {
                    if (getView() != null) {
                        // As in onRefresh, the placeholder is hidden only once a non-empty page
                        // arrives for a feed that was shown empty.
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

                        // The new page is stored on the user before the adapter is reloaded from it.
                        if (isOnlyFollowed) {
                            UserManager.getInstance().getCurrentUser().refreshPersonalFeed(param);
                        } else {
                            UserManager.getInstance().getCurrentUser().refreshFeed(param);
                        }

                        final ListView lv = (ListView) getView().findViewById(R.id.feed_list_view);

                        if (lv != null && lv.getAdapter() instanceof HeaderViewListAdapter && ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter() instanceof FeedAdapter) {

                            final FeedAdapter feedAdapter = (FeedAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();

                            try {
                                // nothing new at the top of the feed
                                if (feedAdapter.getCount() != 0 && feedAdapter.getItem(0).getId().equals(param.get(0).getId())) {
                                    return;
                                }
                                if (feedAdapter.getCount() > 0) {

                                    if (isOnlyFollowed) {
                                        feedAdapter.reloadList(UserManager.getInstance().getCurrentUser().getPersonalFeed(), refreshListHandler);
                                    } else {
                                        feedAdapter.reloadList(UserManager.getInstance().getCurrentUser().getFeed(), refreshListHandler);
                                    }

                                } else {
                                    feedAdapter.reloadList(UserManager.getInstance().getCurrentUser().getFeed(), refreshListHandler);
                                }
                                // If the adapter still reports no rows after the reload, the list
                                // is scrolled back to the top.
                                if (feedAdapter.getCount() == 0) {
                                    lv.scrollTo(0, 0);
                                }

                            } catch (IndexOutOfBoundsException e) {
                                if (feedAdapter != null && lv != null && feedAdapter.getCount() > 0) {
                                    lv.scrollTo(0, 0);
                                }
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
     * Fetches the first page, dismisses the given dialog and then checks the stored list for the
     * current mode. An empty or null list shows the empty feed; otherwise continueWithLoad runs,
     * which resets the list and fetches the first page again. Errors go to StandartErrorAction.
     */
    private void checkForNewFeed(final android.os.Handler handler, final WoofDialogPB pb) {


        new FeedGet(getView().getContext()).getFirst(UserManager.getInstance().getCurrentDog(), isOnlyFollowed, new TAction<List<GalleryImage>>() {
            @Override
            public void execute(List<GalleryImage> param) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (pb != null) {
                            pb.dismiss();
                        }

                        //if empty feed - load empty place holder
                        if (isOnlyFollowed) {
                            if (UserManager.getInstance().getCurrentUser().getPersonalFeed() == null || UserManager.getInstance().getCurrentUser().getPersonalFeed().isEmpty()) {
                                loadEmptyFeed();
                            } else {
                                continueWithLoad();
                            }
                        } else {
                            if (UserManager.getInstance().getCurrentUser().getFeed() == null || UserManager.getInstance().getCurrentUser().getFeed().isEmpty()) {
                                loadEmptyFeed();
                            } else {
                                continueWithLoad();
                            }
                        }
                    }
                });
            }
        }, new StandartErrorAction());
    }


}

/*
 * Shows the posts of one park as a scrolling list, with a header for writing a text post or adding
 * a picture, and loads more posts as the user nears the bottom. onLoaded fetches the first page.
 * continueWithLoad then installs an adapter over it and wires pull-to-refresh and paging. A pull,
 * a text post or a finished picture post reloads the first page through onRefresh. A picture post
 * takes a chain of steps: the chosen image's URL goes to MediaUploadService, the broadcast
 * receiver crops the path it is given, and the crop result in onActivityResult is posted with the
 * crop's text.
 */
package com.dortarex.ui.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageButton;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.soundcloud.android.crop.Crop;
import com.dortarex.R;
import com.dortarex.common.interfaces.TAction;
import com.dortarex.common.utils.MultiSourceMediaSetter;
import com.dortarex.common.utils.RLog;
import com.dortarex.common.utils.standartcallbacks.StandartErrorAction;
import com.dortarex.fw.managers.FlurryManager;
import com.dortarex.fw.managers.UserManager;
import com.dortarex.fw.models.Dog;
import com.dortarex.fw.models.GalleryImage;
import com.dortarex.fw.models.Park;
import com.dortarex.fw.models.ParkPost;
import com.dortarex.fw.serverapi.park.ParkPostUploadOrEdit;
import com.dortarex.fw.serverapi.park.ParkPostsGet;
import com.dortarex.fw.service.MediaUploadService;
import com.dortarex.ui.activities.abs.WoofActivity;
import com.dortarex.ui.adapters.ParkFeedPostsAdapter;
import com.dortarex.ui.fragments.abs.MediaUploadWoofFragment;
import com.dortarex.ui.views.WoofDialogPB;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ParkFeedPostsFragment extends MediaUploadWoofFragment {
    private boolean isEmptyFeed;
    /**
     * Set while a next-page request is in flight so further scroll events don't start another; it
     * is cleared on success, on an empty page and on error.
     */
    private boolean isGettingNextPage = false;
    /**
     * Once true, scrolling stops requesting pages; continueWithLoad resets it whenever the first
     * page is loaded again.
     */
    private boolean isEndOfPaging = false;
    /**
     * Park passed to every fetch and post request made here; setPark sets it.
     */
    private Park park = null;
    /**
     * Read only in onCreateView, so showProgressUntilPause must be called before the view is
     * created to have any effect.
     */
    private boolean shouldShowLocation = false;

    /**
     * Makes the next created view show its progress bar, which onPause hides again.
     */
    public void showProgressUntilPause(){
        shouldShowLocation = true;
    }

    /**
     * Returns this so the call can be chained after construction.
     */
    public ParkFeedPostsFragment setPark(Park park) {
        this.park = park;
        return this;
    }

    /**
     * Gives the base class the receiver whose onReceive starts cropping the image path carried in
     * the broadcast.
     */
    @Override
    protected BroadcastReceiver getMediaUploadBroadCastReciever() {
        return uploadPhotosBroadCastReciever;
    }

    /**
     * Created once with the fragment, so the same receiver instance is returned on every call.
     */
    UploadPhotosBroadCastReciever uploadPhotosBroadCastReciever = new UploadPhotosBroadCastReciever();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        RLog.d("activityRes" , "activityRes");
        if (requestCode == Crop.REQUEST_CROP) {
            // Crop's result returns here under Crop.REQUEST_CROP. isInCrop is cleared for
            // every outcome, including cancel, before the result code is checked.
            Crop.isInCrop = false;
        }
        // A successful crop goes straight to posting, and any other successful result is handed to
        // MultiSourceMediaSetter, whose URL is passed to MediaUploadService. A cancelled crop or
        // pick matches neither branch and does nothing.
        if (requestCode == Crop.REQUEST_CROP && resultCode == Activity.RESULT_OK) {
                Uri outputUri = Crop.getOutput(data);
                uploadToS3(outputUri);
        } else if (resultCode == Activity.RESULT_OK) {
            MultiSourceMediaSetter.onActivityResultURL(getActivity(), requestCode, resultCode, data, new TAction<String>() {
                @Override
                public void execute(String url) {
                    MediaUploadService.startService(getView().getContext(), url, 3);
                }
            });
        }
    }

    /**
     * Reacts to a broadcast whose url extra is a plain file path, and opens a square crop of that
     * file.
     */
    private class UploadPhotosBroadCastReciever extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            RLog.d("activityRes", "onReceive");
            String url = intent.getStringExtra("url");

            // Output goes to a Woof folder on external storage; mkdirs creates it if missing and
            // does nothing if it already exists.
            String dirToStore = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Woof";
            File dir = new File(dirToStore);
            dir.mkdirs();
            // The millisecond timestamp gives each crop its own file name, so a new crop doesn't
            // overwrite an earlier one.
            String croppedImage = dirToStore + "/pic" + (new Date()).getTime() + ".png";
            // Starting the crop with this fragment routes its result back to onActivityResult
            // under Crop.REQUEST_CROP.
            new Crop(Uri.parse("file://" + url)).output(Uri.parse("file://" + croppedImage)).asSquare().start(getView().getContext(), ParkFeedPostsFragment.this, true);
        }
    }

    /**
     * Posts the cropped image to the park with the crop's text, shows a progress dialog meanwhile
     * and reloads the first page after success. The Handler is made on the calling thread, the UI
     * thread in onActivityResult, so the callbacks touch views there.
     */
    private void uploadToS3(Uri outputUri) {
        final WoofDialogPB pb = WoofDialogPB.show(getView().getContext());
        final Handler handler = new Handler();
        final Dog dog = UserManager.getInstance().getCurrentDog();
        String afterCroppingUrl = outputUri.toString();
        afterCroppingUrl = afterCroppingUrl.replace("file://", "");
        // The third argument is the post text; text-only posts pass the typed text there along
        // with an empty image path.
        new ParkPostUploadOrEdit(getView().getContext()).create(park , afterCroppingUrl , Crop.getImageText() , new TAction<GalleryImage>() {
            @Override
            public void execute(GalleryImage param) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The current dog is read once, before the request; when there is none the
                        // dialog is only dismissed and no refresh follows.
                        if (dog != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The view may be gone by the time the upload finishes; only
                                    // while it is still there is the dialog dismissed and the
                                    // refresh spinner turned on before reloading.
                                    if(getView() != null && pb != null) {
                                        if (pb != null) {
                                            pb.dismiss();
                                        }
                                        SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout) getView().findViewById(R.id.refresher);
                                        if (swipeLayout != null) {
                                            swipeLayout.setRefreshing(true);
                                        }
                                        onRefresh(handler);
                                    }
                                }
                            });
                        }
                        else {
                            pb.dismiss();
                        }
                    }
                });
                RLog.d("WILL UPLOAD", "GOOD");
            }
        } , new TAction<String>() {
            @Override
            public void execute(String param) {
                // On failure the dialog is dismissed and the feed is left as it was.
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
    public View onCreateView(LayoutInflater inflater , ViewGroup container , Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.fragment_posts_feed , container , false);
        if(shouldShowLocation)
            view.findViewById(R.id.profile_progress_bar).setVisibility(View.VISIBLE);
        return view;
    }


    /**
     * Hides the progress bar that showProgressUntilPause requested, so it lasts at most until the
     * first pause.
     */
    @Override
    public void onPause() {
        super.onPause();
        getView().findViewById(R.id.profile_progress_bar).setVisibility(View.GONE);
    }

    @Override
    public void onLoaded() {
        super.onLoaded();
        FlurryManager.sendTimedViewEvent(this);
        WoofDialogPB pb = WoofDialogPB.show(getView().getContext());
        // The fetch result is posted to this handler, so the header below is added before
        // continueWithLoad sets the adapter. The ListView therefore wraps the adapter in a
        // HeaderViewListAdapter, the type that setupPagination and onResume unwrap.
        checkForNewFeed(new Handler(), pb);
        generateTopDataInputHeader();
    }

    /**
     * Adds a header row above the posts with a text box, a camera button and a send button; only
     * one of the two buttons is shown at a time, chosen by whether the box is empty.
     */
    private void generateTopDataInputHeader() {
        ListView lv = (ListView) getView().findViewById(R.id.feed_list_view);
        View view = View.inflate(getView().getContext(), R.layout.header_park_feed_fragment, null);
        final EditText editText = (EditText) view.findViewById(R.id.park_events_fragment_header_edit_text);
        final ImageButton postPicButton = (ImageButton) view.findViewById(R.id.park_events_fragment_header_camera);
        final ImageButton postTextOnlyBtn = (ImageButton) view.findViewById(R.id.park_events_fragment_header_vi);
        lv.addHeaderView(view);

        final Handler handler = new Handler();
        postTextOnlyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is read before the box is cleared; clearing it triggers
                // afterTextChanged, which swaps the send button back for the camera button.
                String textToPost = editText.getText().toString();
                editText.setText("");
                ((WoofActivity) getActivity()).hideKeyboard();
                // An empty image path makes this a text-only post; on success the first page is
                // reloaded, and errors go to StandartErrorAction.
                new ParkPostUploadOrEdit(getView().getContext()).create(park , "" , textToPost , new TAction<GalleryImage>() {
                    @Override
                    public void execute(GalleryImage param) {
                        onRefresh(handler);
                    }
                } , new StandartErrorAction());
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Empty text, as at start or after a send, offers the camera; any typed text
                // offers the send button instead.
                if(editable.length() == 0){
                    postTextOnlyBtn.setVisibility(View.GONE);
                    postPicButton.setVisibility(View.VISIBLE);
                }
                else {
                    postTextOnlyBtn.setVisibility(View.VISIBLE);
                    postPicButton.setVisibility(View.GONE);
                }
            }
        });
        postPicButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FlurryManager.sendActionEvent("Add Pictures");
                // The selection result comes back through onActivityResult, which starts the
                // upload and crop chain.
                MultiSourceMediaSetter.initiatePhotoOnlySelectionSelection(ParkFeedPostsFragment.this);
            }
        });
    }

    /**
     * Replaces the list with an empty adapter and shows the placeholder, returning early if the
     * view has no list. setupPagination then installs no scroll listener, because the adapter
     * holds no items.
     */
    private void loadEmptyFeed(){
        if(getView().findViewById(R.id.feed_list_view) == null) return;
        isEmptyFeed = true;

        ParkFeedPostsAdapter parkFeedPostsAdapter = new ParkFeedPostsAdapter(getView().getContext() , new ArrayList<GalleryImage>());
        ListView lv = (ListView) getView().findViewById(R.id.feed_list_view);
        getView().findViewById(R.id.empty_place_holder).setVisibility(View.VISIBLE);
        lv.setAdapter(parkFeedPostsAdapter);
        initSwifeRefresh();
        setupPagination();
    }


    /**
     * Java generics don't let a List<ParkPost> be used as a List<GalleryImage>, so each post is
     * copied, in order, into a new list the adapter accepts.
     */
    private static List<GalleryImage> feedListToImageList(List<ParkPost> feed){
        List<GalleryImage> gi = new ArrayList<GalleryImage>();
        for (ParkPost p : feed){
            gi.add(p);
        }
        return gi;
    }

    /**
     * Shows a freshly loaded first page. It resets paging, then posts three steps that run in
     * order on the handler: hiding the placeholder, installing a new adapter with refresh and
     * paging, and, for an empty page, switching to the empty-feed view.
     */
    private void continueWithLoad(final List<ParkPost> feed , final Handler handler){
        isEmptyFeed = false;
        // The feed arrives asynchronously, so nothing is done once the view is gone.
        if(getView() == null || getView().getContext() == null) return;
        // A new first page means older pages can be fetched again, even after an earlier empty
        // page ended paging.
        isEndOfPaging = false;
        if(getView() != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    View placeHolder = getView().findViewById(R.id.empty_place_holder);
                    if(placeHolder != null)
                        placeHolder.setVisibility(View.GONE);
                }
            });
        }
        // The adapter is built from a copy of the feed; the old adapter and any pages appended to
        // it are dropped.
        final ParkFeedPostsAdapter parkFeedPostsAdapter = new ParkFeedPostsAdapter(getView().getContext() , feedListToImageList(feed));
        final ListView lv = (ListView) getView().findViewById(R.id.feed_list_view);
        if(lv != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    lv.setAdapter(parkFeedPostsAdapter);
                    initSwifeRefresh();
                    setupPagination();
                }
            });
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // This check runs after the adapter runnable, so an empty page ends with the empty
                // adapter and visible placeholder rather than the adapter just set.
                if(feed.isEmpty()){
                    loadEmptyFeed();
                }
            }
        });
    }

    /**
     * Hooks the pull gesture to onRefresh with a handler made here and sets the spinner colours;
     * it is called after each load and simply replaces the listener.
     */
    private void initSwifeRefresh() {
        final SwipeRefreshLayout swipeLayout;
        final Handler handler = new Handler();
        final Handler onRefreshEndHandler = new Handler();

        if (getView() != null && getView().findViewById(R.id.refresher) != null) {
            swipeLayout = (SwipeRefreshLayout) getView().findViewById(R.id.refresher);
            swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    ParkFeedPostsFragment.this.onRefresh(onRefreshEndHandler);
                }
            });
            swipeLayout.setColorScheme(R.color.swipe_color_1, R.color.swipe_color_2,
                    R.color.swipe_color_3, R.color.swipe_color_4);
        }
    }


    /**
     * Reloads the first page. The swipe layout is disabled while the request runs so another pull
     * can't start a second load, and it is re-enabled, with its spinner stopped, on both success
     * and error.
     */
    private void onRefresh(final Handler onRefreshEndHandler){
        final SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout) getView().findViewById(R.id.refresher);
        onRefreshEndHandler.post(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setEnabled(false);
            }
        });
        new ParkPostsGet(getView().getContext()).getFirst(park, new TAction<List<ParkPost>>() {
                    @Override
                    public void execute(List<ParkPost> feed) {
                        // continueWithLoad queues its steps on the same handler first, so the new
                        // adapter is in place before the spinner stops.
                        continueWithLoad(feed, onRefreshEndHandler);
                        onRefreshEndHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                swipeLayout.setEnabled(true);
                                swipeLayout.setRefreshing(false);
                            }
                        });
                    }
                }

                ,
                new TAction<String>() {
                    @Override
                    public void execute(String error) {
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

    /**
     * Installs the scroll listener that fetches older posts. It needs the adapter as wrapped
     * because of the header, and installs nothing for an empty adapter.
     */
    private void setupPagination() {
        ListView lv = (ListView) getView().findViewById(R.id.feed_list_view);
        if(lv != null && lv.getAdapter() instanceof HeaderViewListAdapter && ((HeaderViewListAdapter)lv.getAdapter()).getWrappedAdapter() instanceof ParkFeedPostsAdapter) {
            final ParkFeedPostsAdapter parkFeedPostsAdapter = (ParkFeedPostsAdapter) ((HeaderViewListAdapter)lv.getAdapter()).getWrappedAdapter();
            if(parkFeedPostsAdapter.getCount() == 0) return;
            final Handler pagingListHandler = new Handler();

            if (getView() != null) {
                // PauseOnScrollListener keeps images loading during slow scrolls, pauses them
                // during flings and passes every scroll event on to the inner listener.
                PauseOnScrollListener listener = new PauseOnScrollListener(ImageLoader.getInstance(), false, true, new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {

                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                        RLog.d("page", "isEnd = " + isEndOfPaging + "  isGetting = " + isGettingNextPage + "  lastPos = " + view.getLastVisiblePosition());
                        // A page is requested once the last visible row is within five of the end.
                        // With 20 posts and the one header, getCount is 21, so a fetch starts when
                        // position 16 becomes visible.
                        if (!isEndOfPaging && !isGettingNextPage && view != null && view.getCount() != 0 && (view.getLastVisiblePosition() >= (view.getCount() - 5) )) {

                            RLog.d("page", "in");
                            // Set before the request so scroll events that arrive meanwhile don't
                            // request the same page again.
                            isGettingNextPage = true;
                            if (getView() != null) {
                                ListView lv = (ListView) getView().findViewById(R.id.feed_list_view);
                                if(lv != null && lv.getAdapter() instanceof HeaderViewListAdapter && ((HeaderViewListAdapter)lv.getAdapter()).getWrappedAdapter() instanceof ParkFeedPostsAdapter) {
                                    ParkFeedPostsAdapter parkFeedPostsAdapter = (ParkFeedPostsAdapter) ((HeaderViewListAdapter)lv.getAdapter()).getWrappedAdapter();
                                    // The last post's timestamp is passed to getNext as the point
                                    // to continue from; getItem on the wrapped adapter counts
                                    // posts only, not the header.
                                    GalleryImage lastItemInFeed = parkFeedPostsAdapter.getItem(parkFeedPostsAdapter.getCount() - 1);
                                    new ParkPostsGet(getView().getContext()).getNext(park, lastItemInFeed.getTimestamp(), new TAction<List<ParkPost>>() {
                                        @Override
                                        public void execute(List<ParkPost> feed) {
                                            if (feed != null && !feed.isEmpty()) {
                                                List<GalleryImage> images = new ArrayList<GalleryImage>();
                                                for (ParkPost p : feed) {
                                                    images.add(p);
                                                }
                                                // The adapter is looked up again because a refresh
                                                // may have replaced it while the page was loading.
                                                ListView lv = (ListView) getView().findViewById(R.id.feed_list_view);
                                                if (lv != null && lv.getAdapter() instanceof HeaderViewListAdapter && ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter() instanceof ParkFeedPostsAdapter) {
                                                    ParkFeedPostsAdapter parkFeedPostsAdapter = (ParkFeedPostsAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
                                                    try{
                                                        // New posts are appended to the current adapter
                                                        // through pagingListHandler rather than replacing
                                                        // it.
                                                        parkFeedPostsAdapter.addToList(images, pagingListHandler);
                                                    }
                                                    catch (IndexOutOfBoundsException e){
                                                        if(parkFeedPostsAdapter != null && lv != null) {
                                                            if (parkFeedPostsAdapter.getCount() > 0) {
                                                                lv.scrollTo(0, 0);
                                                            }
                                                        }
                                                    }
                                                }
                                                ParkFeedPostsFragment.this.isGettingNextPage = false;
                                            } else {
                                                // A null or empty page ends paging until the next
                                                // load of the first page sets isEndOfPaging back to false.
                                                ParkFeedPostsFragment.this.isEndOfPaging = true;
                                                ParkFeedPostsFragment.this.isGettingNextPage = false;
                                            }
                                        }
                                    } , new TAction<String>() {
                                        @Override
                                        public void execute(String param) {
                                            // On error only the in-flight flag is cleared, so the
                                            // next scroll near the end requests the page again.
                                            ParkFeedPostsFragment.this.isGettingNextPage = false;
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
     * Redraws the current rows on return to the screen without fetching anything.
     */
    @Override
    public void onResume() {
        super.onResume();
        ListView lv = (ListView) getView().findViewById(R.id.feed_list_view);
        if(lv != null && lv.getAdapter() instanceof HeaderViewListAdapter && ((HeaderViewListAdapter)lv.getAdapter()).getWrappedAdapter() instanceof ParkFeedPostsAdapter) {
            ((ParkFeedPostsAdapter) ((HeaderViewListAdapter)lv.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
        }
    }

    /**
     * Fetches the first page for onLoaded. On success the progress dialog is dismissed and the
     * page is shown through continueWithLoad on the handler; on error StandartErrorAction receives
     * the same handler and dialog.
     */
    private void checkForNewFeed(final Handler handler, final WoofDialogPB pb) {
        new ParkPostsGet(getView().getContext()).getFirst(park, new TAction<List<ParkPost>>() {
            @Override
            public void execute(final List<ParkPost> feed) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(pb != null){
                            pb.dismiss();
                        }
                        continueWithLoad(feed, handler);
                    }
                });
            }
        } , new StandartErrorAction(handler, pb));
    }

    /**
     * Contract for searching dogs by a text key; the result list is delivered through the callback
     * rather than returned.
     */
    public interface DogInServerSearchable{
        public void searchWithText(String key , TAction<List<Dog>> callback);
    }

}

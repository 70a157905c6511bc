/*
 * Runs the live map screen. The map shows the user's own marker, nearby dogs, parks and other
 * users' locations, and during a walk it also shows whistles and poisoners; a second mode swaps
 * these for vets, shops, cafés and shelters. onCreateView creates the icon generator, and onLoaded
 * starts a 10-second timer that posts updateDynamicData to the UI handler, registers for location
 * fixes and calls initUI. The mode lives in the mode button's tag, where null means dogs/parks
 * mode. isInWalk decides whether whistles and poisoners are synced, and isUploadInProgress blocks
 * ending a walk. A captured photo goes to MediaUploadService; a received broadcast then starts a
 * square crop, and the crop result is uploaded to the current walk.
 */
package com.dortarex.flavor_base.ui.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.overlay.Icon;
import com.mapbox.mapboxsdk.overlay.Marker;
import com.mapbox.mapboxsdk.views.MapView;
import com.soundcloud.android.crop.Crop;
import com.dortarex.R;
import com.dortarex.WoofApplication;
import com.dortarex.common.interfaces.Action;
import com.dortarex.common.interfaces.CoordinatesUpdateListener;
import com.dortarex.common.interfaces.TAction;
import com.dortarex.common.interfaces.wrappers.TAction2Params;
import com.dortarex.common.utils.MultiSourceMediaSetter;
import com.dortarex.common.utils.standartcallbacks.StandartErrorAction;
import com.dortarex.flavor_base.ui.views.FlavourBaseWoofMapBox;
import com.dortarex.fw.managers.CategoriesManager;
import com.dortarex.fw.managers.FlurryManager;
import com.dortarex.fw.managers.LocManager;
import com.dortarex.fw.managers.UserManager;
import com.dortarex.fw.models.Dog;
import com.dortarex.fw.models.DogWalk;
import com.dortarex.fw.models.GalleryImage;
import com.dortarex.fw.models.Location;
import com.dortarex.fw.models.Park;
import com.dortarex.fw.models.Poisoner;
import com.dortarex.fw.models.Service;
import com.dortarex.fw.models.ServiceCategory;
import com.dortarex.fw.models.Shop;
import com.dortarex.fw.models.UserLocation;
import com.dortarex.fw.models.Veterinar;
import com.dortarex.fw.models.Whistle;
import com.dortarex.fw.models.abs.LatLonModel;
import com.dortarex.fw.serverapi.dog.DogDogWalksGetCurrent;
import com.dortarex.fw.serverapi.gallery.GalleryPictureUploadOrEdit;
import com.dortarex.fw.serverapi.locationService.LocationServicesShopsNearby;
import com.dortarex.fw.serverapi.locationService.LocationServicesVetsNearby;
import com.dortarex.fw.serverapi.service.ServiceCategoriesGetAll;
import com.dortarex.fw.serverapi.service.ServiceGetPagableInCategory;
import com.dortarex.fw.serverapi.user.UserGetWalkableDogs;
import com.dortarex.fw.service.MediaUploadService;
import com.dortarex.ui.activities.ParkFeedActivity;
import com.dortarex.ui.adapters.DogsInWalkAdapter;
import com.dortarex.ui.controlpartial.livemap.LiveMapPartial;
import com.dortarex.ui.controlpartial.map.DogWalkPartialController;
import com.dortarex.ui.dialog.DialogGenerator;
import com.dortarex.ui.dialog.inflatable.PopUpDogWithOwners;
import com.dortarex.ui.dialog.inflatable.PopUpInspectorPoisoner;
import com.dortarex.ui.dialog.inflatable.PopUpInspectorWhistle;
import com.dortarex.ui.dialog.inflatable.PopUpPrivacy;
import com.dortarex.ui.dialog.inflatable.PopUpSelectReport;
import com.dortarex.ui.dialog.inflatable.PopUpService;
import com.dortarex.ui.dialog.inflatable.PopUpShop;
import com.dortarex.ui.dialog.inflatable.PopUpTurnOnGPS;
import com.dortarex.ui.dialog.inflatable.PopUpTutorial;
import com.dortarex.ui.dialog.inflatable.PopUpVet;
import com.dortarex.ui.fragments.EditProfileFragment;
import com.dortarex.ui.fragments.ProfileFragment;
import com.dortarex.ui.fragments.abs.FragmentLoader;
import com.dortarex.ui.fragments.abs.MediaUploadWoofFragment;
import com.dortarex.ui.views.ClusterMapBox;
import com.dortarex.ui.views.WoofDialogPB;
import com.dortarex.ui.views.WoofMapBox;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives location fixes through CoordinatesUpdateListener between onLoaded, which registers it,
 * and onDetach, which removes it; locationUpdated moves the own marker and extends the walk path.
 */
public abstract class FlavourBaseLiveMapFragment extends MediaUploadWoofFragment implements CoordinatesUpdateListener {

    /**
     * Refresh period in milliseconds, used as the fixed-rate timer period in onLoaded, so dynamic
     * markers are re-synced every 10 seconds after an immediate first run.
     */
    protected static final long DYNAMIC_OBJECT_REFRESH_TIME = 10000;

    /**
     * Set true when a non-crop activity result returns OK. Cleared when a crop is cancelled, when
     * the upload answers with success or error, or when there is no current walk. While true,
     * stopWalkInUI only shows a toast and the walk keeps running.
     */
    protected boolean isUploadInProgress = false;
    /**
     * Set by startWalkInUI and by restartWalks when the user's own walk is found; cleared by
     * stopWalkInUI. updateDynamicData and initWhistles both check it, so whistles and poisoners
     * are only fetched and drawn while it is true.
     */
    protected boolean isInWalk = false;
    //Center location for the first time
    protected boolean centeredLocationOnLoad = false;

    /**
     * Static, so the flag is shared by all instances of the fragment; whichever instance resumes
     * next redraws its park icons and clears the flag.
     */
    protected static boolean shouldUpdateOnResume = false;

    /**
     * Replaced with a new marker each time initYouMarker runs, including after every
     * removeAllMarkersButMe. Its related object is the current dog, which is why the cluster step
     * excludes it by identity.
     */
    protected Marker youMarker;
    /**
     * Null until onDisplayStaticData first loads the service categories; after that it is reused,
     * and the café and shelter categories are looked up in it by name.
     */
    protected CategoriesManager categoriesManager;

    /**
     * Time in milliseconds of the last accepted mode switch; mode-button taps within 1000 ms of it
     * are ignored.
     */
    protected long lastTimeMarkersReloaded = 0;

    /**
     * Preference key read by checkIfWasRead, whose stored value is a JSON array of objects that
     * each carry an "id" string.
     */
    private static final String SEEN_POISONER_LIST = "seen_poisoners_list";

    private List<Marker> whistleObjects = new ArrayList<Marker>();
    private HashMap<Whistle, Marker> whistleMarkerHashMap = new HashMap<Whistle, Marker>();
    private List<Marker> whistleMarkers = new ArrayList<Marker>();

    private List<Park> currentParks;
    /**
     * Returned to the upload base class through getMediaUploadBroadCastReciever; its onReceive
     * starts the crop step for an uploaded file.
     */
    private UploadPhotosBroadCastReciever uploadPhotosBroadCastReciever = new UploadPhotosBroadCastReciever();
    /**
     * Created in onCreateView from this layout's map view; every icon used on the map comes from
     * it, so none of the marker methods may run before onCreateView.
     */
    protected FlavourBaseWoofMapBox.MapIconGenerator mapIconGenerator;

    @Override
    public void onLoaded() {
        // The super call runs first so the base loading work is done before the timer and the UI
        // setup start.
        super.onLoaded();
        FlurryManager.sendTimedViewEvent(this);
        // Without a view there is no map to refresh, so no timer is scheduled, no location
        // listener is added and initUI is skipped.
        if (getView() != null) {
            // This handler is bound to the looper of the thread that runs onLoaded; the timer
            // thread only posts to it, so all map work happens on that thread.
            final Handler handler = new Handler();
            final Timer t = new Timer();
            final WoofMapBox mapView = (WoofMapBox) getView().findViewById(R.id.mapview);
            // Fixed-rate scheduling with delay 0 makes the first tick fire at once and later ticks
            // every 10000 ms. Because a tick only posts a runnable, its updateDynamicData runs
            // after onLoaded returns, and by then initUI has created youMarker.
            t.scheduleAtFixedRate(new TimerTask() {
                public void run() {

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The timer stops itself on the first tick that finds the view gone;
                            // the check runs on the handler thread, so it sees the same view state
                            // as the UI.
                            if (getView() == null) {
                                t.cancel();
                            } else {
                                // Uses the map view found when onLoaded ran, not a fresh lookup,
                                // so each refresh draws on that same instance.
                                updateDynamicData(mapView, handler);
                            }
                        }
                    });

                }
            }, 0, DYNAMIC_OBJECT_REFRESH_TIME);

            // Paired with removeCoordinatesUpdateListener in onDetach; until then locationUpdated
            // is called for each new fix.
            LocManager.getInstance().addCoordinatesUpdateListener(this);
            // Runs after the timer is scheduled but before the first posted refresh executes, as
            // explained at the timer call.
            initUI(getView());

        }
    }


    public void initUI(View view) {
        // The order matters. Buttons are wired first. restartWalks then sends requests whose
        // callbacks post later and use youMarker. initYouMarker creates that marker. Then the map
        // centers on the last known fix, and the cluster listener is installed.
        WoofMapBox mapView = (WoofMapBox) view.findViewById(R.id.mapview);
        initButtonBehaviour(mapView, view);
        restartWalks(mapView, view);
        initYouMarker(mapView);
        mapView.setCenter(LocManager.getInstance().getLatLng());
        setOnTimerToCluster(mapView);
    }

    /**
     * Waits on a background thread until the mode button has a measured height. It then, on the
     * handler thread, lifts the button by half its height, installs the mode toggle and makes the
     * button visible. It does nothing if the layout has no mode button.
     */
    public void setupModeRotator(final WoofMapBox mapView) {
        final Handler handler = new Handler();

        final ImageButton mapModeButton = (ImageButton) getView().findViewById(R.id.btn_map_mode);
        if (mapModeButton != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Wait until the button has been measured
                    while (mapModeButton == null || mapModeButton.getMeasuredHeight() <= 0) {
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mapModeButton != null) {
                                // Moves the button up by half its own height; a measured height of
                                // 96 px gives y = -48.
                                mapModeButton.setY(mapModeButton.getMeasuredHeight() * (-0.5f));
                                mapModeButton.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View view) {
                                        FlurryManager.sendActionEvent("Map Mode");
                                        // Debounce: a tap 800 ms after the last accepted switch is
                                        // ignored, and one 1200 ms after it is accepted.
                                        if (new Date().getTime() - lastTimeMarkersReloaded > 1000) {
                                            // Clears every marker, including the old own marker,
                                            // then adds a fresh own marker, so each mode starts
                                            // from an empty map.
                                            removeAllMarkersButMe(mapView);
                                            lastTimeMarkersReloaded = new Date().getTime();
                                            RotateAnimation rotate;
                                            // A null tag means dogs/parks mode. Tapping there sets
                                            // the tag to "ROT" and loads the static services.
                                            // Tapping in services mode only resets the tag, so
                                            // dogs and parks return on the next timer refresh, up
                                            // to 10 seconds later.
                                            if (mapModeButton.getTag() == null) {
                                                // Rotates about the horizontal center and the top
                                                // edge of the button; the second branch continues
                                                // from -180 to -360, which brings the icon back
                                                // upright.
                                                rotate = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.0f);
                                                rotate.setDuration(500);
                                                mapModeButton.setTag("ROT");
                                                onDisplayStaticData();
                                            } else {
                                                rotate = new RotateAnimation(-180, -360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.0f);
                                                rotate.setDuration(500);
                                                mapModeButton.setTag(null);
                                            }
                                            // fillAfter keeps the rotated state drawn after the
                                            // animation ends, so the icon shows which mode is
                                            // active.
                                            rotate.setFillAfter(true);
                                            mapModeButton.startAnimation(rotate);
                                        }
                                    }
                                });
                                mapModeButton.setVisibility(View.VISIBLE);
                                AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
                                alphaAnimation.setDuration(100);
                                alphaAnimation.start();
                            }
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Set from outside this fragment; the next onResume of an instance redraws park icons from
     * their current data and clears the flag.
     */
    public static void setShouldUpdateOnResumeFlag() {
        shouldUpdateOnResume = true;
    }

    protected FlavourBaseWoofMapBox.MapIconGenerator getMapIconGenerator() {
        return mapIconGenerator;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the live map layout without attaching it; the container only supplies layout
        // parameters.
        View view = (View) inflater.inflate(R.layout.fragment_live_map, container, false);
        WoofMapBox mv = (WoofMapBox) view.findViewById(R.id.mapview);
        // The generator is an inner-class instance of this layout's map view, so it is tied to the
        // view created here and replaced when the view is recreated.
        mapIconGenerator = mv.new MapIconGenerator();
        return view;
    }


    /**
     * Reports dogs/parks mode when the mode button exists and has no tag. A layout without the
     * button reports false, so updateDynamicData then does nothing.
     */
    protected boolean isInDogsParksMode() {
        ImageButton mapModeButton = (ImageButton) getView().findViewById(R.id.btn_map_mode);
        return mapModeButton != null && mapModeButton.getTag() == null;
    }

    /**
     * Runs on each timer tick and after a whistle or poisoner report is submitted. In dogs/parks
     * mode it syncs dogs, parks and user locations, and also whistles and poisoners during a walk.
     * It then reconciles the local walk state with the server.
     */
    protected void updateDynamicData(final WoofMapBox mapView, final Handler handler) {
        if (isInDogsParksMode() && mapView != null) {
            // A new helper is built on every refresh with the activity, context, handler and map;
            // collectExistingData is called on it before any sync request.
            LiveMapPartial liveMapPartial = new LiveMapPartial(getActivity(), getView().getContext(), handler, mapView);

            liveMapPartial.collectExistingData();

            liveMapPartial.syncDogs(new TAction<List<Dog>>() {
                public void execute(List<Dog> newDogs) {
                    initDogs(mapView, newDogs);
                }
            });
            liveMapPartial.syncParks(new TAction<List<Park>>() {
                public void execute(List<Park> newParks) {
                    initParks(mapView, newParks);
                }
            });
            liveMapPartial.syncUserLocations(new TAction<List<UserLocation>>() {
                @Override
                public void execute(List<UserLocation> o) {
                    initUserLocations(mapView, o);
                }
            });
            // Whistles and poisoners are only synced while isInWalk is true. It is set when
            // the current user's walk starts, or in restartWalks once it is found.
            if (isInWalk) {
                liveMapPartial.syncWhistles(new TAction<List<Whistle>>() {
                    public void execute(List<Whistle> newWhistles) {
                        initWhistles(mapView, newWhistles);
                    }
                });
                liveMapPartial.syncPoisoners(new TAction<List<Poisoner>>() {
                    public void execute(List<Poisoner> newPoisoners) {
                        initPoisoners(mapView, newPoisoners);
                    }
                });

            }
            // Shared walk: the server's current walk is fetched, and only the Action callback does
            // anything. It clears the local walk on the current dog, reverts the walk UI and path,
            // shows the start button and restores the non-walk own icon.
            if (UserManager.getInstance().getCurrentDogWalk() != null && UserManager.getInstance().getCurrentDogWalk().isInWalkWithOtherUser()) {
                new DogDogWalksGetCurrent(getView().getContext()).get(UserManager.getInstance().getCurrentDog(), new TAction<DogWalk>() {
                    @Override
                    public void execute(DogWalk o) {

                    }
                }, new Action() {
                    @Override
                    public void execute() {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                UserManager.getInstance().getCurrentDog().setCurrentDogWalk(null);
                                // Resets the walk controls of the current view before the path
                                // overlay is cleared, so the screen does not keep showing a walk
                                // that has ended.
                                new DogWalkPartialController().launchStopWalkUIChanges(getView());
                                mapView.clearPathOverlay();
                                showStartWalkButton(getView());
                                // Passing false asks for the non-walk version of the own icon;
                                // startWalkInUI passes true for the walk version.
                                mapIconGenerator.loadYouIcon(false, youMarker, new TAction<Icon>() {
                                    @Override
                                    public void execute(Icon o) {
                                        youMarker.setIcon(o);
                                    }
                                });
                            }
                        });


                    }
                }, new StandartErrorAction());
            } else if (UserManager.getInstance().getCurrentDogWalk() == null) {
                // With no local walk, a walk found on the server is taken over: stored on the
                // current dog, the start button hidden, and the walk UI continued as the current
                // user's own walk or as another user's.
                new DogDogWalksGetCurrent(getView().getContext()).get(UserManager.getInstance().getCurrentDog(), new TAction<DogWalk>() {
                    @Override
                    public void execute(final DogWalk o) {
                        // The result is applied on the handler thread because it changes views and
                        // the map.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                UserManager.getInstance().getCurrentDog().setCurrentDogWalk(o);
                                hideStartWalkButton(getView());
                                new DogWalkPartialController().continueWalk(mapIconGenerator, youMarker, o.isWalkingUserIsTheCurrentUser(), getView(), o, getActivity());
                            }
                        });

                    }
                }, new Action() {
                    // With no walk on the server and none locally there is nothing to reconcile,
                    // so this callback is empty.
                    @Override
                    public void execute() {

                    }
                }, new StandartErrorAction());
            }
        }
    }

    /**
     * Adds a marker for each whistle that has a location and then clusters these markers without
     * reclustering the rest. It does nothing outside a walk or when the fragment is not attached.
     */
    protected void initWhistles(final WoofMapBox mapView, List<Whistle> whistles) {
        if (isInWalk) {

            List<Marker> markerCollection = new ArrayList<Marker>();
            if (isAdded()) {
                for (final Whistle whistle : whistles) {
                    if (whistle.hasLocation()) {

                        // Whistles without a location are skipped, so the list passed to
                        // clusterObjects holds only markers that were placed.
                        final Marker marker = new Marker(mapView, whistle.getLatLng(), false);
                        markerCollection.add(marker);
                        marker.setIcon(mapIconGenerator.getWhistle());
                        marker.setOnMarkerClickListener(new Marker.OnMarkerClickListener() {
                            @Override
                            public void onClicked(Marker o) {
                                // The click first runs the marker's pop animation, then the
                                // dialog; the view is checked again because it may be gone by
                                // then.
                                o.popMarkerAndExecute(new Runnable() {
                                    @Override
                                    public void run() {
                                        FlurryManager.sendActionEvent("Whistle");
                                        if (getView() != null) {
                                            DialogGenerator.generate(getActivity(), new PopUpInspectorWhistle(getView().getContext(), whistle));
                                        }
                                    }
                                });

                            }
                        });
                        // The whistle is passed as the marker's object so the map can link the
                        // two.
                        mapView.addMarker(marker, whistle);
                    }
                }
                mapView.clusterObjects(markerCollection, false);

            }


        }

    }

    /**
     * Same test as isInDogsParksMode; onDisplayStaticData uses it to drop results that arrive
     * after the user has switched back to dogs/parks mode.
     */
    public boolean isInParksDogsMode() {
        ImageButton mapModeButton = (ImageButton) getView().findViewById(R.id.btn_map_mode);
        return (mapModeButton != null && mapModeButton.getTag() == null);
    }

    /**
     * Installs the map's cluster callback. Each time it fires, it sorts markers by their related
     * object into parks, vets, shops and dogs, and clusters each group on its own so that
     * different kinds never merge.
     */
    public void setOnTimerToCluster(final ClusterMapBox mapView) {
        mapView.setOnTimeToClusterListener(new MapView.OnTimeToClusterListener() {

            @Override
            public void onTimeToCluster() {
                List<Marker> parks = new ArrayList<Marker>();
                List<Marker> vets = new ArrayList<Marker>();
                List<Marker> shops = new ArrayList<Marker>();
                List<Marker> dogs = new ArrayList<Marker>();
                // Only markers whose related object is a Park, Veterinar, Shop or Dog are
                // gathered; markers with a null related object are skipped.
                for (Marker m : (List<Marker>) mapView.getAllMarkers()) {
                    if (m.getRelatedObject() != null && m.getRelatedObject() instanceof Park) {
                        parks.add(m);
                    }
                    if (m.getRelatedObject() != null && m.getRelatedObject() instanceof Veterinar) {
                        vets.add(m);
                    }
                    if (m.getRelatedObject() != null && m.getRelatedObject() instanceof Shop) {
                        shops.add(m);
                    }
                    // The own marker also carries a Dog, so it is left out by identity to keep it
                    // from being clustered away.
                    if (m.getRelatedObject() != null && m.getRelatedObject() instanceof Dog && m != youMarker) {
                        dogs.add(m);
                    }
                }
                mapView.clusterObjects(dogs);
                mapView.clusterObjects(parks);
                mapView.clusterObjects(vets);
                mapView.clusterObjects(shops);

                // Dog icons are reloaded after clustering; if the generator returns null, the
                // marker falls back to the male dog icon.
                for (final Marker m : dogs) {
                    mapIconGenerator.loadDogMarker(m, (Dog) m.getRelatedObject(), new TAction<Icon>() {
                        @Override
                        public void execute(Icon o) {
                            if (o != null)
                                m.setIcon(o);
                            else {
                                m.setIcon(mapIconGenerator.getDogMale());
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * removeAllMarkers also removes the own marker, so a new one is created at the last known fix
     * and youMarker now points to it.
     */
    public void removeAllMarkersButMe(WoofMapBox mapView) {
        mapView.removeAllMarkers();
        initYouMarker(mapView);
    }

    /**
     * Chains five requests: nearby shops, nearby vets, service categories (first time only), the
     * nearest cafés and then the nearest shelters. It draws nothing until the last answer. A
     * failed step or a missing category stops the chain, so vets and shops are not shown either.
     */
    public synchronized void onDisplayStaticData() {

        final WoofMapBox mapView = (WoofMapBox) getView().findViewById(R.id.mapview);

        final Handler handler = new Handler();

        // Each request reads the last known coordinates when it is sent, so a fix arriving
        // mid-chain can shift the later searches.
        new LocationServicesShopsNearby(getView().getContext()).getShops(LocManager.getInstance().getLastLat(), LocManager.getInstance().getLastLon(), new TAction<List<Shop>>() {
            @Override
            public void execute(final List<Shop> shops) {
                new LocationServicesVetsNearby(getView().getContext()).getVets(LocManager.getInstance().getLastLat(), LocManager.getInstance().getLastLon(), new TAction<List<Veterinar>>() {
                    @Override
                    public void execute(final List<Veterinar> vets) {
                        final Action getNewServices = new Action() {
                            @Override
                            public void execute() {
                                // Without a "Caffe" category the chain ends here and none of the
                                // four lists is drawn.
                                if (categoriesManager.getCategory("Caffe") != null) {
                                    new ServiceGetPagableInCategory(getView().getContext()).getFirstByDistance(categoriesManager.getCategory("Caffe"), LocManager.getInstance().getLastLat(), LocManager.getInstance().getLastLon(), new TAction2Params<List<Service>, String>() {
                                        @Override
                                        public void execute(final List<Service> caffes, String error) {
                                            // The same rule holds for "Adoption Center": if it is
                                            // missing, the lists fetched so far are dropped.
                                            if (categoriesManager.getCategory("Adoption Center") != null) {
                                                new ServiceGetPagableInCategory(getView().getContext()).getFirstByDistance(categoriesManager.getCategory("Adoption Center"), LocManager.getInstance().getLastLat(), LocManager.getInstance().getLastLon(), new TAction2Params<List<Service>, String>() {
                                                    @Override
                                                    public void execute(final List<Service> shelters, String o2) {
                                                        handler.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                // Results are drawn only if the map is still in
                                                                // services mode. If the user switched back while the
                                                                // requests ran, the lists are discarded.
                                                                if (!isInParksDogsMode()) {
                                                                    // Clears the previous static set and any leftovers
                                                                    // before the four lists are added.
                                                                    removeAllMarkersButMe(mapView);
                                                                    // Marker creation for the four lists runs on the UI
                                                                    // thread. The lists are captured from the request
                                                                    // callbacks and are only read here.
                                                                    initVets(mapView, vets);
                                                                    initShops(mapView, shops);
                                                                    initCaffes(mapView, caffes);
                                                                    initShelters(mapView, shelters);
                                                                }
                                                            }
                                                        });
                                                    }
                                                }, new StandartErrorAction());
                                            }
                                        }
                                    }, new StandartErrorAction());
                                }
                            }
                        };

                        // Categories are loaded once per fragment instance; if that request fails,
                        // its error callback is empty, so nothing is drawn and the next call tries
                        // again.
                        if (categoriesManager == null) {
                            new ServiceCategoriesGetAll(getView().getContext()).get(new TAction<List<ServiceCategory>>() {
                                @Override
                                public void execute(List<ServiceCategory> o) {
                                    categoriesManager = new CategoriesManager(o);
                                    getNewServices.execute();
                                }
                            }, new TAction<String>() {
                                @Override
                                public void execute(String o) {

                                }
                            });
                        } else {
                            getNewServices.execute();
                        }
                    }
                }, new StandartErrorAction());
            }
        }, new StandartErrorAction());

    }


    /**
     * Creates a new own marker at the last known fix, with the icon_you drawable and the current
     * dog as its object. A click opens the profile when there is a current dog, and the profile
     * editor otherwise.
     */
    protected void initYouMarker(WoofMapBox mapView) {
        final Handler handler = new Handler();
        youMarker = new Marker(mapView, new LatLng(LocManager.getInstance().getLastLat(), LocManager.getInstance().getLastLon()));
        youMarker.setOnMarkerClickListener(new Marker.OnMarkerClickListener() {
            @Override
            public void onClicked(Marker o) {
                o.popMarkerAndExecute(new Runnable() {
                    @Override
                    public void run() {
                        // The screen change is posted to this handler, so it runs on the thread
                        // that created the marker, after the pop animation's runnable returns.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                FlurryManager.sendActionEvent("Self");
                                if (UserManager.getInstance().getCurrentDog() != null) {
                                    FragmentLoader.loadAndPushBack(getActivity(), new ProfileFragment());
                                } else {
                                    FragmentLoader.loadAndPushBack(getActivity(), new EditProfileFragment());
                                }
                            }
                        });

                    }
                });

            }
        });

        youMarker.setIcon(new Icon(getResources().getDrawable(R.drawable.icon_you)));
        // The current dog is the related object, so the cluster step has to exclude this marker by
        // identity.
        mapView.addMarker(youMarker, UserManager.getInstance().getCurrentDog());

    }

    /**
     * Shows the tutorial once per install. The flag is saved before the delayed dialog, so if the
     * activity is gone after 3000 ms the tutorial is skipped for good.
     */
    protected void showTutorialIfNeeded() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(WoofApplication.getContext());
        boolean wasTutorialOpened = prefs.getBoolean("wasTutorialOpened", false);
        if (!wasTutorialOpened) {
            // commit writes synchronously, so the flag is stored even if the process ends before
            // the dialog shows.
            prefs.edit().putBoolean("wasTutorialOpened", true).commit();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null)
                    DialogGenerator.generate(getActivity(), new PopUpTutorial());
                }
            }, 3000);
        }
    }

    /**
     * Wires the start-walk, end-walk, center, report and camera buttons of the given view; the
     * handler created here is used by the start-walk and report callbacks.
     */
    public void initButtonBehaviour(final WoofMapBox mapView, final View view) {


        ImageButton startWalkBtn = (ImageButton) view.findViewById(R.id.btn_map_start_walk);
        Button endWalkBtn = (Button) view.findViewById(R.id.bottom_live_map_walk_bar_end_walk);
        ImageButton zoomToLocationBtn = (ImageButton) view.findViewById(R.id.btn_map_center_location);
        ImageButton createWhistleBtn = (ImageButton) view.findViewById(R.id.btn_map_whistle);
        ImageButton addPictureBtn = (ImageButton) view.findViewById(R.id.btn_map_camera);

        final Handler handler = new Handler();

        // Shows a progress dialog and, if GPS is off, first asks the user to turn it on. It then
        // starts the walk, and on success starts location updates, dismisses the dialog and
        // switches the UI into walk mode.
        startWalkBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View btn) {
                // Guards against a tap that arrives after the view is gone, since the dialog and
                // the walk both need its context.
                if (getView()!=null && getView().getContext() != null) {
                    final WoofDialogPB pb = WoofDialogPB.show(getView().getContext());
                    FlurryManager.sendActionEvent("Start Walk");
                    final Action startWalk = new Action() {
                        public void execute() {

                            new DogWalkPartialController().onStartDogWalk(view, getView().getContext(), new Action() {
                                public void execute() {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Location updates start only after the walk has
                                            // started, so the path is not extended before there is
                                            // a walk.
                                            LocManager.startUpdates(getActivity());
                                            if (pb != null)
                                                pb.dismiss();
                                            startWalkInUI(getView());
                                        }
                                    });
                                }

                            });

                        }
                    };
                    // When GPS is off, the dialog receives startWalk as its continuation; the
                    // progress dialog is already showing while it waits.
                    if (!LocManager.isGPSisOn(getActivity())) {
                        DialogGenerator.generate(getActivity(), new PopUpTurnOnGPS(handler, getView().getContext(), new Action() {
                            @Override
                            public void execute() {
                                startWalk.execute();
                            }
                        }));
                    } else {
                        startWalk.execute();
                    }
                }

            }

        });

        endWalkBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View btn) {
                FlurryManager.sendActionEvent("End Walk");
                // The end-walk path is shared with stopWalkInUI, so a running upload blocks it
                // there.
                stopWalkInUI(getView());
            }

        });

        zoomToLocationBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                FlurryManager.sendActionEvent("Zoom");
                // Re-reads the map from the current view instead of using the mapView parameter,
                // since the view may have changed since wiring.
                WoofMapBox mapView = (WoofMapBox) getView().findViewById(R.id.mapview);
                mapView.setCenter(LocManager.getInstance().getLatLng());
                // Centers on the last known fix at zoom 15 and asks for a single new fix; the next
                // locationUpdated call moves the own marker.
                mapView.setZoom(15);
                LocManager.initSingleUpdate(getActivity());
            }

        });

        createWhistleBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The report picker gets two actions: the first opens the poisoner report and the
                // second the whistle report. Each report refreshes dynamic data once it is
                // submitted.
                DialogGenerator.generate(getActivity(), new PopUpSelectReport(new Action() {
                            @Override
                            public void execute() {

                                if (getActivity() != null)
                                    DialogGenerator.generate(getActivity(), new PopUpInspectorPoisoner(new Action() {
                                        @Override
                                        public void execute() {
                                            // Refreshes at once instead of waiting up to 10
                                            // seconds for the timer, so a new report shows right
                                            // away.
                                            updateDynamicData(mapView, handler);

                                        }
                                    }));
                            }
                        }, new Action() {
                            @Override
                            public void execute() {
                                FlurryManager.sendActionEvent("Add Whistle");
                                final Handler handler = new Handler();
                                if (getActivity() != null)
                                    DialogGenerator.generate(getActivity(), new PopUpInspectorWhistle(new Action() {
                                        @Override
                                        public void execute() {
                                            updateDynamicData(mapView, handler);

                                        }
                                    }));
                            }
                        }
                ));
            }
        });

        addPictureBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                FlurryManager.sendActionEvent("Add Pictures");
                // The captured image comes back through onActivityResult as a non-crop result.
                MultiSourceMediaSetter.startCameraImageCapture(FlavourBaseLiveMapFragment.this);
            }

        });
    }

    /**
     * Sets isInWalk first, so the next refresh already syncs whistles and poisoners. Then, if the
     * start button exists, it dims and disables the button and loads the walk version of the own
     * icon.
     */
    public void startWalkInUI(final View view) {
        isInWalk = true;
        ImageButton startWalkBtn = (ImageButton) view.findViewById(R.id.btn_map_start_walk);
        if (startWalkBtn != null) {
            startWalkBtn.setEnabled(false);
            startWalkBtn.setAlpha(0.7f);
            mapIconGenerator.loadYouIcon(true, youMarker, new TAction<Icon>() {
                @Override
                public void execute(Icon o) {
                    youMarker.setIcon(o);
                }
            });
        }

    }

    /**
     * While an upload is running, only a toast is shown. Otherwise the buttons are toggled and
     * onEndWalk and stopUpdates run.
     */
    public void stopWalkInUI(View view) {
        ImageButton startWalkBtn = (ImageButton) view.findViewById(R.id.btn_map_start_walk);
        final Button endWalkBtn = (Button) view.findViewById(R.id.bottom_live_map_walk_bar_end_walk);

        if (isUploadInProgress) {
            Toast.makeText(getView().getContext(), WoofApplication.getContext().getString(R.string.live_map_fragment_still_uploading_txt), Toast.LENGTH_SHORT).show();
        } else {
            // The end button is disabled and the start button re-enabled, so a second end tap does
            // nothing until a new walk starts.
            endWalkBtn.setEnabled(false);
            endWalkBtn.setAlpha(.7f);
            startWalkBtn.setEnabled(true);
            startWalkBtn.setAlpha(1.0f);
            // Clearing isInWalk stops later refreshes from syncing whistles and poisoners.
            isInWalk = false;
            new DogWalkPartialController().onEndWalk(getActivity(), view);
            // Location updates stop after the walk is ended; locationUpdated then only gets fixes
            // requested by the center button.
            LocManager.stopUpdates(getActivity());
            mapIconGenerator.loadYouIcon(false, youMarker, new TAction<Icon>() {
                @Override
                public void execute(Icon o) {
                    youMarker.setIcon(o);
                }
            });


        }

    }

    /**
     * Picks an icon per model, so initModel can serve both fixed-icon kinds and kinds whose icon
     * depends on the model.
     */
    private interface IconGetter {
        Icon getIcon(LatLonModel model);
    }

    /**
     * Park icons are computed per park by the generator, and onResume recomputes them when the
     * static flag is set. A click opens that park's feed.
     */
    protected void initParks(WoofMapBox mapView, List<Park> parks) {
        initModel(mapView, parks, new IconGetter() {
            @Override
            public Icon getIcon(LatLonModel model) {
                return mapIconGenerator.getPark((Park) model);
            }
        }, new TAction<LatLonModel>() {
            @Override
            public void execute(LatLonModel o) {
                FlurryManager.sendActionEvent("Park");
                ParkFeedActivity.startWithPark(getActivity(), (Park) o);
            }
        });
    }


    /**
     * All vets share one icon; a click opens the vet pop-up for the clicked model.
     */
    protected void initVets(WoofMapBox mapView, List<Veterinar> vets) {
        initModel(mapView, vets, mapIconGenerator.getVet(), new TAction<LatLonModel>() {
            @Override
            public void execute(LatLonModel o) {
                FlurryManager.sendActionEvent("Vet");
                DialogGenerator.generate(getActivity(), new PopUpVet((Veterinar) o));
            }
        });
    }

    /**
     * All shops share the shop icon; a click opens the shop pop-up.
     */
    protected void initShops(WoofMapBox mapView, List<Shop> shops) {
        initModel(mapView, shops, mapIconGenerator.getShop(), new TAction<LatLonModel>() {
            @Override
            public void execute(LatLonModel o) {
                FlurryManager.sendActionEvent("Shop");
                DialogGenerator.generate(getActivity(), new PopUpShop((Shop) o));
            }
        });
    }

    /**
     * Moves the own marker for the current dog and adds a marker for every other dog. It then
     * clusters only the new markers, and does nothing when the fragment is not attached.
     */
    protected void initDogs(final WoofMapBox mapView, List<Dog> dogs) {
        List<Marker> markerCollection = new ArrayList<Marker>();
        HashSet<Long> alreadyAddedDogs = new HashSet<Long>();
        if (isAdded()) {
            for (Dog dog : dogs) {
                if (alreadyAddedDogs.contains(dog.getId())) {
                    alreadyAddedDogs.remove(dog.getId());
                } else {
                    if (dog.isTheCurrentDog()) {
                        // The current dog gets no marker of its own; the own marker is moved to
                        // its reported position instead.
                        youMarker.setPoint(new LatLng(dog.getLatLng()));
                    } else {
                        markerCollection.add(addDogMarker(mapView, dog));
                    }
                }

            }
            mapView.clusterObjects(markerCollection, false);
        }
    }


    /**
     * Cafés use the shop icon; the pop-up is given the category name "Caffe", the same name used
     * to look the category up.
     */
    private void initCaffes(WoofMapBox mapView, List<Service> caffes) {
        initModel(mapView, caffes, mapIconGenerator.getShop(), new TAction<LatLonModel>() {
            @Override
            public void execute(LatLonModel o) {
                FlurryManager.sendActionEvent("Caffe");
                DialogGenerator.generate(getActivity(), new PopUpService((Service) o, "Caffe"));
            }
        });
    }

    /**
     * Shelters also use the shop icon, with "Adoption Center" passed to the pop-up.
     */
    private void initShelters(WoofMapBox mapView, List<Service> shelters) {
        initModel(mapView, shelters, mapIconGenerator.getShop(), new TAction<LatLonModel>() {
            @Override
            public void execute(LatLonModel o) {
                FlurryManager.sendActionEvent("Shelter");
                DialogGenerator.generate(getActivity(), new PopUpService((Service) o, "Adoption Center"));
            }
        });
    }

    /**
     * Called only from the sync in updateDynamicData while isInWalk is true; all poisoners share
     * one icon.
     */
    protected void initPoisoners(WoofMapBox mapView, List<Poisoner> poisoners) {

        initModel(mapView, poisoners, mapIconGenerator.getPoisoner(), new TAction<LatLonModel>() {
            @Override
            public void execute(LatLonModel o) {
                FlurryManager.sendActionEvent("Poisoner");
                if (getView() != null) {
                    // The view is checked because the click runs after the pop animation, when the
                    // view may be gone.
                    DialogGenerator.generate(getActivity(), new PopUpInspectorPoisoner(getView().getContext(), (Poisoner) o));
                }
            }
        });
    }

    /**
     * Users who share only their location get a dog icon chosen by the parity of their id, and a
     * click shows only the private-profile notice.
     */
    protected void initUserLocations(WoofMapBox mapView, List<UserLocation> userLocations) {
        initModel(mapView, userLocations, new IconGetter() {
            @Override
            public Icon getIcon(LatLonModel model) {

                // Examples: id 10 gives 0 and the male icon, id 7 gives 1 and the female icon; id
                // -3 gives -1, which is not 0, so also female.
                int rnd = (int) (model.getId() % 2);
                return rnd == 0 ? getMapIconGenerator().getDogMale() : getMapIconGenerator().getDogFemale();
            }
        }, new TAction<LatLonModel>() {
            @Override
            public void execute(LatLonModel o) {
                DialogGenerator.generate(getActivity(), new PopUpPrivacy(WoofApplication.getContext().getString(R.string.live_map_fragment_private_profile_pop_up_txt)));
            }
        });
    }

    /**
     * Returns null for a dog without a location and adds nothing to the map. Otherwise the marker
     * is floating, its icon loads asynchronously, and a click shows the owners only when the
     * walking user is public.
     */
    protected Marker addDogMarker(WoofMapBox mapView, final Dog dog) {
        Marker dogMarker = null;
        if (dog.hasLocation()) {
            dogMarker = new Marker(mapView, dog.getLatLng(), false);
            final Marker marker = dogMarker;
            mapIconGenerator.loadDogMarker(dogMarker, dog, new TAction<Icon>() {
                @Override
                public void execute(Icon o) {
                    marker.setIcon(o);
                }
            });


            dogMarker.setOnMarkerClickListener(new Marker.OnMarkerClickListener() {
                @Override
                public void onClicked(final Marker o) {
                    o.popMarkerAndExecute(new Runnable() {
                        @Override
                        public void run() {
                            FlurryManager.sendActionEvent("Dog");
                            // Any missing link in the chain (no walk or no walking user) or a
                            // non-public walking user leads to the private-profile notice instead.
                            if (dog != null && dog.getCurrentDogWalk() != null && dog.getCurrentDogWalk().getWalkingUser() != null && dog.getCurrentDogWalk().getWalkingUser().isPublic()) {
                                DialogGenerator.generate(getActivity(), new PopUpDogWithOwners(dog));
                            } else {
                                DialogGenerator.generate(getActivity(), new PopUpPrivacy(WoofApplication.getContext().getString(R.string.live_map_fragment_private_profile_pop_up_txt)));
                            }
                        }
                    });

                }
            });
            if (dogMarker != null)
                dogMarker.setFloating(true);
            mapView.addMarker(dogMarker, dog);
        }
        return dogMarker;
    }

    //------------ lifeCycle methods
    @Override
    public void onResume() {
        // Shows the tutorial if needed and restarts the map's update loop, which onStop stops. It
        // redraws park icons when the static flag was set.
        super.onResume();
        showTutorialIfNeeded();
        WoofMapBox mv = (WoofMapBox) getView().findViewById(R.id.mapview);
        if (mv != null && !mv.isInUpdateLoop()) {
            mv.startUpdates();
        }
        if (shouldUpdateOnResume) {

            // Only park markers are refreshed; each gets a new icon from its current Park object.
            for (Marker marker : (List<Marker>) mv.getAllMarkers()) {
                if (marker.getRelatedObject() != null && marker.getRelatedObject() instanceof Park) {
                    marker.setIcon(mapIconGenerator.getPark((Park) marker.getRelatedObject()));
                }

            }
            // The flag is cleared after the redraw, so the work is done once per
            // setShouldUpdateOnResumeFlag call.
            shouldUpdateOnResume = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the map's update loop while the screen is hidden; onResume restarts it when
        // isInUpdateLoop reports false.
        WoofMapBox mv = (WoofMapBox) getView().findViewById(R.id.mapview);
        if (mv != null) {
            mv.stopUpdates();
        }
    }

    @Override
    public void onDestroyView() {
        // Stops the walk times of the "now walking" list that restartWalks filled for this view.
        ListView dogsInWalk = (ListView) getView().findViewById(R.id.dogs_list_view);
        if (dogsInWalk.getAdapter() != null) {
            ((DogsInWalkAdapter) dogsInWalk.getAdapter()).stopTimeUpdates();
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Undoes the registration made in onLoaded, so no fixes reach a detached fragment.
        LocManager.removeCoordinatesUpdateListener(this);
    }

    @Override
    public void locationUpdated(LatLng coords) {
        if (getView() != null) {
            WoofMapBox map = (WoofMapBox) getView().findViewById(R.id.mapview);
            if (map != null) {
                Dog dog = UserManager.getInstance().getCurrentDog();
                if (!centeredLocationOnLoad) {
                    map.setCenter(coords);
                    centeredLocationOnLoad = true;
                }
                // Only the walking user's own fixes extend the path; in a walk with another user
                // the path comes from the server in restartWalks.
                if (dog != null && dog.getCurrentDogWalk() != null && dog.getCurrentDogWalk().isWalkingUserIsTheCurrentUser()) {
                    map.setCenter(coords);

                    map.addPointToPathOverlay(coords);
                }
            }
            if (youMarker != null && !map.isYouIconInWalk()) {
                youMarker.translateMarker(coords);
            }
        }
    }


    @Override
    protected BroadcastReceiver getMediaUploadBroadCastReciever() {
        // Hands the base class the receiver that starts cropping an uploaded image.
        return uploadPhotosBroadCastReciever;
    }

    /**
     * Reads the "url" extra as a file path and crops that file in place into a square of at most
     * 640 by 640. The result returns to this fragment's onActivityResult with REQUEST_CROP.
     */
    private class UploadPhotosBroadCastReciever extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String urlAfter = intent.getStringExtra("url");
            new Crop(Uri.parse("file://" + urlAfter)).output(Uri.parse("file://" + urlAfter)).asSquare().withMaxSize(640, 640).start(getView().getContext(), FlavourBaseLiveMapFragment.this, true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base class sees every result first; the branches below add the crop and capture
        // handling.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Crop.REQUEST_CROP) {
            // Crop.isInCrop is cleared on every crop result, including a cancel, before resultCode
            // is checked. A cancelled crop starts no upload, so it also clears isUploadInProgress.
            Crop.isInCrop = false;
            if (resultCode != Activity.RESULT_OK) {
                isUploadInProgress = false;
            }
        }


        // A successful crop is uploaded. Any other OK result is taken as a capture: the upload
        // flag is set and the resolved URL is handed to MediaUploadService, which leads to the
        // crop step through the broadcast receiver.
        if (requestCode == Crop.REQUEST_CROP && resultCode == Activity.RESULT_OK) {
            Uri outputUri = Crop.getOutput(data);
            uploadToS3(outputUri);
        } else if (resultCode == Activity.RESULT_OK) {
            isUploadInProgress = true;
            MultiSourceMediaSetter.onActivityResultURL(getActivity(), requestCode, resultCode, data, new TAction<String>() {
                @Override
                public void execute(final String urlAfter) {
                    MediaUploadService.startService(getView().getContext(), urlAfter, 3);
                }
            });
        }
    }

    /**
     * Uploads the cropped image to the current walk's gallery with the crop text. On success it
     * updates the picture counter, and the flag is cleared on success, on error, or when there is
     * no walk.
     */
    protected void uploadToS3(Uri outputUri) {
        final Handler handler = new Handler();
        String afterCroppingUrl = outputUri.toString();
        afterCroppingUrl = afterCroppingUrl.replace("file://", "");
        final Dog dog = UserManager.getInstance().getCurrentDog();

        if (dog.getCurrentDogWalk() != null) {
            new GalleryPictureUploadOrEdit(getView().getContext()).createWithDogWalk(dog, dog.getCurrentDogWalk(), afterCroppingUrl, Crop.getImageText(), new TAction<GalleryImage>() {
                @Override
                public void execute(final GalleryImage o) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The counter shows the size of the walk's image list, so a walk
                            // holding 4 images shows "4".
                            if (dog != null && dog.getCurrentDogWalk() != null && dog.getCurrentDogWalk().getImages() != null) {
                                ((TextView) getView().findViewById(R.id.number_of_pictures_indicator)).setText("" + String.valueOf(dog.getCurrentDogWalk().getImages().size()));
                            }

                            isUploadInProgress = false;
                        }
                    });

                }
            }, new TAction<String>() {
                @Override
                public void execute(String o) {

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            isUploadInProgress = false;
                        }
                    });
                }
            });
        } else {
            isUploadInProgress = false;
        }
    }


    /**
     * Runs two independent request chains. The first restores the current dog's walk in progress,
     * or shows the start button. The second fills the "now walking" list with the user's walkable
     * dogs that the user is currently walking.
     */
    protected void restartWalks(final WoofMapBox mapView, final View view) {

        final Handler walkHandler = new Handler();
        final Handler handler = new Handler();

        final ArrayList<Dog> currentDogsInWalks = new ArrayList<Dog>();
        // Without a current dog or its id there is no walk to restore, so only the start button is
        // shown.
        if (UserManager.getInstance().getCurrentDog() != null && UserManager.getInstance().getCurrentDog().getId() != null) {
            new DogDogWalksGetCurrent(getView().getContext()).get(UserManager.getInstance().getCurrentDog(), new TAction<DogWalk>() {
                public void execute(final DogWalk dogWalk) {


                    // The branch is chosen from the walk held by UserManager, while the UI is
                    // restored from the fetched dogWalk.
                    if (UserManager.getInstance().getCurrentDogWalk() != null) {
                        // Own walk and not yet in walk mode: the path is rebuilt, location updates
                        // restart and the walk UI continues. isInWalk is set at once, before the
                        // post runs, so the next refresh syncs whistles.
                        if (!isInWalk && UserManager.getInstance().getCurrentDogWalk().getWalkingUser().getId() == UserManager.getInstance().getCurrentUser().getId()) {

                            walkHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    performCurrentUserInWalkUiRestart(dogWalk);
                                    LocManager.startUpdates(getActivity());
                                    new DogWalkPartialController().continueWalk(mapIconGenerator, youMarker, true, view, dogWalk, getActivity());
                                }
                            });
                            isInWalk = true;
                        } else if (UserManager.getInstance().getCurrentDogWalk().getWalkingUser().getId() != UserManager.getInstance().getCurrentUser().getId()) {
                            //Looks like a walk with other user

                            walkHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Path points from the server are added here for shared walks.
                                    // An own-walk restart adds them in performCurrentUserInWalkUiRestart.
                                    for (Location loc : dogWalk.getLocations()) {
                                        mapView.addPointToPathOverlay(new LatLng(loc.getLat(), loc.getLng()));

                                    }
                                    new DogWalkPartialController().continueWalk(mapIconGenerator, youMarker, false, view, dogWalk, getActivity());
                                }
                            });
                        }
                    } else {
                        // No local walk: the start button is animated in on the handler thread.
                        walkHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                showStartWalkButton(view);
                            }
                        });

                    }
                }
            }, new Action() {
                public void execute() {
                    // When the Action callback answers, the start button appears after a 1000 ms
                    // delay, which is longer than on the error path.
                    walkHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showStartWalkButton(view);
                        }
                    }, 1000);
                }
            }, new TAction<String>() {
                @Override
                public void execute(String o) {
                    walkHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showStartWalkButton(view);
                        }
                    });
                }
            });
        } else {
            showStartWalkButton(view);
        }


        // The walkable dogs are fetched for the current user, and each dog's current walk is then
        // requested one by one.
        new UserGetWalkableDogs(getView().getContext()).get(UserManager.getInstance().getCurrentUser(), new TAction<List<Dog>>() {
            @Override
            public void execute(final List<Dog> dogs) {
                if (dogs != null) {
                    // A one-element array, so the anonymous callbacks can change the count.
                    // answered counts each answered request (success, Action or error), and the
                    // list is filled only when the count equals dogs.size() and at least one dog
                    // is walked by the current user.
                    final int i[] = {0};
                    final Action answered = new Action() {
                        @Override
                        public void execute() {
                            i[0]++;
                            if (i[0] == dogs.size() && !currentDogsInWalks.isEmpty()) {
                                final ListView lv = (ListView) view.findViewById(R.id.dogs_list_view);
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        lv.setAdapter(new DogsInWalkAdapter(getActivity(), currentDogsInWalks));
                                    }
                                });
                            }
                        }
                    };
                    for (final Dog dog : dogs) {
                        new DogDogWalksGetCurrent(getView().getContext()).get(dog, new TAction<DogWalk>() {
                            @Override
                            public void execute(DogWalk dogWalk) {
                                // Only dogs walked by the current user count. The first one
                                // reveals the now-walking box and starts the green dot pulsing:
                                // alpha 1 to 0 over 1000 ms, reversing without end.
                                if (dogWalk.getWalkingUser().getId() == UserManager.getInstance().getCurrentUser().getId()) {
                                    final LinearLayout nowWalkingBox = (LinearLayout) view.findViewById(R.id.now_walking_box);
                                    if (nowWalkingBox.getVisibility() == View.GONE) {
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                nowWalkingBox.setVisibility(View.VISIBLE);

                                                AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
                                                fadeOut.setDuration(1000);
                                                fadeOut.setInterpolator(new AccelerateDecelerateInterpolator());
                                                fadeOut.setRepeatMode(Animation.REVERSE);
                                                fadeOut.setRepeatCount(Animation.INFINITE);

                                                view.findViewById(R.id.green_dot).startAnimation(fadeOut);
                                            }
                                        });
                                    }
                                    currentDogsInWalks.add(dog);
                                }
                                // Counts this answer after the dog has been added, so the last
                                // answer sees the full list.
                                answered.execute();
                            }

                        }, answered, new TAction<String>() {
                            @Override
                            public void execute(String o) {
                                new StandartErrorAction().execute(o);
                                // An error is reported and still counted. For example, with 3 dogs
                                // answering success, error and Action, the count reaches 3 and the
                                // list is filled if any dog was added.
                                answered.execute();
                            }
                        });
                    }
                    final FrameLayout fl = (FrameLayout) view.findViewById(R.id.list_frame);
                    final boolean isAnimated[] = {false};
                    // Tapping the box toggles the list frame between VISIBLE and GONE; an
                    // INVISIBLE frame is left as it is.
                    view.findViewById(R.id.now_walking_box).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!isAnimated[0]) {
                                if (fl.getVisibility() == View.VISIBLE) {
                                    fl.setVisibility(View.GONE);
                                } else if (fl.getVisibility() == View.GONE) {
                                    fl.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    });
                }
            }
        }, new StandartErrorAction());
    }

    /**
     * Rebuilds the path overlay of the user's own walk from the stored locations, skipping any
     * location with a null latitude or longitude, then redraws the map.
     */
    protected void performCurrentUserInWalkUiRestart(DogWalk dogWalk) {
        WoofMapBox map = (WoofMapBox) getView().findViewById(R.id.mapview);

        if (map != null) {
            for (Location location : dogWalk.getLocations()) {
                if (location != null && location.getLat() != null && location.getLng() != null) {
                    if (map != null)
                        map.addPointToPathOverlay(new LatLng(location.getLat(), location.getLng()));
                }
            }
            if (map != null)
                map.invalidate();
        }

    }


    /**
     * Animates the start button from 0 to full size about its center, with overshoot. Nothing
     * happens unless the current dog belongs to the current user.
     */
    protected void showStartWalkButton(View view) {
        if (UserManager.getInstance().getCurrentDog() != null && UserManager.getInstance().getCurrentDog().isDogOfCurrentUser()) {
            ScaleAnimation scaleAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setInterpolator(new OvershootInterpolator());
            scaleAnimation.setDuration(500);
            // fillAfter keeps the button at full size after the animation ends.
            scaleAnimation.setFillAfter(true);

            if (view != null) {
                View btn = view.findViewById(R.id.btn_map_start_walk);
                if (btn != null) {
                    btn.startAnimation(scaleAnimation);
                }
            }
        }
    }

    /**
     * Shrinks the start button to nothing and keeps it that way with fillAfter. Only the drawing
     * is scaled; the button's visibility and enabled state are unchanged.
     */
    protected void hideStartWalkButton(View view) {
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setInterpolator(new OvershootInterpolator());
        scaleAnimation.setDuration(500);
        scaleAnimation.setFillAfter(true);

        if (view != null) {
            View btn = view.findViewById(R.id.btn_map_start_walk);
            if (btn != null) {
                btn.startAnimation(scaleAnimation);
            }
        }
    }

    /**
     * Tells whether an id is in the stored list of seen poisoner warnings. A missing or empty
     * value gives false. Stored [{"id":"a"},{"id":"b"}] with "b" gives true. If parsing fails
     * partway, only the ids read before the error are checked.
     */
    private boolean checkIfWasRead(String checkedId) {
        ArrayList<String> seenWarning = new ArrayList<>();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(WoofApplication.getContext());

        try {
            String tempJsonArray = prefs.getString(SEEN_POISONER_LIST, "");


            if (tempJsonArray == null || tempJsonArray.isEmpty()) {
                return false;
            } else {
                JSONArray ja = new JSONArray(tempJsonArray);
                for (int i = 0; i < ja.length(); i++) {
                    seenWarning.add(((JSONObject) ja.get(i)).getString("id"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return seenWarning.contains(checkedId);
    }

    /**
     * Wraps one shared icon in an IconGetter, so every model of the list gets the same icon.
     */
    protected void initModel(WoofMapBox mapView, List<? extends LatLonModel> models, final Icon icon, final TAction<LatLonModel> onClickAction) {
        initModel(mapView, models, new IconGetter() {
            @Override
            public Icon getIcon(LatLonModel model) {
                return icon;
            }
        }, onClickAction);
    }

    /**
     * Adds a clickable marker for each model that has a location, sets its object, icon, text
     * offset and anchor by type, then clusters only these new markers. It does nothing when the
     * fragment is not attached.
     */
    protected void initModel(WoofMapBox mapView, List<? extends LatLonModel> models, IconGetter iconGetter, final TAction<LatLonModel> onClickAction) {
        List<Marker> markerCollection = new ArrayList<Marker>();
        if (isAdded()) {
            for (final LatLonModel model : models) {
                if (model.hasLocation()) {
                    final Marker marker = new Marker(mapView, model.getLatLng(), false);
                    markerCollection.add(marker);
                    marker.setRelatedObject(model);
                    marker.setIcon(iconGetter.getIcon(model));
                    if (model instanceof Veterinar || model instanceof Service) {
                        // Vets and services put their text at -35 when MapView.getDensity() is 320
                        // and at -45 otherwise; shops use -40 or -45.
                        marker.setTextYOffset((MapView.getDensity() == 320) ? -35 : -45);
                    } else if (model instanceof Shop) {
                        marker.setTextYOffset((MapView.getDensity() == 320) ? -40 : -45);
                    }
                    if ((model instanceof Poisoner) || (model instanceof Service)) {
                        // Poisoners and services share the anchor (0.05, 2), which moves the
                        // icon's reference point relative to its coordinate.
                        marker.setAnchor(new PointF(.05f, 2f));
                    }

                    marker.setOnMarkerClickListener(new Marker.OnMarkerClickListener() {
                        @Override
                        public void onClicked(Marker o) {
                            o.popMarkerAndExecute(new Runnable() {
                                @Override
                                public void run() {
                                    // The click passes the model to the caller's action only after
                                    // the pop animation, so each marker kind opens its own screen.
                                    onClickAction.execute(model);
                                }
                            });
                        }
                    });

                    mapView.addMarker(marker, model);
                }
            }

            mapView.clusterObjects(markerCollection, false);
        }
    }
}

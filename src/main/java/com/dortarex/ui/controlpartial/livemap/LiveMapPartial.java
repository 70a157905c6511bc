/*
 * Keeps the markers on a map view in step with nearby dogs, whistles, poisoners, parks and user
 * locations fetched from location services. collectExistingData takes a snapshot of the markers
 * already on the map and groups them by the type of their related object. Each sync method then
 * fetches a fresh list and queues for removal the snapshot markers of items that reappear or have
 * vanished. It removes them through the handler and passes the fresh list to the caller's action.
 * Whistle and poisoner syncs may also show a popup, gated by one static timestamp that both share.
 * The syncs read the snapshot but never update it, so removals only ever involve markers present
 * when collectExistingData last ran.
 */
package com.dortarex.ui.controlpartial.livemap;

import android.app.Activity;
import android.content.Context;

import com.mapbox.mapboxsdk.overlay.Marker;
import com.dortarex.common.interfaces.Action;
import com.dortarex.common.interfaces.TAction;
import com.dortarex.common.utils.standartcallbacks.StandartErrorAction;
import com.dortarex.fw.managers.UserManager;
import com.dortarex.fw.models.Dog;
import com.dortarex.fw.models.Park;
import com.dortarex.fw.models.Poisoner;
import com.dortarex.fw.models.UserLocation;
import com.dortarex.fw.models.Whistle;
import com.dortarex.fw.models.abs.BaseWoofModel;
import com.dortarex.fw.serverapi.locationService.LocationServicesDogsNearby;
import com.dortarex.fw.serverapi.locationService.LocationServicesParksNearby;
import com.dortarex.fw.serverapi.locationService.LocationServicesPoisonersNearby;
import com.dortarex.fw.serverapi.locationService.LocationServicesUsersNearby;
import com.dortarex.fw.serverapi.locationService.LocationServicesWhistlesNearby;
import com.dortarex.ui.dialog.DialogGenerator;
import com.dortarex.ui.dialog.inflatable.PopUpInspectorPoisoner;
import com.dortarex.ui.dialog.inflatable.PopUpInspectorWhistle;
import com.dortarex.ui.views.WoofMapBox;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class LiveMapPartial {
    /**
     * Snapshot of dogs that had markers, their markers, and a dog-to-marker lookup; filled only by
     * collectExistingData and read by syncDogs to pick markers to remove.
     */
    final List<Dog> oldDogs = new ArrayList<>();
    final List<Marker> oldDogMarkers = new ArrayList<>();
    final HashMap<Dog, Marker> dogMarkerHashMap = new HashMap<>();

    /**
     * Whistle snapshot, used by syncWhistles both for marker removal and to tell unseen whistles
     * from ones already on the map.
     */
    final List<Whistle> oldWhistles = new ArrayList<>();
    final List<Marker> oldWhistlesMarkers = new ArrayList<>();
    final HashMap<Whistle, Marker> whistleMarkerHashMap = new HashMap<>();


    /**
     * Poisoner snapshot, used by syncPoisoners for marker removal and to spot unseen poisoners.
     */
    final List<Poisoner> oldPoisoners = new ArrayList<>();
    final List<Marker> oldPoisonersMarkers = new ArrayList<>();
    final HashMap<Poisoner, Marker> poisonerMarkerHashMap = new HashMap<>();

    /**
     * Park snapshot; besides marker removal, whether it is empty decides if syncParks fetches at
     * all.
     */
    final List<Park> oldParks = new ArrayList<>();
    final List<Marker> oldParksMarkers = new ArrayList<>();
    final HashMap<Park, Marker> parkMarkerHashMap = new HashMap<>();

    /**
     * User location snapshot, read by syncUserLocations through generalSync.
     */
    final List<UserLocation> oldUserLocations = new ArrayList<>();
    final List<Marker> oldUserLocationsMarkers = new ArrayList<>();
    final HashMap<UserLocation, Marker> userLocationMarkerHashMap = new HashMap<>();

    /**
     * Static, so it is shared by every instance and by both whistle and poisoner syncs: a popup
     * time set by one kind raises the bar for the other.
     */
    private static Date lastPopUpTimeStamp = null;
    private Activity activity;
    private WoofMapBox mapView;
    /**
     * All marker removals, map recentering, popups and caller actions run inside Runnables posted
     * to this handler.
     */
    final android.os.Handler handler;
    private Context context;

    /**
     * The activity is used only to show popups; the context builds the location services and the
     * popup views.
     */
    public LiveMapPartial(Activity activity, Context context, android.os.Handler handler, WoofMapBox mapBox) {
        this.mapView = mapBox;
        this.context = context;
        this.handler = handler;
        this.activity = activity;
    }

    /**
     * Collects the Dogs, Whistles, Poisoners, UserLocations and Parks
     * already shown as markers on the map
     */
    public void collectExistingData() {
        // A marker is filed under each type its related object is an instance of; markers with no
        // related object are skipped.
        for (Marker marker : mapView.getAllMarkers()) {
            if (marker.getRelatedObject() != null && marker.getRelatedObject() instanceof Dog) {
                oldDogs.add((Dog) marker.getRelatedObject());
                oldDogMarkers.add(marker);
                dogMarkerHashMap.put((Dog) marker.getRelatedObject(), marker);
            }
            if (marker.getRelatedObject() != null && marker.getRelatedObject() instanceof Whistle) {
                oldWhistles.add((Whistle) marker.getRelatedObject());
                oldWhistlesMarkers.add(marker);
                whistleMarkerHashMap.put((Whistle) marker.getRelatedObject(), marker);
            }
            if (marker.getRelatedObject() != null && marker.getRelatedObject() instanceof Poisoner) {
                oldPoisoners.add((Poisoner) marker.getRelatedObject());
                oldPoisonersMarkers.add(marker);
                poisonerMarkerHashMap.put((Poisoner) marker.getRelatedObject(), marker);
            }
            if (marker.getRelatedObject() != null && marker.getRelatedObject() instanceof UserLocation) {
                oldUserLocations.add((UserLocation) marker.getRelatedObject());
                oldUserLocationsMarkers.add(marker);
                userLocationMarkerHashMap.put((UserLocation) marker.getRelatedObject(), marker);
            }
            if (marker.getRelatedObject() != null && marker.getRelatedObject() instanceof Park) {
                oldParks.add((Park) marker.getRelatedObject());
                oldParksMarkers.add(marker);
                parkMarkerHashMap.put((Park) marker.getRelatedObject(), marker);
            }

        }
    }

    /**
     * Sync dogs that are measured by GPS to all  dogs around
     *
     * @param initDogsAction
     */
    public void syncDogs(final TAction<List<Dog>> initDogsAction) {

        // Unlike generalSync, the whole removal computation for dogs runs inside the posted
        // Runnable, not just the removal.
        new LocationServicesDogsNearby(this.context).getDogs(new TAction<List<Dog>>() {
            @Override
            public void execute(final List<Dog> newDogs) {

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        //Initialising the marker list , set the new center latlon and redraw the path
                        List<Marker> toRemoveList = new ArrayList<>();
                        // A dog already in the snapshot, other than the current dog, has its old
                        // marker queued for removal; the current dog instead recenters the map and
                        // extends the walked path, and its marker is not queued here.
                        for (Dog d : newDogs) {
                            if (oldDogs.contains(d) &&
                                    !d.isTheCurrentDog()) {
                                toRemoveList.add(dogMarkerHashMap.get(d));
                            } else {
                                if (d.isTheCurrentDog()) {
                                    mapView.setCenter(d.getLatLng());
                                    mapView.addPointToPathOverlay(d.getLatLng());
                                }
                            }
                        }

                        // Queues markers of dogs no longer reported, sparing the current dog's
                        // marker unless UserManager has no current dog. Example: snapshot {A,B},
                        // fetched {B}: the first loop queues B's marker and this loop queues A's,
                        // so both are removed.
                        for (Marker marker : oldDogMarkers) {
                            if (marker.getRelatedObject() != null)
                                if (!newDogs.contains(marker.getRelatedObject()) &&
                                        (UserManager.getInstance().getCurrentDog() == null || !((Dog) marker.getRelatedObject()).isTheCurrentDog()))
                                    toRemoveList.add(marker);
                        }
                        mapView.removeMarkers(toRemoveList);

                        // Null-checked here, while the actions passed to the other sync methods
                        // are called directly.
                        if (initDogsAction != null) {
                            initDogsAction.execute(newDogs);
                        }

                    }
                });

            }
        }, new StandartErrorAction());

    }

    /**
     * Sync whistles to markers and redraw the map
     *
     * @param initWhistlesAction
     */
    public void syncWhistles(final TAction<List<Whistle>> initWhistlesAction) {
        LocationServicesWhistlesNearby locationServicesWhistlesNearby = new LocationServicesWhistlesNearby(this.context);
        locationServicesWhistlesNearby.getWhistles(new TAction<List<Whistle>>() {
            @Override
            public void execute(final List<Whistle> newWhistles) {
                // A one-element holder lets the whistle chosen below be read inside the anonymous
                // Action, which can only capture final locals; finalMaxDate serves the same
                // purpose.
                final Whistle[] firstNewWhistle = {null};

                // Newest timestamp among all fetched whistles, including ones already shown and
                // the current user's own; null entries and null timestamps are ignored.
                Date maxDate = null;
                for (Whistle whistle : newWhistles) {
                    if (whistle != null && whistle.getTimestamp() != null && (maxDate == null || ((whistle.getTimestamp().getTime() > maxDate.getTime())))) {
                        maxDate = whistle.getTimestamp();
                    }
                }

                // Picks the first whistle from another user that was not in the snapshot; the user
                // check compares references, not equals.
                for (Whistle n : newWhistles) {
                    if (n != null && !(n.getUser() == UserManager.getInstance().getCurrentUser()) && !(oldWhistles.contains(n))) {
                        firstNewWhistle[0] = n;
                        break;
                    }
                }


                final Date finalMaxDate = maxDate;
                generalSync(oldWhistles, oldWhistlesMarkers, newWhistles, whistleMarkerHashMap, new Action() {
                    @Override
                    public void execute() {
                        initWhistlesAction.execute(newWhistles);
                        // A popup needs an unseen whistle, a walk in progress by the current user,
                        // and a newest time later than the shared timestamp. Example: timestamp
                        // 10:05, fetched times 10:05 (already seen) and 10:02 (unseen): the max is
                        // 10:05, which is not later, so no popup. While the timestamp is still
                        // null, the popup shows even if no whistle had a time.
                        if (firstNewWhistle[0] != null &&
                                UserManager.getInstance().getCurrentDogWalk() != null &&
                                UserManager.getInstance().getCurrentDogWalk().isWalkingUserIsTheCurrentUser() &&
                                (lastPopUpTimeStamp == null
                                        || (finalMaxDate != null && (finalMaxDate.getTime() > lastPopUpTimeStamp.getTime())))) {
                            DialogGenerator.generate(activity, new PopUpInspectorWhistle(context, firstNewWhistle[0]));
                        }
                        // It only moves forward, whether or not a popup appeared. Because it is
                        // shared, say it holds 10:00 and whistles arrive with a newest time of
                        // 10:05: the popup shows and it becomes 10:05. If poisoners then arrive
                        // with a newest time of 09:50, or none, no poisoner popup shows and it
                        // stays 10:05.
                        if (finalMaxDate != null && (lastPopUpTimeStamp == null || finalMaxDate.getTime() > lastPopUpTimeStamp.getTime()))
                            lastPopUpTimeStamp = finalMaxDate;
                    }
                });

            }
        }, new StandartErrorAction());
    }

    /**
     * Sync poisoners to markers at the map
     *
     * @param initPoisonersAction
     */
    public void syncPoisoners(final TAction<List<Poisoner>> initPoisonersAction) {
        LocationServicesPoisonersNearby locationServicesPoisonersNearby = new LocationServicesPoisonersNearby(this.context);
        locationServicesPoisonersNearby.getPoisoners(new TAction<List<Poisoner>>() {
            @Override
            public void execute(final List<Poisoner> newPoisoners) {
                // Holder for the first unseen poisoner, for the same capture reason as in
                // syncWhistles.
                final Poisoner[] firstNewPoisoner = {null};

                // Newest timestamp across every fetched poisoner, seen or not, skipping null
                // entries and null times.
                Date maxDate = null;
                for (Poisoner poisoner : newPoisoners) {
                    if (poisoner != null && poisoner.getTimestamp() != null && (maxDate == null || ((poisoner.getTimestamp().getTime() > maxDate.getTime())))) {
                        maxDate = poisoner.getTimestamp();
                    }
                }

                // First poisoner from another user, compared by reference, that is absent from the
                // snapshot.
                for (Poisoner n : newPoisoners) {
                    if (n != null && !(n.getUser() == UserManager.getInstance().getCurrentUser()) && !(oldPoisoners.contains(n))) {
                        firstNewPoisoner[0] = n;
                        break;
                    }
                }


                final Date finalMaxDate = maxDate;
                generalSync(oldPoisoners, oldPoisonersMarkers, newPoisoners, poisonerMarkerHashMap, new Action() {
                    @Override
                    public void execute() {
                        initPoisonersAction.execute(newPoisoners);
                        // Same popup rule as syncWhistles. Because the timestamp is shared, a
                        // whistle batch whose newest time is 10:05 blocks poisoner popups whose
                        // newest time is 10:05 or earlier.
                        if (firstNewPoisoner[0] != null &&
                                UserManager.getInstance().getCurrentDogWalk() != null &&
                                UserManager.getInstance().getCurrentDogWalk().isWalkingUserIsTheCurrentUser() &&
                                (lastPopUpTimeStamp == null
                                        || (finalMaxDate != null
                                        && (finalMaxDate.getTime() > lastPopUpTimeStamp.getTime())))) {
                            DialogGenerator.generate(activity, new PopUpInspectorPoisoner(context, firstNewPoisoner[0]));
                        }
                        // Advances the shared timestamp exactly as syncWhistles does.
                        if (finalMaxDate != null && (lastPopUpTimeStamp == null || finalMaxDate.getTime() > lastPopUpTimeStamp.getTime()))
                            lastPopUpTimeStamp = finalMaxDate;
                    }
                });
            }
        }, new StandartErrorAction());
    }

    /**
     * Sync objects to map
     * and redraws the map
     *
     * @param oldList
     * @param oldMarkers
     * @param newList
     * @param hashMap
     * @param doneOnHandler
     */
    private void generalSync(final List<? extends BaseWoofModel> oldList, final List<Marker> oldMarkers, final List<? extends BaseWoofModel> newList, final HashMap<? extends BaseWoofModel, Marker> hashMap, final Action doneOnHandler) {
        // Initialising the marker list. and redraw
        final List<Marker> toRemoveList = new ArrayList<>();
        // An item present in both lists loses its old marker; membership uses the models' equals.
        // Example: snapshot {A,B}, fetched {B,C}: B's marker is queued here, A's by the next loop,
        // and C has none, so nothing is queued for it; the caller's action then gets {B,C}.
        for (BaseWoofModel w : newList) {
            if (oldList.contains(w)) {
                toRemoveList.add(hashMap.get(w));
            }
        }
        // Markers whose object is absent from the fresh list are queued too; markers with no
        // related object stay on the map.
        for (Marker marker : oldMarkers) {
            if (marker.getRelatedObject() != null)
                if (!newList.contains(marker.getRelatedObject()))
                    toRemoveList.add(marker);
        }
        // The list is built on the calling thread, but removal and then the done action run on the
        // handler, in that order.
        handler.post(new Runnable() {
            @Override
            public void run() {
                mapView.removeMarkers(toRemoveList);
                if (doneOnHandler != null) {
                    doneOnHandler.execute();
                }
            }
        });
    }

    /**
     * Sync parks to map
     *
     * @param initParksAction
     */
    public void syncParks(final TAction<List<Park>> initParksAction) {
        // Fetches only while the park snapshot is empty. Since syncs never fill it, parks are
        // fetched on every call until collectExistingData finds a park marker, and never after
        // that.
        if (oldParks.isEmpty()) {
            LocationServicesParksNearby locationServicesParksNearby = new LocationServicesParksNearby(this.context);
            locationServicesParksNearby.getParks(new TAction<List<Park>>() {
                @Override
                public void execute(final List<Park> newParks) {
                    // On success the snapshot's stale or repeated park markers are removed, then
                    // initParksAction, which is called without a null check, receives the fetched
                    // parks.
                    generalSync(oldParks, oldParksMarkers, newParks, parkMarkerHashMap, new Action() {
                        @Override
                        public void execute() {
                            initParksAction.execute(newParks);
                        }
                    });
                }
            }, new StandartErrorAction());
        }
    }

    /**
     * Sync other people
     *
     * @param userLocations
     */
    public void syncUserLocations(final TAction<List<UserLocation>> userLocations) {
        LocationServicesUsersNearby locationServicesUsersNearby = new LocationServicesUsersNearby(this.context);
        locationServicesUsersNearby.getUserLocations(new TAction<List<UserLocation>>() {

            @Override
            public void execute(final List<UserLocation> newUserLocations) {
                // Same flow as syncParks, but with no snapshot check, so it fetches on every call.
                generalSync(oldUserLocations, oldUserLocationsMarkers, newUserLocations, userLocationMarkerHashMap, new Action() {
                    @Override
                    public void execute() {
                        userLocations.execute(newUserLocations);
                    }
                });
            }
        }, new StandartErrorAction());
    }
}

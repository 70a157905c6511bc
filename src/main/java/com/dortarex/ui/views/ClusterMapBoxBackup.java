/*
 * Extends the map view so that markers tied to model objects are grouped when close on screen,
 * with a second stage that merges nearby groups, and so that a marker can loop along a path.
 * Markers enter through addMarker with a model, stored as the related object that clustering
 * compares with equals. Each pass runs on a single worker thread and pairs every marker with its
 * nearest later marker that has a different model. It builds groups from those pairs, moves
 * members onto each group's first member, then folds together anchors that lie within one marker
 * diagonal of each other. After 100 ms a timer moves ungrouped markers back to their original
 * positions and shows hidden ones.
 */
package com.dortarex.ui.views;

import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.util.AttributeSet;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.overlay.Marker;
import com.mapbox.mapboxsdk.tileprovider.MapTileLayerBase;
import com.mapbox.mapboxsdk.views.MapView;
import com.dortarex.common.interfaces.OnMarkerClickedListner;
import com.dortarex.common.utils.RLog;
import com.dortarex.fw.models.abs.BaseWoofModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ClusterMapBoxBackup extends MapView {


    /**
     * Runs clustering passes one at a time, so two passes never change the same markers' groups
     * together.
     */
    ExecutorService executorService = Executors.newSingleThreadExecutor();
    /**
     * Pool of ten threads used only to show and redraw hidden markers after a pass.
     */
    ExecutorService markerVisibilityThreads = Executors.newFixedThreadPool(10);
    private OnMarkerClickedListner onMarkerClickedListner = null;

    public ClusterMapBoxBackup(Context aContext) {
        super(aContext);
    }

    protected ClusterMapBoxBackup(Context aContext, int tileSizePixels, MapTileLayerBase aTileProvider) {
        super(aContext, tileSizePixels, aTileProvider);
    }

    protected ClusterMapBoxBackup(Context aContext, int tileSizePixels, MapTileLayerBase tileProvider,
                            Handler tileRequestCompleteHandler, AttributeSet attrs) {
        super(aContext, tileSizePixels, tileProvider, tileRequestCompleteHandler, attrs);
    }

    public ClusterMapBoxBackup(Context aContext, AttributeSet attrs) {
        super(aContext, attrs);
    }

    /**
     * This overload adds nothing and returns null; the two-argument overload also attaches the
     * model that clustering and taps rely on.
     */
    public Marker addMarker(final Marker marker) {
        return null;
    }

    /**
     * Locks on the view so that concurrent adds don't interleave; the model becomes the related
     * object that clustering compares and that onMarkerTapped casts back.
     */
    public Marker addMarker(final Marker marker , BaseWoofModel obj) {
        synchronized (this) {
            super.addMarker(marker);
            marker.setRelatedObject(obj);
            return marker;
        }
    }

    /**
     * Removes every current marker, then, once after the loop, fires the time-to-cluster listener
     * if one is set and invalidates the view.
     */
    public void removeAllMarkers() {
        for (Marker marker : getAllMarkers()) {
            removeMarkerNoInvalidateOrTimeToCluster(marker);
        }
        if (getOnTimeToClusterListener() != null)
            getOnTimeToClusterListener().execute();
        invalidate();
    }

    /**
     * The cast holds only if the related object was set through the two-argument addMarker, or is
     * null.
     */
    private void onMarkerTapped(Marker marker) {
        if(onMarkerClickedListner != null){
            onMarkerClickedListner.onMarkerClicked(marker , (BaseWoofModel)marker.getRelatedObject());
        }
    }
    public void setOnMarkerClickedListner(OnMarkerClickedListner onMarkerClickedListner) {
        this.onMarkerClickedListner = onMarkerClickedListner;
    }

    public void clusterObjects(List<Marker> commonObjectMarkers) {
        clusterObjects(commonObjectMarkers, true);
    }

    /**
     * Pixel distance between the markers' current points under the projection; for example, (0,0)
     * and (30,40) give 50. Each call allocates its own points, so callers share no state. A null
     * marker or projection throws a NullPointerException here.
     */
    public double calcDistance(Marker m , Marker n){
        PointF p1 = new PointF();
        PointF p2 = new PointF();
        getProjection().toPixels(m.getPoint(), p1);
        getProjection().toPixels(n.getPoint(), p2);
        double dist = Math.sqrt((p1.x - p2.x) * (p1.x - p2.x) + (p1.y - p2.y) * (p1.y - p2.y));
        return dist;
    }

    /**
     * Queues one pass on the single-thread executor and returns before it runs.
     */
    public void clusterObjects(final List<Marker> commonObjectMarkers , final boolean withAnimation) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                // Empties each marker's clustered set in place, so every marker must already carry
                // a non-null set.
                for (Marker marker : commonObjectMarkers) {
                    marker.setPartOfCluster(false);
                    marker.getClusteredMarkers().clear();
                }
                Set<Marker> alreadyAddedMarkers = new HashSet<>();
                HashMap<Marker, HashSet<Marker>> markerToGroupMap = new HashMap<>();
                ArrayList<HashSet<Marker>> listOfGroupedMarkers = new ArrayList<>();
                for (int i = 0; i < commonObjectMarkers.size(); i++) {
                    // Finds the nearest later marker whose related object differs; related objects
                    // must be non-null, since equals is called on one of them.
                    Marker curObject = commonObjectMarkers.get(i);
                    double minDist = Double.MAX_VALUE;
                    Marker minObject = curObject;
                    for (int j = i + 1; j < commonObjectMarkers.size(); j++) {
                        Marker o = commonObjectMarkers.get(j);
                        if (!o.getRelatedObject().equals(curObject.getRelatedObject())) {
                            double dist = calcDistance(o, curObject);
                            if (dist < minDist) {
                                minDist = dist;
                                minObject = o;
                            }
                        }
                    }
                    // The threshold uses the current marker's own size against pixel distances: a
                    // 30 by 40 marker pairs with a neighbour 49 away but not one 50 away, because
                    // the test is strict.
                    double diagonal = Math.sqrt(Math.pow(curObject.getWidth() , 2) + Math.pow(curObject.getHeight() , 2));
                    double MAX_DISTANCE_BETWEEN = 1 * diagonal;
                    // Cases by which of the pair already belong to a group: the newcomer joins the
                    // other's group, or a new pair set starts when neither is grouped; when both
                    // are, the block below merges them.
                    if (minDist < MAX_DISTANCE_BETWEEN) {
                        if (alreadyAddedMarkers.contains(minObject) && alreadyAddedMarkers.contains(curObject)) {

                        } else if (alreadyAddedMarkers.contains(minObject) && !alreadyAddedMarkers.contains(curObject)) {
                            HashSet<Marker> group = markerToGroupMap.get(minObject);
                            if (group != null) {
                                if (group.contains(minObject)) {
                                    group.add(curObject);
                                    markerToGroupMap.put(curObject, group);
                                }
                            }
                        } else if (!alreadyAddedMarkers.contains(minObject) && alreadyAddedMarkers.contains(curObject)) {
                            HashSet<Marker> group = markerToGroupMap.get(curObject);
                            if (group != null) {
                                if (group.contains(curObject)) {
                                    group.add(minObject);
                                    markerToGroupMap.put(minObject, group);
                                }
                            }
                        } else {
                            HashSet<Marker> set = new HashSet<Marker>();
                            set.add(minObject);
                            set.add(curObject);
                            listOfGroupedMarkers.add(set);
                            markerToGroupMap.put(minObject, set);
                            markerToGroupMap.put(curObject, set);
                        }
                        // Fires only when both markers were grouped before this step, since they
                        // are recorded as added afterwards. Two different sets, such as {A,D} and
                        // {B,C} joined through C and D, are replaced by their union, and each
                        // member's map entry is repointed.
                        if (alreadyAddedMarkers.contains(minObject) && alreadyAddedMarkers.contains(curObject)) {
                            HashSet<Marker> parkSetOfMin = null, parkSetOfCur = null;
                            for (HashSet<Marker> s : listOfGroupedMarkers) {
                                if (s != null && s.contains(minObject)) {
                                    parkSetOfMin = s;
                                }
                                if (s != null && s.contains(curObject)) {
                                    parkSetOfCur = s;
                                }
                            }
                            if (parkSetOfMin != parkSetOfCur) {
                                HashSet<Marker> set = new HashSet<Marker>();
                                for (Marker m : parkSetOfMin) {
                                    set.add(m);
                                    markerToGroupMap.put(m, set);
                                }
                                for (Marker m : parkSetOfCur) {
                                    set.add(m);
                                    markerToGroupMap.put(m, set);
                                }
                                listOfGroupedMarkers.add(set);
                                listOfGroupedMarkers.remove(parkSetOfMin);
                                listOfGroupedMarkers.remove(parkSetOfCur);
                            }
                        }
                        alreadyAddedMarkers.add(curObject);
                        alreadyAddedMarkers.add(minObject);
                    }
                }
                // The first member in HashSet iteration order, which is not fixed, becomes the
                // anchor; the others move onto its current point, are flagged as part of a cluster
                // and are listed under it.
                for (HashSet<Marker> markerSet : listOfGroupedMarkers) {
                    boolean isFirst = true;
                    LatLng destination = null;
                    Marker first = null;
                    for (Marker m : markerSet) {
                        if(isFirst){
                            first = m;
                            destination = m.getPoint();
                            isFirst = false;
                        }
                        else {
                            m.translateMarker(destination,withAnimation);
                            m.setPartOfCluster(true);
                            first.getClusteredMarkers().add(m);
                        }
                    }
                }
                // Anchors are the markers that gained members above; every other member's set was
                // emptied at the start of the pass and stays empty.
                List<Marker> firstMarkersInGroups = new ArrayList<>();
                for (HashSet<Marker> markerSet : listOfGroupedMarkers) {
                    for (Marker m : markerSet) {
                        if(m.getClusteredMarkers().size() > 0)
                            firstMarkersInGroups.add(m);
                    }
                }
                // Checks each pair of anchors. When n lies within m's diagonal (inclusive here), n
                // and all its members move onto m's current point and join m's set, and n's set is
                // emptied so it stops acting as an anchor.
                for(int i=0;i<firstMarkersInGroups.size();i++){
                    for(int j=i+1;j<firstMarkersInGroups.size();j++){

                        Marker m = firstMarkersInGroups.get(i);
                        Marker n = firstMarkersInGroups.get(j);
                        if(m == null || n == null || m == n)
                            continue;

                        //CALCULATE UNISON NESTED GROUPS
                        double diagonal = Math.sqrt(Math.pow(m.getWidth(), 2) + Math.pow(m.getHeight(), 2));
                        double MAX_DISTANCE_BETWEEN = 1 * diagonal;
                        double dist = calcDistance(m , n);

                        if(dist <= MAX_DISTANCE_BETWEEN){
                            RLog.d("YOYOYO" , "GROUP UNITE");
                            // Members are moved before n's set is cleared, because they are read
                            // from it.
                            for(Marker l : n.getClusteredMarkers()){
                                m.getClusteredMarkers().add(l);
                                l.translateMarker(m.getPoint() , withAnimation);
                            }
                            n.setPartOfCluster(true);
                            m.getClusteredMarkers().add(n);
                            n.getClusteredMarkers().clear();
                            n.translateMarker(m.getPoint() , withAnimation);
                            // Later comparisons at slot j use the absorbing anchor in place of n;
                            // a pair where it meets itself is skipped above.
                            firstMarkersInGroups.set(j , m);
                        }
                    }
                }
                //TODO CALCULATE Set First Markers Unison With IsolatedMarkers
                boolean enable = false;
                for(int i=0;enable && i<commonObjectMarkers.size();i++){
                    if(commonObjectMarkers.get(i).getClusteredMarkers().size() == 0 && !commonObjectMarkers.get(i).isPartOfCluster()){
                        for(int j = 0 ; j < firstMarkersInGroups.size() ;j++) {
                            Marker single = commonObjectMarkers.get(i);
                            Marker m = firstMarkersInGroups.get(j);
                            if (m.isPartOfCluster())
                                continue;
                            double diagonal = Math.sqrt(Math.pow(single.getWidth(), 2) + Math.pow(single.getHeight(), 2));
                            double MAX_DISTANCE_BETWEEN = 1 * diagonal;
                            double dist = calcDistance(single , m);
                            if(dist <= MAX_DISTANCE_BETWEEN){
                                RLog.d("YOYOYO" , "SINGLE UNITE");
                                single.setPartOfCluster(true);
                                m.getClusteredMarkers().add(single);
                                single.translateMarker(m.getPoint() , withAnimation);
                            }
                        }
                    }
                }


                // After 100 ms on a timer thread, each marker left out of the first-stage groups
                // that sits away from its original position moves back, and each hidden marker is
                // queued on the pool to be shown and redrawn.
                Timer t = new Timer();
                t.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        for (final Marker m : commonObjectMarkers) {
                            if (!alreadyAddedMarkers.contains(m)
                                    && !m.getPoint().equals(m.getOriginalLatLng()))
                                m.translateMarker(m.getOriginalLatLng() , withAnimation);
                            if(!m.isVisible()){
                                markerVisibilityThreads.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        m.setVisible(true);
                                        m.invalidate();
                                    }
                                });
                            }
                        }
                    }
                },100);
            }
        });
    }

    /**
     * Loops the marker through path forever. It moves to path[0] with a listener armed for index
     * 1, and each finished move arms the next index modulo the size, so a 3-point path visits 0,
     * 1, 2, 0 and so on. The path must be non-null and non-empty, because get(0) is called without
     * a check.
     */
    public void animateMarkerInPath(Marker marker, ArrayList<LatLng> path) {
        marker.setDoneTranslateAnimationListner(new DoneListenerGenerator(marker, path, 1));
        marker.translateMarker(path.get(0));
    }

    /**
     * Holds the index of the point to visit next; on completion it is replaced by a new instance
     * rather than advanced in place.
     */
    private class DoneListenerGenerator implements Marker.DoneTranslateAnimationListner {

        Marker marker;
        ArrayList<LatLng> path;
        int position;

        public DoneListenerGenerator(Marker marker, ArrayList<LatLng> path, int position) {
            this.marker = marker;
            this.path = path;
            this.position = position;
        }

        @Override
        public void onDoneAnimation() {
            // Arms the following index before starting the move, so the listener is in place when
            // this move finishes.
            marker.setDoneTranslateAnimationListner(new DoneListenerGenerator(marker, path, (position + 1) % path.size()));
            marker.translateMarker(path.get(position % path.size()));
        }
    }
}

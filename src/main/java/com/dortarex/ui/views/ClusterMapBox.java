/*
 * Extends the map view so that markers tied to model objects are grouped when they sit closer on
 * screen than one marker's diagonal, and so that a marker can loop along a path. Markers join
 * through addMarker with a model, which becomes the marker's related object. Clustering compares
 * related objects with equals and measures the pixel distance between the markers' original
 * positions under the current projection. Each clustering pass runs on a single worker thread,
 * builds groups and moves every group member onto its first member's position. After 100 ms it
 * moves ungrouped markers back to their original positions and shows every marker in the list.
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

public class ClusterMapBox extends MapView {

    /**
     * Scratch points reused by both distance methods to hold projected pixel positions;
     * calcDistance holds the lock on p1 while it fills and reads both.
     */
    private PointF p1 = new PointF();
    private PointF p2 = new PointF();
    /**
     * Runs clustering passes off the caller's thread, one at a time, so two passes never change
     * the same markers' groups together.
     */
    private ExecutorService executorService = Executors.newSingleThreadExecutor();
    /**
     * Pool of five threads for the per-marker restore-and-show tasks queued after each pass, so
     * several markers can be handled at once.
     */
    private ExecutorService markerVisibilityThreads = Executors.newFixedThreadPool(5);
    private OnMarkerClickedListner onMarkerClickedListner = null;

    public ClusterMapBox(Context aContext) {
        super(aContext);
    }

    protected ClusterMapBox(Context aContext, int tileSizePixels, MapTileLayerBase aTileProvider) {
        super(aContext, tileSizePixels, aTileProvider);
    }

    protected ClusterMapBox(Context aContext, int tileSizePixels, MapTileLayerBase tileProvider,
                            Handler tileRequestCompleteHandler, AttributeSet attrs) {
        super(aContext, tileSizePixels, tileProvider, tileRequestCompleteHandler, attrs);
    }

    public ClusterMapBox(Context aContext, AttributeSet attrs) {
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
     * object that clusterObjects compares with equals and that onMarkerTapped casts back to
     * BaseWoofModel.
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
     * Same steps as removeAllMarkers, applied only to the given markers.
     */
    public void removeMarkers(List<Marker> markers) {
        for (Marker marker : markers) {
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
     * Straight-line pixel distance between the two markers' original positions under the current
     * projection; for example, points at (0,0) and (30,40) give 50. Any null input, a missing
     * projection or an exception yields Double.MAX_VALUE, so that pair fails the clustering test.
     */
    public double calcDistance(Marker m , Marker n){
        if (m == null || n == null || m.getOriginalLatLng() == null || n.getOriginalLatLng() == null ||
                getProjection() == null || p1 == null || p2 == null)
            return Double.MAX_VALUE;

        try {
            // The lock keeps another caller from overwriting p1 or p2 between projecting and
            // subtracting.
            synchronized (p1) {
                getProjection().toPixels(m.getOriginalLatLng(), p1);
                getProjection().toPixels(n.getOriginalLatLng(), p2);
                double dist = Math.sqrt((p1.x - p2.x) * (p1.x - p2.x) + (p1.y - p2.y) * (p1.y - p2.y));
                return dist;
            }
        }catch (Exception e){
            return Double.MAX_VALUE;
        }
    }

    /**
     * Same pixel distance, but between the markers' current points, which differ from their
     * original positions once a marker has been moved onto a group anchor.
     */
    public double calcDistanceUsingPoints(Marker m , Marker n){
        if (m == null || n == null || m.getOriginalLatLng() == null || n.getOriginalLatLng() == null ||
                getProjection() == null || p1 == null || p2 == null)
            return Double.MAX_VALUE;


            getProjection().toPixels(m.getPoint(), p1);
            getProjection().toPixels(n.getPoint(), p2);
            double dist = Math.sqrt((p1.x - p2.x) * (p1.x - p2.x) + (p1.y - p2.y) * (p1.y - p2.y));
            return dist;

    }

    /**
     * Queues one pass on the single-thread executor and returns at once; the pass reads the given
     * list later, on the worker thread.
     */
    public void clusterObjects(final List<Marker> commonObjectMarkers , final boolean withAnimation) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                // An empty list needs no work and would make get(0) below fail.
                if(commonObjectMarkers.size() == 0){
                    return;
                }

                // The threshold comes from the first marker's size and is compared with pixel
                // distances. A 30 by 40 marker gives 50, so markers 49 apart can pair but markers
                // 50 apart cannot, because the test below is strict.
                final double DIAGONAL = Math.sqrt(Math.pow(commonObjectMarkers.get(0).getWidth() , 2) + Math.pow(commonObjectMarkers.get(0).getHeight() , 2));
                final double MAX_DISTANCE_BETWEEN = 1 * DIAGONAL;

                // Clears group state left by an earlier pass, so anchors don't keep stale members.
                for (Marker marker : commonObjectMarkers) {
                    marker.setPartOfCluster(false);
                    marker.setClusteredMarkers(new HashSet<Marker>());
                }
                // alreadyAddedMarkers holds every marker placed in a group, markerToGroupMap finds
                // a marker's group, and listOfGroupedMarkers holds each group once.
                Set<Marker> alreadyAddedMarkers = new HashSet<>();
                HashMap<Marker, HashSet<Marker>> markerToGroupMap = new HashMap<>();
                ArrayList<HashSet<Marker>> listOfGroupedMarkers = new ArrayList<>();
                // Pairs each marker with its nearest later marker; if there is no candidate,
                // minObject stays the marker itself and minDist stays MAX_VALUE, so no pairing
                // happens.
                for (int i = 0; i < commonObjectMarkers.size(); i++) {
                    Marker curObject = commonObjectMarkers.get(i);
                    double minDist = Double.MAX_VALUE;
                    Marker minObject = curObject;
                    for (int j = i + 1; j < commonObjectMarkers.size(); j++) {
                        Marker o = commonObjectMarkers.get(j);
                        // Skips pairs where either marker or its model is null, since equals below
                        // needs a model.
                        if(o == null || o.getRelatedObject() == null || curObject == null|| curObject.getRelatedObject() == null)
                            continue;

                        // Markers with equal models are never paired directly, though both can
                        // still reach one group through other markers.
                        if (!o.getRelatedObject().equals(curObject.getRelatedObject())) {
                            double dist = calcDistance(o, curObject);
                            if (dist < minDist) {
                                minDist = dist;
                                minObject = o;
                            }
                        }
                    }

                    // Cases by which of the pair already belong to a group: the newcomer joins the
                    // other's group, or neither is grouped and a new pair set starts, or both are
                    // grouped and the merge below handles it.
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
                        // This runs before the pair is recorded as added, so it fires only when
                        // both were grouped earlier. Example: list A, B, C, D where A pairs with D
                        // and B pairs with C gives {A,D} and {B,C}; if C's nearest later marker is
                        // D, both sets are replaced by {A,B,C,D} and every member's map entry
                        // points at the union.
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

                //UNITING EACH WOOF IN A GROUP
                ArrayList<Marker> firstMarkers = new ArrayList<>();
                // The first member in HashSet iteration order, which is not fixed, becomes the
                // anchor; the others move onto its current point, are flagged as part of a cluster
                // and are listed in the anchor's clustered markers.
                for (HashSet<Marker> markerSet : listOfGroupedMarkers) {
                    boolean isFirst = true;
                    LatLng destination = null;
                    Marker first = null;
                    double lat = 0 , lon = 0;
                    for (Marker m : markerSet) {
                        lat += m.getPoint().getLatitude();
                        lon += m.getPoint().getLongitude();
                    }
                    for (Marker m : markerSet) {
                        if(isFirst){
                            first = m;
                            destination = m.getPoint();
                            isFirst = false;
                            firstMarkers.add(first);
                        }
                        else {
                            m.translateMarker(destination,withAnimation);
                            m.setPartOfCluster(true);
                            first.getClusteredMarkers().add(m);
                        }
                    }
                }
                sortByCollection();
                // After 100 ms on a timer thread, each marker gets its own task on the pool: a
                // marker in no group that sits away from its original position moves back, and a
                // hidden marker is shown and redrawn.
                Timer t = new Timer();
                t.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        for (final Marker m : commonObjectMarkers) {
                            markerVisibilityThreads.execute(new Runnable() {
                                @Override
                                public void run() {
                                    if (!alreadyAddedMarkers.contains(m)
                                            && !m.getPoint().equals(m.getOriginalLatLng()))
                                        m.translateMarker(m.getOriginalLatLng() , withAnimation);
                                    if(!m.isVisible()){
                                        m.setVisible(true);
                                        m.invalidate();
                                    }
                                }
                            });
                        }
                    }
                },100);
            }
        });
    }

    /**
     * Loops the marker through path forever. It moves to path[0] with a listener armed for index
     * 1, and each finished move arms the next index modulo the size, so a 3-point path visits 0,
     * 1, 2, 0, 1 and so on. A null or empty path does nothing.
     */
    public void animateMarkerInPath(Marker marker, ArrayList<LatLng> path) {
        if(path == null || path.size() == 0)
            return;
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
            // Arms the following index before starting the move, so the listener is already in
            // place when this move finishes.
            marker.setDoneTranslateAnimationListner(new DoneListenerGenerator(marker, path, (position + 1) % path.size()));
            marker.translateMarker(path.get(position % path.size()));
        }
    }
}

// Stand-in for the Mapbox Android SDK 0.x fork's MapView (not served; a tile renderer). A plain view with a
// flat background that keeps the markers, centre and zoom, projects positions to pixels, and hands taps and
// long presses on to the marker under them (or the map) and to the MapViewListener. tapMarker delivers a tap
// on a marker directly.
package com.mapbox.mapboxsdk.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.mapbox.mapboxsdk.api.ILatLng;
import com.mapbox.mapboxsdk.geometry.BoundingBox;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.overlay.Marker;
import com.mapbox.mapboxsdk.tileprovider.MapTileLayerBase;
import com.mapbox.mapboxsdk.views.util.Projection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MapView extends View {
    /**
     * The zoom limits are fixed here, whereas the SDK's map takes them from its tile source unless
     * they are set.
     */
    private static final float MIN_ZOOM = 0;
    private static final float MAX_ZOOM = 22;

    /**
     * Called when marker groups must be worked out again (the zoom changed, a marker was removed).
     */
    public abstract static class OnTimeToClusterListener {
        public abstract void onTimeToCluster();

        public void execute() {
            onTimeToCluster();
        }
    }

    /** Draw order: the last one is on top. Markers are added and clustered from several threads. */
    private final List<Marker> markers = new ArrayList<>();
    private volatile LatLng center = new LatLng(0, 0);
    private volatile float zoom = 3;
    private MapViewListener mapViewListener;
    private OnTimeToClusterListener onTimeToClusterListener;
    private final GestureDetector gestureDetector;

    public MapView(Context aContext) {
        this(aContext, (AttributeSet) null);
    }

    public MapView(Context aContext, AttributeSet attrs) {
        super(aContext, attrs);
        setBackgroundColor(Color.rgb(0xE8, 0xE4, 0xD8));
        gestureDetector = new GestureDetector(aContext, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                Marker marker = markerAt(e.getX(), e.getY());
                if (marker != null)
                    tapMarker(marker);
                else if (mapViewListener != null)
                    mapViewListener.onTapMap(MapView.this, getProjection().fromPixels(e.getX(), e.getY()));
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (mapViewListener == null)
                    return;
                Marker marker = markerAt(e.getX(), e.getY());
                if (marker != null)
                    mapViewListener.onLongPressMarker(MapView.this, marker);
                else
                    mapViewListener.onLongPressMap(MapView.this, getProjection().fromPixels(e.getX(), e.getY()));
            }
        });
    }

    protected MapView(Context aContext, int tileSizePixels, MapTileLayerBase aTileProvider) {
        this(aContext, tileSizePixels, aTileProvider, null, null);
    }

    protected MapView(Context aContext, int tileSizePixels, MapTileLayerBase tileProvider,
                      Handler tileRequestCompleteHandler, AttributeSet attrs) {
        // The tile size, tile source and handler are dropped here; the SDK's map loads and draws
        // its tiles from that source.
        this(aContext, attrs);
    }

    /** Screen density in dpi. */
    public static int getDensity() {
        return Resources.getSystem().getDisplayMetrics().densityDpi;
    }

    public Marker addMarker(Marker marker) {
        synchronized (markers) {
            markers.add(marker);
        }
        postInvalidate();
        return marker;
    }

    public List<Marker> getAllMarkers() {
        synchronized (markers) {
            return new ArrayList<>(markers);
        }
    }

    public void removeMarkerNoInvalidateOrTimeToCluster(Marker marker) {
        synchronized (markers) {
            markers.remove(marker);
        }
    }

    /** Puts floating markers and the heads of bigger groups on top, so a tap on a pile reaches its head. */
    public void sortByCollection() {
        synchronized (markers) {
            Collections.sort(markers, (a, b) -> a.isFloating() != b.isFloating() ? (a.isFloating() ? 1 : -1)
                    : Integer.compare(a.getClusteredMarkers().size(), b.getClusteredMarkers().size()));
        }
        postInvalidate();
    }

    public void setCenter(ILatLng aCenter) {
        center = new LatLng(aCenter.getLatitude(), aCenter.getLongitude());
        postInvalidate();
    }

    public LatLng getCenter() {
        return center;
    }

    public void setZoom(float aZoom) {
        float newZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, aZoom));
        if (newZoom == zoom)
            return;
        zoom = newZoom;
        postInvalidate();
        if (onTimeToClusterListener != null)
            onTimeToClusterListener.execute();
    }

    public float getZoom() {
        return zoom;
    }

    public float getMinZoomLevel() {
        return MIN_ZOOM;
    }

    public float getMaxZoomLevel() {
        return MAX_ZOOM;
    }

    public Projection getProjection() {
        return new Projection(center, zoom, getWidth(), getHeight());
    }

    /** Null until the view has a size. */
    public BoundingBox getBoundingBox() {
        return getWidth() == 0 || getHeight() == 0 ? null : getBoundingBoxInternal();
    }

    public BoundingBox getBoundingBoxInternal() {
        Projection projection = getProjection();
        ILatLng northWest = projection.fromPixels(0, 0);
        ILatLng southEast = projection.fromPixels(getWidth(), getHeight());
        return new BoundingBox(northWest.getLatitude(), southEast.getLongitude(), southEast.getLatitude(),
                northWest.getLongitude());
    }

    public void setMapViewListener(MapViewListener listener) {
        mapViewListener = listener;
    }

    public OnTimeToClusterListener getOnTimeToClusterListener() {
        return onTimeToClusterListener;
    }

    public void setOnTimeToClusterListener(OnTimeToClusterListener listener) {
        onTimeToClusterListener = listener;
    }

    /** A tap on the marker: the MapViewListener hears of it, then the marker's own click listener. */
    public void tapMarker(Marker marker) {
        if (mapViewListener != null)
            mapViewListener.onTapMarker(this, marker);
        marker.performClick();
    }

    private Marker markerAt(float x, float y) {
        List<Marker> all = getAllMarkers();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.get(i).isVisible() && all.get(i).hitTest(x, y))
                return all.get(i);
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }
}

// Stand-in for the Mapbox Android SDK 0.x fork's Marker (not served): a point on the stand-in MapView with
// its icon, anchor, related object, cluster membership and click listener. Nothing is drawn, so a translation
// only takes its time (1000 / speed ms) before the marker is at its destination; label text and font are kept.
package com.mapbox.mapboxsdk.overlay;

import android.graphics.PointF;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.views.MapView;

import java.util.HashSet;

public class Marker {

    public interface DoneTranslateAnimationListner {
        void onDoneAnimation();
    }

    public interface OnMarkerClickListener {
        void onClicked(Marker marker);
    }

    public enum HotspotPlace {
        BOTTOM_CENTER(0.5f, 1f);

        final float x;
        final float y;

        HotspotPlace(float x, float y) {
            this.x = x;
            this.y = y;
        }
    }

    private final MapView mapView;
    private volatile LatLng point;
    private volatile LatLng originalLatLng;
    private volatile boolean visible;
    private Object relatedObject;
    private Icon icon;
    private PointF anchor = new PointF(HotspotPlace.BOTTOM_CENTER.x, HotspotPlace.BOTTOM_CENTER.y);
    private HashSet<Marker> clusteredMarkers = new HashSet<>();
    private boolean partOfCluster;
    private boolean floating;
    private int translateSpeed = 2;
    /** Counts translations, so that a newer one supersedes a pending one. */
    private int translation;
    private DoneTranslateAnimationListner doneTranslateAnimationListner;
    private OnMarkerClickListener onMarkerClickListener;
    private String textToDraw;
    private int textYOffset;
    private Typeface markerFont;

    public Marker(MapView mapView, LatLng point) {
        this(mapView, point, true);
    }

    public Marker(MapView mapView, LatLng point, boolean visible) {
        this.mapView = mapView;
        this.point = point;
        this.originalLatLng = point;
        this.visible = visible;
    }

    public LatLng getPoint() {
        return point;
    }

    /** Places the marker: its original position moves too. */
    public void setPoint(LatLng point) {
        synchronized (this) {
            translation++;
            this.point = point;
            this.originalLatLng = point;
        }
        invalidate();
    }

    public LatLng getOriginalLatLng() {
        return originalLatLng;
    }

    public Object getRelatedObject() {
        return relatedObject;
    }

    public void setRelatedObject(Object relatedObject) {
        this.relatedObject = relatedObject;
    }

    public void setIcon(Icon icon) {
        this.icon = icon;
        invalidate();
    }

    public int getWidth() {
        return icon == null || icon.drawable == null ? 0 : icon.drawable.getIntrinsicWidth();
    }

    public int getHeight() {
        return icon == null || icon.drawable == null ? 0 : icon.drawable.getIntrinsicHeight();
    }

    /** The icon's point that sits on the position, as fractions of its width and height. */
    public void setAnchor(PointF anchor) {
        this.anchor = anchor;
    }

    public void setHotspot(HotspotPlace place) {
        setAnchor(new PointF(place.x, place.y));
    }

    public HashSet<Marker> getClusteredMarkers() {
        return clusteredMarkers;
    }

    public void setClusteredMarkers(HashSet<Marker> clusteredMarkers) {
        this.clusteredMarkers = clusteredMarkers;
    }

    public boolean isPartOfCluster() {
        return partOfCluster;
    }

    public void setPartOfCluster(boolean partOfCluster) {
        this.partOfCluster = partOfCluster;
    }

    public void translateMarker(LatLng destination) {
        translateMarker(destination, true);
    }

    /** Moves the current point (not the original one); the done listener hears when it is there. */
    public void translateMarker(final LatLng destination, boolean withAnimation) {
        final int current;
        synchronized (this) {
            current = ++translation;
        }
        if (withAnimation)
            new Handler(Looper.getMainLooper()).postDelayed(() -> arrive(destination, current), 1000 / translateSpeed);
        else
            arrive(destination, current);
    }

    private void arrive(LatLng destination, int id) {
        DoneTranslateAnimationListner listener;
        synchronized (this) {
            if (id != translation)
                return;
            point = destination;
            listener = doneTranslateAnimationListner;
        }
        invalidate();
        if (listener != null)
            listener.onDoneAnimation();
    }

    public void setTranslateSpeed(int translateSpeed) {
        this.translateSpeed = translateSpeed;
    }

    public void setDoneTranslateAnimationListner(DoneTranslateAnimationListner listener) {
        this.doneTranslateAnimationListner = listener;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /** Redraws the map; safe from any thread. */
    public void invalidate() {
        mapView.postInvalidate();
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        this.onMarkerClickListener = listener;
    }

    /** Delivers a click to the marker's listener; false when it has none. */
    public boolean performClick() {
        if (onMarkerClickListener == null)
            return false;
        onMarkerClickListener.onClicked(this);
        return true;
    }

    /** The pop is an animation in the real map; here the action runs at once. */
    public void popMarkerAndExecute(Runnable action) {
        action.run();
    }

    /** Whether the screen point (x, y) falls on the icon, or within 24 px of a marker that has none. */
    public boolean hitTest(float x, float y) {
        PointF p = mapView.getProjection().toPixels(point, null);
        int w = getWidth();
        int h = getHeight();
        if (w == 0 || h == 0)
            return Math.hypot(x - p.x, y - p.y) <= 24;
        float left = p.x - anchor.x * w;
        float top = p.y - anchor.y * h;
        return x >= left && x <= left + w && y >= top && y <= top + h;
    }

    public void setTextYOffset(int textYOffset) {
        this.textYOffset = textYOffset;
    }

    public void setTextToDraw(String textToDraw) {
        this.textToDraw = textToDraw;
    }

    public void setMarkerFont(Typeface markerFont) {
        this.markerFont = markerFont;
    }

    public boolean isFloating() {
        return floating;
    }

    public void setFloating(boolean floating) {
        this.floating = floating;
    }
}

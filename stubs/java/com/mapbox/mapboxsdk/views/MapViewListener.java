// Stand-in for the Mapbox Android SDK 0.x fork (not served): map events, with the fork's method names.
package com.mapbox.mapboxsdk.views;

import com.mapbox.mapboxsdk.api.ILatLng;
import com.mapbox.mapboxsdk.overlay.Marker;

public interface MapViewListener {
    void onShowMarker(MapView pMapView, Marker pMarker);

    void onHidemarker(MapView pMapView, Marker pMarker);

    void onTapMarker(MapView pMapView, Marker pMarker);

    void onLongPressMarker(MapView pMapView, Marker pMarker);

    void onTapMap(MapView pMapView, ILatLng pPosition);

    void onLongPressMap(MapView pMapView, ILatLng pPosition);
}

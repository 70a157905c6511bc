// Stand-in for the Mapbox Android SDK 0.x fork (not served): a position as the map reads it.
package com.mapbox.mapboxsdk.api;

public interface ILatLng {
    double getLatitude();

    double getLongitude();
}

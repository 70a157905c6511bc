// Stand-in for the Mapbox Android SDK 0.x fork (not served): the area a map shows.
package com.mapbox.mapboxsdk.geometry;

import com.mapbox.mapboxsdk.api.ILatLng;

public class BoundingBox {
    private final double north;
    private final double east;
    private final double south;
    private final double west;

    public BoundingBox(double north, double east, double south, double west) {
        this.north = north;
        this.east = east;
        this.south = south;
        this.west = west;
    }

    public boolean contains(ILatLng point) {
        return point.getLatitude() <= north && point.getLatitude() >= south
                && point.getLongitude() <= east && point.getLongitude() >= west;
    }
}

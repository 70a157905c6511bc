// Stand-in for the Mapbox Android SDK 0.x fork (not served): a latitude/longitude pair.
package com.mapbox.mapboxsdk.geometry;

import com.mapbox.mapboxsdk.api.ILatLng;

public class LatLng implements ILatLng {
    private final double latitude;
    private final double longitude;
    private final double altitude;

    public LatLng(double latitude, double longitude) {
        this(latitude, longitude, 0);
    }

    public LatLng(double latitude, double longitude, double altitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
    }

    public LatLng(LatLng other) {
        this(other.latitude, other.longitude, other.altitude);
    }

    @Override
    public double getLatitude() {
        return latitude;
    }

    @Override
    public double getLongitude() {
        return longitude;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof LatLng))
            return false;
        LatLng other = (LatLng) o;
        return latitude == other.latitude && longitude == other.longitude && altitude == other.altitude;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(latitude) * 31 + Double.hashCode(longitude);
    }

    @Override
    public String toString() {
        return latitude + "," + longitude;
    }
}

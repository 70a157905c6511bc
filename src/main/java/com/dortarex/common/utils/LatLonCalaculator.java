/*
 * Static helper that converts the degree differences to radians and applies the haversine formula
 * on a sphere of fixed radius.
 */
package com.dortarex.common.utils;

/**
 * Great-circle distance between two coordinates (haversine formula).
 */
public class LatLonCalaculator {

    private static final double EARTH_RADIUS_KM = 6371.0;

    public static double distanceInKM(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        // The central angle times the radius gives the distance. Identical points give a = 0 and
        // therefore 0 km.
        return EARTH_RADIUS_KM * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}

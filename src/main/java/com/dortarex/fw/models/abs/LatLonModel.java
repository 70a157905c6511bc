/*
 * Adds a Mapbox LatLng to the base model. The position may be null, and hasLocation decides
 * whether it counts.
 */
package com.dortarex.fw.models.abs;

import com.mapbox.mapboxsdk.geometry.LatLng;

/**
 * A model with a place on the map.
 */
public abstract class LatLonModel extends BaseWoofModel {

    private LatLng latLng;

    public LatLng getLatLng() {
        return latLng;
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }

    /**
     * The parsers give 0,0 for a missing position, so that point counts as none.
     */
    public boolean hasLocation() {
        // For example, null and (0, 0) give false, while (0, 34.78) gives true, because a point is
        // rejected only when both coordinates are zero.
        return latLng != null && (latLng.getLatitude() != 0 || latLng.getLongitude() != 0);
    }
}

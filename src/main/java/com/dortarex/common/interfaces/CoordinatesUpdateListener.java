/*
 * Callback that receives a new position as a Mapbox LatLng through locationUpdated.
 */
package com.dortarex.common.interfaces;

import com.mapbox.mapboxsdk.geometry.LatLng;

public interface CoordinatesUpdateListener {
	
	public void locationUpdated(LatLng location);

}

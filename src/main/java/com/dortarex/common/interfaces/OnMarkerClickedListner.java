/*
 * Callback that is given the clicked Mapbox map marker together with its BaseWoofModel.
 */
package com.dortarex.common.interfaces;

import com.mapbox.mapboxsdk.overlay.Marker;
import com.dortarex.fw.models.abs.BaseWoofModel;

public interface OnMarkerClickedListner {
	
	public void onMarkerClicked(Marker marker, BaseWoofModel woofModel);

}

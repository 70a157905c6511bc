/*
 * Builds a map marker for one service. The marker is placed at the service's coordinates and uses
 * an icon made by the map view's icon generator. The service name is drawn as marker text in a
 * font loaded from the app's assets, and the text offset is chosen by screen density.
 */
package com.dortarex.ui.common;

import android.graphics.Typeface;

import com.mapbox.mapboxsdk.overlay.Marker;
import com.mapbox.mapboxsdk.views.MapView;
import com.dortarex.WoofApplication;
import com.dortarex.fw.models.Service;
import com.dortarex.ui.views.WoofMapBox;

public class ServiceMarkerGenerator {

    public static Marker generateServiceMarker(WoofMapBox mapView, Service service){

        Marker marker = new Marker(mapView, service.getLatLng(), true);

        // The font is read from the assets on every call, so each marker gets its own Typeface
        // instance.
        Typeface typeFace = Typeface.createFromAsset(WoofApplication.getContext().getAssets(), "fonts/nautilus.otf");
        marker.setMarkerFont(typeFace);

        // Only a density of exactly 320 gets -35. Every other value, such as 240 or 480, gets -45.
        int textYOffset = MapView.getDensity() == 320 ? -35 : -45;
        marker.setTextYOffset(textYOffset);

        // The bottom-centre hotspot anchors the icon's bottom edge on the service's coordinates.
        marker.setHotspot(Marker.HotspotPlace.BOTTOM_CENTER);

        marker.setIcon(mapView.new MapIconGenerator().getBusiness(service));

        marker.setTextToDraw(service.getName());

        marker.setOnMarkerClickListener(new Marker.OnMarkerClickListener() {
            @Override
            public void onClicked(final Marker marker1) {

            }
        });

        return marker;
    }

}

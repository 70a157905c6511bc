/*
 * Adapts the flavour base live map fragment: it hides the map-mode button in the view the base
 * class builds and returns the inherited mapIconGenerator as its icon source. initBusinesses turns
 * services into business markers on a WoofMapBox, each logging its position and sending a Flurry
 * action event when clicked, then clusters them.
 */
package com.dortarex.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mapbox.mapboxsdk.overlay.Marker;
import com.mapbox.mapboxsdk.views.MapView;
import com.dortarex.R;
import com.dortarex.common.utils.RLog;
import com.dortarex.flavor_base.ui.fragments.FlavourBaseLiveMapFragment;
import com.dortarex.flavor_base.ui.views.FlavourBaseWoofMapBox;
import com.dortarex.fw.managers.FlurryManager;
import com.dortarex.fw.models.Service;
import com.dortarex.ui.views.WoofMapBox;

import java.util.ArrayList;
import java.util.List;

public class LiveMapFragment extends FlavourBaseLiveMapFragment {

    private static final long CHECK_INTERVAL = 30 * 1000; // ms
    private List<Service> services;

    /**
     * Returns the mapIconGenerator field declared in a superclass, which initBusinesses uses for
     * each marker icon.
     */
    @Override
    protected FlavourBaseWoofMapBox.MapIconGenerator getMapIconGenerator() {
        return mapIconGenerator;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        final View view = super.onCreateView(inflater, container, savedInstanceState);
        // The base onCreateView may return null, so the button is hidden only when a view exists.
        if (view != null)
            view.findViewById(R.id.btn_map_mode).setVisibility(View.GONE);
        return view;
    }

    private void initBusinesses(final WoofMapBox mapBox, List<Service> services) {
        List<Marker> markerCollection = new ArrayList<>();

        // When the fragment is not attached, nothing is stored and no markers are added.
        if (isAdded()) {
            this.services = services;

            for (Service service : services) {
                if (service.hasLocation()) {
                    final Marker marker = new Marker(mapBox, service.getLatLng(), false);
                    // The label offset is -35 when MapView.getDensity() returns exactly 320 and
                    // -45 for any other value.
                    marker.setTextYOffset(MapView.getDensity() == 320 ? -35 : -45);

                    markerCollection.add(marker);
                    marker.setIcon(getMapIconGenerator().getBusiness(service));
                    marker.setOnMarkerClickListener(new Marker.OnMarkerClickListener() {
                        @Override
                        public void onClicked(final Marker marker) {
                        	RLog.d("MARKERLCICK", marker.getOriginalLatLng().getLatitude()+","+marker.getOriginalLatLng().getLongitude());
                            marker.popMarkerAndExecute(new Runnable() {
                                public void run() {
                                    FlurryManager.sendActionEvent("BUSINESS");
                                }
                            });
                        }
                    });
                    // Each marker is added with its Service and also collected into
                    // markerCollection, which is clustered once after the loop; services without a
                    // location appear in neither.
                    mapBox.addMarker(marker, service);
                }
            }
            mapBox.clusterObjects(markerCollection, false);
        }
    }
}

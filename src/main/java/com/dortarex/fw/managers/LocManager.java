/*
 * Tracks the device's last known position through one shared LocationListener instance.
 * startUpdates and stopUpdates keep a count of users and register or remove continuous updates.
 * initSingleUpdate asks for a single fix and runs again whenever a provider is enabled or
 * disabled. Each accepted fix in onLocationChanged updates the static coordinates, sends the
 * location to the server the first time, notifies CoordinatesUpdateListeners and calls
 * AppseeManager.setLocation.
 */
package com.dortarex.fw.managers;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.dortarex.WoofApplication;
import com.dortarex.common.interfaces.CoordinatesUpdateListener;
import com.dortarex.fw.serverapi.user.UserMyLocation;

import java.util.HashSet;

public class LocManager implements LocationListener {

    // set once the first location has been sent to the server
    private static boolean locationUpdated = false;
    /**
     * Listeners receive a LatLng after each accepted fix. Because this is a HashSet, adding the
     * same listener twice keeps one entry and one call.
     */
    private static HashSet<CoordinatesUpdateListener> coordinatesUpdateListeners = new HashSet<CoordinatesUpdateListener>();
    /**
     * Last accepted coordinates, which are 0 until the first fix or a setter call. A zero makes
     * FlurryManager report N/A and stops listener calls.
     */
    private static double lastLat;

    public static String getLastProvider() {
        return lastProvider;
    }

    private static double lastLon;
    /**
     * Count of startUpdates calls not yet matched by stopUpdates; updates are removed only when it
     * returns to 0.
     */
    private static int numberOfListeners;
    /**
     * Provider picked by the latest initSingleUpdate or startUpdates call that found one.
     */
    private static String lastProvider;
    public static LocManager instnace;
    private static float lastAccuracy;

    private LocManager() {

    }

    public static synchronized LocManager getInstance() {
        if (instnace == null)
            instnace = new LocManager();
        return instnace;
    }

    public static void addCoordinatesUpdateListener(
            CoordinatesUpdateListener coordinatesUpdateListener) {
        coordinatesUpdateListeners.add(coordinatesUpdateListener);
    }

    public static void removeCoordinatesUpdateListener(
            CoordinatesUpdateListener coordinatesUpdateListener) {
        coordinatesUpdateListeners.remove(coordinatesUpdateListener);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Rebuilds the previous accepted position as a Location so distanceTo can measure the
        // move. Before any fix it is 0,0, so the first real fix passes the check.
        Location lastUpdate = new Location("last");
        lastUpdate.setLatitude(lastLat);
        lastUpdate.setLongitude(lastLon);
        // ignore moves smaller than 20 meters or the reported accuracy
        if (location.distanceTo(lastUpdate) <= Math.max(20, location.getAccuracy()))
            return;
        // Reached only for a move above the threshold. With accuracy 35 a 30 m move is dropped,
        // while with accuracy 8 the 20 m floor applies.
        lastLat = location.getLatitude();
        lastLon = location.getLongitude();
        lastAccuracy = location.getAccuracy();
        // The server update runs once per process lifetime because the flag is static; later fixes
        // only reach listeners.
        if (!locationUpdated) {
            new UserMyLocation(WoofApplication.getContext()).updateLocation();
            locationUpdated = true;
        }
        for (CoordinatesUpdateListener cul : coordinatesUpdateListeners) {
            if (cul != null && lastLat != 0 && lastLon != 0)
                cul.locationUpdated(new LatLng(lastLat, lastLon));
        }
        AppseeManager.setLocation();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
        initSingleUpdate(WoofApplication.getContext());
    }

    public static boolean isGPSisOn(Context context) {
        LocationManager lm = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static void initSingleUpdate(Context context) {
        LocationManager locMan = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        // Passing true limits the choice to enabled providers; the empty Criteria sets no
        // requirements.
        String provider = locMan.getBestProvider(criteria, true);
        if (provider != null) {
            lastProvider = provider;
            // The result is delivered to the shared instance on the main thread's looper.
            locMan.requestSingleUpdate(provider, getInstance(), context.getMainLooper());
        } else {
            Toast.makeText(context, "Location isn't available", Toast.LENGTH_LONG).show();
        }
    }

    public static void startUpdates(Context context) {
        try {
            synchronized (LocManager.getInstance()) {
                // The count rises before any provider check, so each call, even one that shows the
                // toast, needs one matching stopUpdates.
                numberOfListeners++;
            }

            LocationManager locMan = (LocationManager) context
                    .getSystemService(Context.LOCATION_SERVICE);
            Criteria criteria = new Criteria();
            String provider = locMan.getBestProvider(criteria, true);
            // Drops the earlier registration of the shared listener so only the newest provider
            // choice stays active.
            locMan.removeUpdates(getInstance());
            if (provider != null) {
                // location updates: at least 10 meters and 5 seconds apart
                lastProvider = provider;
                locMan.requestLocationUpdates(provider, 5000, 10, getInstance());
            } else {
                Toast.makeText(context, "Location isn't available", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Log.d("Problem", "unable to LocManager.startUpdates()");
        }
    }

    public static void stopUpdates(Context context) {
        synchronized (LocManager.getInstance()) {
            numberOfListeners--;
            if (numberOfListeners == 0) {
                LocationManager locMan = (LocationManager) context
                        .getSystemService(Context.LOCATION_SERVICE);
                locMan.removeUpdates(getInstance());
            }
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        initSingleUpdate(WoofApplication.getContext());
    }

    public LatLng getLatLng() {
        return new LatLng(lastLat, lastLon);
    }

    public double getLastLat() {
        return lastLat;
    }

    public double getLastLon() {
        return lastLon;
    }

    public float getLastAccuracy() {
        return lastAccuracy;
    }

    /**
     * Writes the shared coordinates directly, so the new value also becomes the base for the next
     * distance check in onLocationChanged.
     */
    public static void setLastLat(double lastLat) {
        LocManager.lastLat = lastLat;
    }

    public static void setLastLon(double lastLon) {
        LocManager.lastLon = lastLon;
    }
}

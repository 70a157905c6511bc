/*
 * Returns nearby parks using a cache-first scheme backed by the default SharedPreferences under
 * LOADED_PARKS_KEY. When a stored body exists, onSuccess is called with it right away, and the
 * fresh server response is only saved for the next call. When nothing is stored, onSuccess waits
 * for the server. Every successful response replaces the stored body, and a failed request calls
 * onFail even if cached parks were already delivered, so a caller can receive both callbacks.
 */
package com.dortarex.fw.serverapi.locationService;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dortarex.WoofApplication;
import com.dortarex.common.interfaces.TAction;
import com.dortarex.fw.managers.LocManager;
import com.dortarex.fw.models.Park;
import com.dortarex.fw.parsers.ParkParser;
import com.dortarex.fw.serverapi.abs.AbstractServerControllerConnector;
import com.dortarex.fw.serverapi.abs.RemoteResponseString;
import com.dortarex.fw.serverapi.abs.params.ParamBuilder;

import java.util.List;

public class LocationServicesParksNearby extends AbstractServerControllerConnector
{
    /**
     * Preference key that holds the raw JSON text of the last successful parks response.
     */
    public static final String LOADED_PARKS_KEY = "loaded_parks_key";
    public String getLoadedParks()
    {
        // Uses the application context rather than the one passed to the constructor, so every
        // instance reads and writes the same stored value.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(WoofApplication.getContext());
        // Returns null when nothing has been stored yet, and getParks treats that as having no
        // cache.
        String result = sp.getString(LOADED_PARKS_KEY, null);
        return result;
    }

    public void setLoadedPArks(String loadedParks)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(WoofApplication.getContext());
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(LOADED_PARKS_KEY, loadedParks);
        // commit writes synchronously, so the caller waits for the value to be persisted.
        editor.commit();
    }
    public LocationServicesParksNearby(Context context)
    {
        super(context);
    }

    public synchronized void getParks(final TAction<List<Park>> onSuccess, final TAction<String> onFail)
    {
        execute(new Runnable()
        {
            @Override
            public void run()
            {
                String spParks = getLoadedParks();
                if(spParks != null)
                {
                    List<Park> parks = new ParkParser().parseToList(spParks);
                    onSuccess.execute(parks);
                }

                // Coordinates come from LocManager at the moment the Runnable runs.
                RemoteResponseString res = performHTTPGet("location_services/parks_nearby", new ParamBuilder().addDouble("lat", LocManager.getInstance().getLastLat()).addDouble("lng", LocManager.getInstance().getLastLon()));
                if(res.isSuccess())
                {
                    if(spParks != null)
                    {
                        List<Park> parks = new ParkParser().parseToList(res.getMessage());
                    }
                    else
                    {
                        List<Park> parks = new ParkParser().parseToList(res.getMessage());
                        onSuccess.execute(parks);
                    }
                    // Stores the raw body rather than the parsed list, so the next call parses it
                    // again; the stored parks belong to the position of this request, wherever the
                    // next call is made from.
                    setLoadedPArks(res.getMessage());
                }
                else
                    onFail.execute(res.getMessage());
            }
        });
    }
}

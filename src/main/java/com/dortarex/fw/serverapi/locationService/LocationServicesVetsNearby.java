/*
 * Returns vets around a point supplied by the caller, serving a copy stored in the default
 * SharedPreferences under LOADED_VETS_KEY before asking the server. If a stored body exists,
 * onSuccess receives it immediately and the fresh response only updates the store. Otherwise
 * onSuccess gets the server response. A failed request calls onFail even after cached vets were
 * delivered, so one call can fire both callbacks.
 */
package com.dortarex.fw.serverapi.locationService;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dortarex.WoofApplication;
import com.dortarex.common.interfaces.TAction;
import com.dortarex.fw.models.Veterinar;
import com.dortarex.fw.parsers.VetParser;
import com.dortarex.fw.serverapi.abs.AbstractServerControllerConnector;
import com.dortarex.fw.serverapi.abs.RemoteResponseString;
import com.dortarex.fw.serverapi.abs.params.ParamBuilder;

import java.util.List;

public class LocationServicesVetsNearby extends AbstractServerControllerConnector
{
    /**
     * Holds the raw JSON text of the last successful vets response.
     */
    public static final String LOADED_VETS_KEY = "loaded_vets_key";
    public String getLoadedVets()
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(WoofApplication.getContext());
        // Returns null until a response has been saved, and in that case getVets goes straight to
        // the network path.
        String result = sp.getString(LOADED_VETS_KEY, null);
        return result;
    }

    public void setLoadedVets(String loadedParks)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(WoofApplication.getContext());
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(LOADED_VETS_KEY, loadedParks);
        // commit blocks until the value is written.
        editor.commit();
    }

    public LocationServicesVetsNearby(Context context)
    {
        super(context);
    }

    public synchronized void getVets(final double lat, final double lng, final TAction<List<Veterinar>> onSuccess, final TAction<String> onFail)
    {
        execute(new Runnable()
        {
            @Override
            public void run()
            {
                // The stored body does not depend on lat and lng, so it reflects the position of
                // whichever earlier call saved it.
                String spVets = getLoadedVets();
                if(spVets != null)
                {
                    List<Veterinar> vets = new VetParser().parseToList(spVets);
                    onSuccess.execute(vets);
                }

                // The request also sends the boolean parameter "limit" set to true, along with the
                // coordinates.
                RemoteResponseString res = performHTTPGet("location_services/vets_nearby", new ParamBuilder().addBoolean("limit", true).addDouble("lat", lat).addDouble("lng", lng));
                if(res.isSuccess())
                {
                    if(spVets != null)
                    {
                        new VetParser().parseToList(res.getMessage());
                    }
                    else
                    {
                        List<Veterinar> vets = new VetParser().parseToList(res.getMessage());
                        onSuccess.execute(vets);
                    }

                    // Saved on both branches, so the store holds the latest successful body.
                    setLoadedVets(res.getMessage());
                }
                else
                    onFail.execute(res.getMessage());
            }
        });
    }
}

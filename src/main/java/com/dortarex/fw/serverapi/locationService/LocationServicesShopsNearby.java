/*
 * Returns shops around a point supplied by the caller, using a cache-first scheme backed by the
 * default SharedPreferences under LOADED_SHOPS_KEY. A stored body is parsed and delivered through
 * onSuccess before the network request, and the fresh response then only replaces the stored text
 * for the next call. When nothing is stored, onSuccess waits for the server. A failed request
 * still calls onFail after cached shops were delivered.
 */
package com.dortarex.fw.serverapi.locationService;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dortarex.WoofApplication;
import com.dortarex.common.interfaces.TAction;
import com.dortarex.fw.models.Shop;
import com.dortarex.fw.parsers.ShopParser;
import com.dortarex.fw.serverapi.abs.AbstractServerControllerConnector;
import com.dortarex.fw.serverapi.abs.RemoteResponseString;
import com.dortarex.fw.serverapi.abs.params.ParamBuilder;

import java.util.List;

public class LocationServicesShopsNearby extends AbstractServerControllerConnector
{
    /**
     * Key under which the raw JSON of the last successful shops response is kept.
     */
    public static final String LOADED_SHOPS_KEY = "loaded_shops_key";
    public String getLoadedShops()
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(WoofApplication.getContext());
        // A null result means no response has been stored yet, and getShops uses that to choose
        // between the cached path and the network path.
        String result = sp.getString(LOADED_SHOPS_KEY, null);
        return result;
    }

    public void setLoadedShops(String loadedParks)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(WoofApplication.getContext());
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(LOADED_SHOPS_KEY, loadedParks);
        // commit is synchronous, so the write completes before the method returns.
        editor.commit();
    }

    public LocationServicesShopsNearby(Context context)
    {
        super(context);
    }

    public synchronized void getShops(final double lat, final double lng, final TAction<List<Shop>> onSuccess, final TAction<String> onFail)
    {
        execute(new Runnable()
        {
            @Override
            public void run()
            {
                // The stored body is not tied to lat and lng, so shops saved for an earlier
                // position are delivered even when the caller asks about a different point.
                String spShops = getLoadedShops();
                if(spShops != null)
                {
                    List<Shop> shops = new ShopParser().parseToList(spShops);
                    onSuccess.execute(shops);
                }

                // Besides the coordinates, the request sends the boolean parameter "limit" set to
                // true.
                RemoteResponseString res = performHTTPGet("location_services/shops_nearby", new ParamBuilder().addBoolean("limit", true).addDouble("lat", lat).addDouble("lng", lng));
                if(res.isSuccess())
                {
                    if(spShops != null)
                    {
                        new ShopParser().parseToList(res.getMessage());
                    }
                    else
                    {
                        List<Shop> shops = new ShopParser().parseToList(res.getMessage());
                        onSuccess.execute(shops);
                    }

                    // Runs on both branches, so every successful response becomes the stored body
                    // for the next call.
                    setLoadedShops(res.getMessage());
                }
                else
                    onFail.execute(res.getMessage());
            }
        });
    }
}

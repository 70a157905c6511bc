/*
 * Fetches whistles near the device's last known position and delivers them as a parsed list, or
 * passes the response body to onFail. The Runnable handed to the inherited execute performs the
 * GET. The position is read from the LocManager singleton when that Runnable runs, not when
 * getWhistles is called.
 */
package com.dortarex.fw.serverapi.locationService;

import android.content.Context;

import com.dortarex.common.interfaces.TAction;
import com.dortarex.fw.managers.LocManager;
import com.dortarex.fw.models.Whistle;
import com.dortarex.fw.parsers.WhistleParser;
import com.dortarex.fw.serverapi.abs.AbstractServerControllerConnector;
import com.dortarex.fw.serverapi.abs.RemoteResponseString;
import com.dortarex.fw.serverapi.abs.params.ParamBuilder;

import java.util.List;

public class LocationServicesWhistlesNearby extends AbstractServerControllerConnector
{
    public LocationServicesWhistlesNearby(Context context)
    {
        super(context);
    }

    public synchronized void getWhistles(final TAction<List<Whistle>> onSuccess, final TAction<String> onFail)
    {
        execute(new Runnable()
        {
            @Override
            public void run()
            {
                // Unlike the services, shops and vets requests, the caller passes no coordinates
                // here; they come only from LocManager.
                RemoteResponseString res = performHTTPGet("location_services/whistles_nearby", new ParamBuilder().addDouble("lat", LocManager.getInstance().getLastLat()).addDouble("lng", LocManager.getInstance().getLastLon()));
                if(res.isSuccess())
                {
                    // The whole body goes to WhistleParser; no JSONException is caught here, so
                    // how malformed JSON is handled depends on that parser.
                    List<Whistle> whistles = new WhistleParser().parseToList(res.getMessage());
                    onSuccess.execute(whistles);
                }
                else
                    onFail.execute(res.getMessage());
            }
        });
    }
}

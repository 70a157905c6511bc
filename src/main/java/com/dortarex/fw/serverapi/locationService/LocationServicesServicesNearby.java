/*
 * Fetches services around a point given by the caller rather than the device's last known
 * position, and delivers a parsed list or the server's message. The request and the parsing run
 * inside the Runnable handed to the inherited execute.
 */
package com.dortarex.fw.serverapi.locationService;

import android.content.Context;

import com.dortarex.common.interfaces.TAction;
import com.dortarex.fw.models.Service;
import com.dortarex.fw.parsers.ServiceParser;
import com.dortarex.fw.serverapi.abs.AbstractServerControllerConnector;
import com.dortarex.fw.serverapi.abs.RemoteResponseString;
import com.dortarex.fw.serverapi.abs.params.ParamBuilder;

import java.util.List;

public class LocationServicesServicesNearby extends AbstractServerControllerConnector
{
    public LocationServicesServicesNearby(Context context)
    {
        super(context);
    }

    /**
     * lat and lng are final so the anonymous Runnable can capture them; they are sent exactly as
     * passed, with no range check.
     */
    public synchronized void getServices(final double lat, final double lng, final TAction<List<Service>> onSuccess, final TAction<String> onFail)
    {
        execute(new Runnable()
        {
            @Override
            public void run()
            {
                RemoteResponseString res = performHTTPGet("location_services/services_nearby", new ParamBuilder().addDouble("lat", lat).addDouble("lng", lng));
                // On success the whole body goes to ServiceParser, and on failure the same body
                // text goes to onFail.
                if(res.isSuccess())
                    onSuccess.execute(new ServiceParser().parseToList(res.getMessage()));
                else
                    onFail.execute(res.getMessage());
            }
        });
    }
}

/*
 * Fetches the locations of users near the device's last known position and returns one
 * UserLocation per element of the JSON array in the response. The request runs inside the Runnable
 * handed to the inherited execute, and the coordinates are read from the LocManager singleton when
 * that Runnable runs. A non-success response, or a body that is not a JSON array of objects, ends
 * in onFail with the raw body text.
 */
package com.dortarex.fw.serverapi.locationService;

import android.content.Context;

import com.dortarex.common.interfaces.TAction;
import com.dortarex.fw.managers.LocManager;
import com.dortarex.fw.models.UserLocation;
import com.dortarex.fw.parsers.UserLocationParser;
import com.dortarex.fw.serverapi.abs.AbstractServerControllerConnector;
import com.dortarex.fw.serverapi.abs.RemoteResponseString;
import com.dortarex.fw.serverapi.abs.params.ParamBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationServicesUsersNearby extends AbstractServerControllerConnector
{
    public LocationServicesUsersNearby(Context context)
    {
        super(context);
    }

    public synchronized void getUserLocations(final TAction<List<UserLocation>> onSuccess, final TAction<String> onFail)
    {
        execute(new Runnable()
        {
            @Override
            public void run()
            {
                RemoteResponseString res = performHTTPGet("location_services/users_nearby", new ParamBuilder().addDouble("lat", LocManager.getInstance().getLastLat()).addDouble("lng", LocManager.getInstance().getLastLon()));
                if(res.isSuccess())
                {
                    try
                    {
                        List<UserLocation> result = new ArrayList<>();
                        // The array is parsed element by element here, with each whole entry
                        // passed to UserLocationParser, instead of asking a parser for the full
                        // list.
                        JSONArray arr = new JSONArray(res.getMessage());
                        for(int i = 0;i < arr.length();i ++)
                        {
                            JSONObject jsonObject = arr.getJSONObject(i);
                            UserLocation userLocation = new UserLocationParser().parseToSingle(jsonObject);
                            result.add(userLocation);
                        }
                        // An empty array gives an empty list to onSuccess, not a failure.
                        onSuccess.execute(result);
                    }
                    catch (JSONException e)
                    {
                        // One bad element discards the whole result, and onFail receives the
                        // server body rather than the exception message.
                        onFail.execute(res.getMessage());
                    }
                }
                else
                {
                    onFail.execute(res.getMessage());
                }
            }
        });
    }
}

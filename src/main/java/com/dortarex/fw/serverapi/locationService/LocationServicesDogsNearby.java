/*
 * Asks the server for dogs near the device's last known position and attaches each dog's current
 * walk and walking user before returning the list. Coordinates are read from the LocManager
 * singleton when the Runnable runs, not when getDogs is called. Walk objects are not built here:
 * they are taken from DogWalkCache by id, and the walking user is written onto whatever object the
 * cache returns. A non-success response or malformed JSON ends in onFail with the raw body text.
 */
package com.dortarex.fw.serverapi.locationService;

import android.content.Context;

import com.dortarex.common.interfaces.TAction;
import com.dortarex.fw.caches.DogWalkCache;
import com.dortarex.fw.managers.LocManager;
import com.dortarex.fw.models.Dog;
import com.dortarex.fw.models.DogWalk;
import com.dortarex.fw.parsers.DogParser;
import com.dortarex.fw.parsers.UserParser;
import com.dortarex.fw.serverapi.abs.AbstractServerControllerConnector;
import com.dortarex.fw.serverapi.abs.RemoteResponseString;
import com.dortarex.fw.serverapi.abs.params.ParamBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationServicesDogsNearby extends AbstractServerControllerConnector
{
    public LocationServicesDogsNearby(Context context)
    {
        super(context);
    }

    public synchronized void getDogs(final TAction<List<Dog>> onSuccess, final TAction<String> onFail)
    {
        execute(new Runnable()
        {
            @Override
            public void run()
            {
                RemoteResponseString res = performHTTPGet("location_services/dogs_nearby", new ParamBuilder().addDouble("lat", LocManager.getInstance().getLastLat()).addDouble("lng", LocManager.getInstance().getLastLon()));
                if(res.isSuccess())
                {
                    try
                    {
                        List<Dog> result = new ArrayList<>();
                        // Each array element must hold a "dog" object, a numeric "id" and a
                        // "walking_user" object; a missing key or a wrong type throws
                        // JSONException and aborts the whole list.
                        JSONArray arr = new JSONArray(res.getMessage());
                        for(int i = 0;i < arr.length();i ++)
                        {
                            JSONObject jsonObject = arr.getJSONObject(i);
                            Dog dog = new DogParser().parseToSingle(jsonObject.getJSONObject("dog"));
                            // The element's "id" identifies the walk, not the dog; the cached walk
                            // is updated in place and then linked to the newly parsed dog.
                            DogWalk dogWalk = DogWalkCache.getInstance().getObjectWithForceReturn(jsonObject.getLong("id"));
                            dogWalk.setWalkingUser(new UserParser().parseToSingle(jsonObject.getJSONObject("walking_user")));
                            dog.setCurrentDogWalk(dogWalk);
                            result.add(dog);
                        }
                        onSuccess.execute(result);
                    }
                    catch (JSONException e)
                    {
                        // A malformed body is reported by passing the raw body text to onFail
                        // rather than the exception message, and any dogs already parsed are
                        // dropped.
                        onFail.execute(res.getMessage());
                    }
                }
                else
                {
                    // A non-success response passes its body on unchanged.
                    onFail.execute(res.getMessage());
                }
            }
        });
    }
}

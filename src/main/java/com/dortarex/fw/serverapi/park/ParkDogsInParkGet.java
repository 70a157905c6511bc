/*
 * Loads the dogs currently in a park from its dogs path, stores them on the Park and signals
 * completion through a no-argument onSuccess. Each entry of the reply array pairs a dog with a
 * walk id and the walking user. The dog goes into the result list, while the walk in DogWalkCache
 * is updated with its walker as a side effect.
 */
package com.dortarex.fw.serverapi.park;

import android.content.Context;

import com.dortarex.common.interfaces.Action;
import com.dortarex.common.interfaces.TAction;
import com.dortarex.fw.caches.DogWalkCache;
import com.dortarex.fw.models.Dog;
import com.dortarex.fw.models.DogWalk;
import com.dortarex.fw.models.Park;
import com.dortarex.fw.parsers.DogParser;
import com.dortarex.fw.parsers.UserParser;
import com.dortarex.fw.serverapi.abs.AbstractServerControllerConnector;
import com.dortarex.fw.serverapi.abs.RemoteResponseString;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParkDogsInParkGet extends AbstractServerControllerConnector {
    public ParkDogsInParkGet(Context ctx) {
        super(ctx);
    }

    public synchronized void getAll(final Park park, final Action onSuccess, final TAction<String> onFail) {
        execute(new Runnable() {
            @Override
            public void run() {
                RemoteResponseString rrs = performHTTPGet("parks/"+park.getId()+"/dogs");
                if(rrs.isSuccess()) {
                    try {
                        List<Dog> result = new ArrayList<>();
                        // Each element must have dog, id and walking_user. A missing key or a body
                        // that is not an array throws JSONException, and the catch reports the raw
                        // reply through onFail.
                        JSONArray array = new JSONArray(rrs.getMessage());
                        for(int i = 0; i < array.length(); i++) {
                            JSONObject jsonObject = array.getJSONObject(i);
                            Dog dog = new DogParser().parseToSingle(jsonObject.getJSONObject("dog"));
                            DogWalk walk = DogWalkCache.getInstance().getObjectWithForceReturn(jsonObject.getLong("id"));
                            walk.setWalkingUser(new UserParser().parseToSingle(jsonObject.getJSONObject("walking_user")));
                            result.add(dog);
                        }
                        // The list is stored only after every element has parsed, so a failure
                        // leaves the park's previous dogs in place, though walks updated earlier
                        // in the loop keep their changes. An empty array stores an empty list.
                        park.setDogsInPark(result);
                        onSuccess.execute();
                    }
                    catch (JSONException e) {

                        onFail.execute(rrs.getMessage());
                    }
                }
                else
                    onFail.execute(rrs.getMessage());
            }
        });
    }
}

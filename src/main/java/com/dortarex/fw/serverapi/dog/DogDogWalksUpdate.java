/*
 * Sends changes to a dog's walks. editDogWalk posts mood, poop type, place and comment for any
 * walk. The two updateCurrent methods post a location, the same fields and an optional stop flag
 * for a walk in progress. multiUpdateCurrent posts one location for the current walks of many dogs
 * in a single request. The first updateCurrent only turns the walk's enum fields into ordinals and
 * delegates to the second, and a successful stop clears the dog's current walk.
 */
package com.dortarex.fw.serverapi.dog;

import android.content.Context;

import com.dortarex.common.interfaces.Action;
import com.dortarex.common.interfaces.TAction;
import com.dortarex.common.utils.RLog;
import com.dortarex.fw.models.Dog;
import com.dortarex.fw.models.DogWalk;
import com.dortarex.fw.models.Location;
import com.dortarex.fw.parsers.DogWalkParser;
import com.dortarex.fw.serverapi.abs.AbstractServerControllerConnector;
import com.dortarex.fw.serverapi.abs.RemoteResponseString;
import com.dortarex.fw.serverapi.abs.params.ParamBuilder;

import java.util.ArrayList;

public class DogDogWalksUpdate extends AbstractServerControllerConnector {

    public DogDogWalksUpdate(Context appContext) {
        super(appContext);
    }

    /**
     * The three integer fields are added unconditionally, while updateCurrent leaves out any that
     * are null; only the comment is optional here.
     */
    public synchronized void editDogWalk(final Dog dog, final DogWalk walk, final Integer kakiType, final Integer mood, final Integer placeOfWalk, final String comment,
            final TAction<DogWalk> onSuccess, final TAction<String> onFail) {
        execute(new Runnable() {
            @Override
            public void run() {

                ParamBuilder params = new ParamBuilder()
                        .addInt("poop_type", kakiType)
                        .addInt("mood", mood)
                        .addInt("place_of_walk", placeOfWalk);
                if (comment != null)
                    params.addText("comment", comment);

                // Posts to the same walk path as updateCurrent. The reply is parsed and passed on,
                // but neither the dog nor the walk object is updated locally.
                RemoteResponseString r = performHTTPPost("dogs/" + dog.getId() +
                        "/dog_walks/" + walk.getId(), params);
                if (r.isSuccess()) {
                    DogWalk res = (new DogWalkParser()).parseToSingle(r.getMessage());
                    onSuccess.execute(res);
                } else {
                    onFail.execute(r.getMessage());
                }
            }
        });
    }

    public synchronized void updateCurrent(final Dog dog, final DogWalk walk, final Boolean stop, final Location loc,
            final TAction<DogWalk> onSuccess, final TAction<String> onFail) {
        // Each enum is sent as its ordinal, so a constant declared third is sent as 2, and
        // reordering the constants changes the numbers the server receives. The walk and its three
        // enum getters must be non-null here.
        updateCurrent(dog, walk, stop, walk.getKakiType().ordinal(),
                walk.getMoodType().ordinal(), walk.getWalkPlaceType().ordinal(), walk.getComment(), loc, onSuccess, onFail);
    }

    public synchronized void updateCurrent(final Dog dog, final DogWalk walk, final Boolean stop, final Integer kakiType, final Integer mood,
            final Integer placeOfWalk, final String comment,
            final Location loc,
            final TAction<DogWalk> onSuccess, final TAction<String> onFail) {
        execute(new Runnable() {
            @Override
            public void run() {

                // Every field is optional. lat, lng and timestamp are added together only when a
                // location is given, and each other field only when it is non-null, so a call with
                // all nulls posts an empty form.
                ParamBuilder params = new ParamBuilder();
                if (loc != null) {
                    params.addDouble("lat", loc.getLat());
                    params.addDouble("lng", loc.getLng());
                    params.addDate("timestamp", loc.getTimestamp());
                }
                if (stop != null)
                    params.addBoolean("stop", stop);
                if (kakiType != null)
                    params.addInt("poop_type", kakiType);
                if (mood != null)
                    params.addInt("mood", mood);
                if (placeOfWalk != null)
                    params.addInt("place_of_walk", placeOfWalk);
                if (comment != null)
                    params.addText("comment", comment);

                // The ids are checked only after the form is built. A missing dog, walk or id ends
                // in onFail with an empty message, and no request is sent.
                if( dog != null
                        && dog.getId() != null
                        && walk != null
                        && walk.getId() !=  null
                        && params != null
                        ) {
                    RemoteResponseString r = performHTTPPost("dogs/" + dog.getId() +
                            "/dog_walks/" + walk.getId(), params);
                    if ( r.isSuccess()) {
                        // Boolean.TRUE.equals treats a null stop as false, so only an explicit
                        // true clears the dog's current walk, and it is cleared before the reply
                        // is parsed.
                        if (Boolean.TRUE.equals(stop))
                            dog.setCurrentDogWalk(null);
                        DogWalk res = (new DogWalkParser()).parseToSingle(r.getMessage());
                        onSuccess.execute(res);
                    } else {
                        onFail.execute(r.getMessage());
                    }
                }else {
                    onFail.execute("");
                }
            }
        });

    }

    public synchronized void multiUpdateCurrent(final ArrayList<Dog> dogs, final Location loc,
            final Action onSuccess, final TAction<String> onFail) {
        execute(new Runnable() {
            @Override
            public void run() {

                // A null list fails at once; an empty list falls through to the length check
                // below.
                if (dogs == null) {
                    onFail.execute("dogs are null");
                } else {
                    ParamBuilder params = new ParamBuilder();
                    if (loc != null) {
                        params.addDouble("lat", loc.getLat());
                        params.addDouble("lng", loc.getLng());
                        params.addDate("timestamp", loc.getTimestamp());
                    }

                    // "dogId:walkId" pairs joined by commas
                    String walksPath = "";
                    // Each pair is prefixed with a comma, and the first comma is cut off
                    // afterwards. Example: dogs 5 and 7 with current walks 11 and 12 give
                    // ",5:11,7:12", which is trimmed to "5:11,7:12". Dogs that are null or have no
                    // current walk are skipped.
                    for (Dog dog : dogs) {
                        if (dog != null
                                && dog.getCurrentDogWalk() != null) {
                            walksPath += "," + dog.getId() + ":" + dog.getCurrentDogWalk().getId();
                        }
                    }
                    // A length above 1 means at least one pair was added. Otherwise onFail gets
                    // "Walk Path Is Too Small" and nothing is posted.
                    if(walksPath.length() > 1) {
                    walksPath = walksPath.substring(1);
                    params.addText("dogs_and_walks_ids", walksPath);

                        // The request goes to the shared dog_walks path rather than a per-dog one.
                        // Success carries no walk data, and no dog's current walk is changed
                        // locally.
                        RemoteResponseString r = performHTTPPost("dog_walks/", params);
                        if (r.isSuccess()) {
                            onSuccess.execute();
                        } else {
                            RLog.d("errordogwalk","error");
                            onFail.execute(r.getMessage());
                        }
                    }else {
                        onFail.execute("Walk Path Is Too Small");
                    }
                }
            }
        });
    }
}

/*
 * Starts a walk for a dog by posting the starting coordinates and the device's current time to the
 * dog's dog_walks path. The walk the server returns becomes the dog's current walk, and other walk
 * calls read that value; for example, multiUpdateCurrent skips dogs without one. A null dog fails
 * with "Dog is null" inside the Runnable instead of throwing.
 */
package com.dortarex.fw.serverapi.dog;

import android.content.Context;

import com.dortarex.common.interfaces.TAction;
import com.dortarex.common.utils.RLog;
import com.dortarex.fw.models.Dog;
import com.dortarex.fw.models.DogWalk;
import com.dortarex.fw.parsers.DogWalkParser;
import com.dortarex.fw.serverapi.abs.AbstractServerControllerConnector;
import com.dortarex.fw.serverapi.abs.RemoteResponseString;
import com.dortarex.fw.serverapi.abs.params.ParamBuilder;

import java.util.Date;

public class DogDogWalksCreate extends AbstractServerControllerConnector {

    public DogDogWalksCreate(Context appContext) {
        super(appContext);
    }

    public synchronized void start(final Dog dog, final double lat, final double lng, final TAction<DogWalk> onSuccess, final TAction<String> onFail) {
        execute(new Runnable() {
            @Override
            public void run() {
                if (dog == null) {
                    onFail.execute("Dog is null");
                } else {
                    // The time is taken once so the same instant is both sent and logged. The log
                    // line below then compares the sent time with the start time the server echoes
                    // back.
                    Date d = new Date();
                    RemoteResponseString r = performHTTPPost("dogs/" + dog.getId()
                                    + "/dog_walks",
                            new ParamBuilder()
                                    .addDouble("lat", lat)
                                    .addDouble("lng", lng)
                                    .addDate("timestamp", d));
                    if (r.isSuccess()) {
                        DogWalk res = (new DogWalkParser()).parseToSingle(r.getMessage());
                        dog.setCurrentDogWalk(res);
                        RLog.d("test", "send = " + d.toString() + "    get = " + res.getStartTime().toString() );
                        onSuccess.execute(res);
                    } else {
                        onFail.execute(r.getMessage());
                    }
                }
            }
        });
    }
}

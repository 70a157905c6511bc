/*
 * Loads every walk of the given dog from the dog's dog_walks path and parses the reply into a
 * list. It stores that list on the dog before handing the same list to onSuccess. A failed request
 * leaves the dog's stored walks unchanged and passes the server's message on.
 */
package com.dortarex.fw.serverapi.dog;

import android.content.Context;

import com.dortarex.common.interfaces.TAction;
import com.dortarex.fw.models.Dog;
import com.dortarex.fw.models.DogWalk;
import com.dortarex.fw.parsers.DogWalkParser;
import com.dortarex.fw.serverapi.abs.AbstractServerControllerConnector;
import com.dortarex.fw.serverapi.abs.RemoteResponseString;

import java.util.List;

public class DogDogWalksGetAll extends AbstractServerControllerConnector {

    public DogDogWalksGetAll(Context appContext) {
        super(appContext);
    }

    public synchronized void get(final Dog dog, final TAction<List<DogWalk>> onSuccess, final TAction<String> onFail) {
        execute(new Runnable() {
            @Override
            public void run() {
                RemoteResponseString r = performHTTPGet("dogs/" + dog.getId()
                                + "/dog_walks");
                if (r.isSuccess()) {
                    List<DogWalk> res = (new DogWalkParser()).parseToList(r.getMessage());
                    dog.setWalks(res);
                    onSuccess.execute(res);
                } else {
                    onFail.execute(r.getMessage());
                }
            }
        });
    }
}

/*
 * Asks the server for the dog's walk in progress and caches it on the dog as its current walk.
 * Three outcomes are kept apart: a parsed walk goes to onSuccess, a 404 goes to onNoCurrent, and
 * any other failure passes the server's message to onFail. A null dog fails with "Dog is null"
 * before any request is made.
 */
package com.dortarex.fw.serverapi.dog;

import android.content.Context;

import com.dortarex.common.interfaces.Action;
import com.dortarex.common.interfaces.TAction;
import com.dortarex.fw.models.Dog;
import com.dortarex.fw.models.DogWalk;
import com.dortarex.fw.parsers.DogWalkParser;
import com.dortarex.fw.serverapi.abs.AbstractServerControllerConnector;
import com.dortarex.fw.serverapi.abs.RemoteResponseString;

public class DogDogWalksGetCurrent extends AbstractServerControllerConnector {

    public DogDogWalksGetCurrent(Context appContext) {
        super(appContext);
    }

    public synchronized void get(final Dog dog, final TAction<DogWalk> onSuccess, final Action onNoCurrent, final TAction<String> onFail) {
        execute(new Runnable() {
            @Override
            public void run() {
                if (dog == null) {
                    onFail.execute("Dog is null");
                } else {
                    RemoteResponseString r = performHTTPGet("dogs/" + dog.getId()
                            + "/dog_walks/current");
                    if (r.isSuccess()) {
                        DogWalk res = (new DogWalkParser()).parseToSingle(r.getMessage());
                        dog.setCurrentDogWalk(res);
                        onSuccess.execute(res);
                    } else {
                        // 404 means the dog has no walk in progress
                        if (r.getStatus() == 404) {
                            // The dog's current walk is not touched on this branch, so a walk
                            // cached earlier stays set even when the server reports none.
                            onNoCurrent.execute();
                        } else {
                            onFail.execute(r.getMessage());
                        }
                    }
                }
            }
        });
    }
}

/*
 * Reads one walk of a dog from the dog's dog_walks/{id} path. One overload takes a bare walk id
 * and just returns the parsed walk. The other takes an existing DogWalk, copies the fresh images
 * into it, and returns a separately parsed instance. Neither overload changes the dog's current
 * walk or its walk list.
 */
package com.dortarex.fw.serverapi.dog;

import android.content.Context;

import com.dortarex.common.interfaces.TAction;
import com.dortarex.fw.models.Dog;
import com.dortarex.fw.models.DogWalk;
import com.dortarex.fw.parsers.DogWalkParser;
import com.dortarex.fw.serverapi.abs.AbstractServerControllerConnector;
import com.dortarex.fw.serverapi.abs.RemoteResponseString;

public class DogDogWalksGetSpecific extends AbstractServerControllerConnector {

    public DogDogWalksGetSpecific(Context appContext) {
        super(appContext);
    }

    /**
     * String.valueOf turns a null id into the text "null" in the path, so callers must pass a real
     * id.
     */
    public synchronized void get(final Dog dog, final Long dogWalkId, final TAction<DogWalk> onSuccess, final TAction<String> onFail) {
        execute(new Runnable() {
            @Override
            public void run() {
                RemoteResponseString r = performHTTPGet("dogs/" + dog.getId()
                                + "/dog_walks/" + String.valueOf(dogWalkId));
                if (r.isSuccess()) {
                    DogWalk res = (new DogWalkParser()).parseToSingle(r.getMessage());
                    onSuccess.execute(res);
                } else {
                    onFail.execute(r.getMessage());
                }
            }
        });
    }

    public synchronized void get(final Dog dog, final DogWalk dogWalk, final TAction<DogWalk> onSuccess,
                                 final TAction<String> onFail) {
        execute(new Runnable() {
            @Override
            public void run() {
                RemoteResponseString r = performHTTPGet("dogs/" + dog.getId()
                                + "/dog_walks/" + dogWalk.getId());
                if (r.isSuccess()) {
                    DogWalk tempDogWalk = (new DogWalkParser()).parseToSingle(r.getMessage());
                    // Only the images are written into the caller's object; its other fields keep
                    // their old values.
                    copyToDogWalk(dogWalk, tempDogWalk);
                    // The reply is parsed a second time, so the walk passed to onSuccess is a
                    // different object from dogWalk, even though it holds the same data.
                    onSuccess.execute((new DogWalkParser()).parseToSingle(r.getMessage()));
                } else {
                    onFail.execute(r.getMessage());
                }
            }
        });
    }

    /**
     * The first argument is the one changed: it receives the images of the second.
     */
    private void copyToDogWalk(DogWalk src, DogWalk res) {
        src.setImages(res.getImages());
    }
}

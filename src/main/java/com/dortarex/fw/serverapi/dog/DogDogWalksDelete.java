/*
 * Deletes one walk of a dog on the server, then drops it from the dog's cached walk list when that
 * list exists. Success carries no value, and a failure passes the server's message to onFail with
 * no local change.
 */
package com.dortarex.fw.serverapi.dog;

import android.content.Context;

import com.dortarex.common.interfaces.Action;
import com.dortarex.common.interfaces.TAction;
import com.dortarex.fw.models.Dog;
import com.dortarex.fw.models.DogWalk;
import com.dortarex.fw.serverapi.abs.AbstractServerControllerConnector;
import com.dortarex.fw.serverapi.abs.RemoteResponseString;

public class DogDogWalksDelete extends AbstractServerControllerConnector {
    public DogDogWalksDelete(Context appContext) {
        super(appContext);
    }

    public synchronized void delete(final Dog dog, final DogWalk walk, final Action onSuccess, final TAction<String> onFail) {
        execute(new Runnable() {
            @Override
            public void run() {
                // dog and walk are read without null checks, so both must be non-null, and the
                // walk needs a server id to build the path.
                RemoteResponseString r = performHTTPDelete("dogs/" + dog.getId()
                        + "/dog_walks/" + walk.getId());
                if (r.isSuccess()) {
                    if(dog.getWalks() != null)
                    dog.getWalks().remove(walk);
                    // The current walk is cleared only when it is the deleted one.
                    if (walk.equals(dog.getCurrentDogWalk()))
                    dog.setCurrentDogWalk(null);
                    onSuccess.execute();
                } else {
                    onFail.execute(r.getMessage());
                }
            }
        });
    }
}

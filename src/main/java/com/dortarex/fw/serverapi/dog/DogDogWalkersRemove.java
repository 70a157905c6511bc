/*
 * Removes a walker from a dog on the server with a DELETE, then mirrors the change in both
 * directions locally. The walker leaves the dog's walker list, and the dog leaves the walker's
 * walkable-dog list. Both removals use List.remove, so they find the matching object through the
 * model's equals.
 */
package com.dortarex.fw.serverapi.dog;

import android.content.Context;

import com.dortarex.common.interfaces.Action;
import com.dortarex.common.interfaces.TAction;
import com.dortarex.common.utils.RLog;
import com.dortarex.fw.models.Dog;
import com.dortarex.fw.models.User;
import com.dortarex.fw.serverapi.abs.AbstractServerControllerConnector;
import com.dortarex.fw.serverapi.abs.RemoteResponseString;

public class DogDogWalkersRemove extends AbstractServerControllerConnector {

    public DogDogWalkersRemove(Context appContext) {
        super(appContext);
    }
    public synchronized void remove(final Dog dog, final User walker, final Action onSuccess, final TAction<String> onFail) {
        execute(new Runnable() {
            @Override
            public void run() {
                RemoteResponseString r = performHTTPDelete("dogs/" + dog.getId()
                        + "/dog_walkers/" + walker.getId());
                if (r.isSuccess()) {
                    if(dog.getDogWalkers() != null) {
                        dog.getDogWalkers().remove(walker);
                        // Debug output only: logs the name of each remaining walker under the
                        // "testwalkers" tag.
                        for(User u:dog.getDogWalkers()){
                            RLog.d("testwalkers",u.getName());
                        }
                    }

                    // Unlike the dog's list, the walker's list is not null-checked, so a walker
                    // passed here needs a non-null walkable-dog list.
                    walker.getWalkableDogs().remove(dog);
                    onSuccess.execute();
                } else {
                    onFail.execute(r.getMessage());
                }
            }
        });
    }
}

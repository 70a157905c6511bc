/*
 * Links a user to a dog as a walker by posting the user's id to the dog's dog_walkers path. Only
 * after the server accepts does it append the user to the dog's local walker list and then report
 * success with no value. On failure the server's message goes to onFail, and the local list is
 * left unchanged.
 */
package com.dortarex.fw.serverapi.dog;

import android.content.Context;

import com.dortarex.common.interfaces.Action;
import com.dortarex.common.interfaces.TAction;
import com.dortarex.fw.models.Dog;
import com.dortarex.fw.models.User;
import com.dortarex.fw.serverapi.abs.AbstractServerControllerConnector;
import com.dortarex.fw.serverapi.abs.RemoteResponseString;
import com.dortarex.fw.serverapi.abs.params.ParamBuilder;

public class DogDogWalkersAdd extends AbstractServerControllerConnector {
    public DogDogWalkersAdd(Context appContext) {
        super(appContext);
    }

    public synchronized void add(final Dog dog, final User user, final Action onSuccess, final TAction<String> onFail) {
        execute(new Runnable() {
            @Override
            public void run() {
                RemoteResponseString r = performHTTPPost("dogs/" + dog.getId()
                                + "/dog_walkers",
                        new ParamBuilder()
                                .addLong("user_id", user.getId()));
                if (r.isSuccess()) {
                    dog.getDogWalkers().add(user);

                    onSuccess.execute();
                } else {
                    onFail.execute(r.getMessage());
                }
            }
        });
    }
}

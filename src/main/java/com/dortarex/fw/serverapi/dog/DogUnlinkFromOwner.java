/*
 * Removes the link between a dog and its owner on the server with a DELETE on the dog's path, and
 * on success drops the dog as the current dog if it was the one selected.
 */
package com.dortarex.fw.serverapi.dog;

import android.content.Context;

import com.dortarex.common.interfaces.Action;
import com.dortarex.common.interfaces.TAction;
import com.dortarex.fw.managers.UserManager;
import com.dortarex.fw.models.Dog;
import com.dortarex.fw.serverapi.abs.AbstractServerControllerConnector;
import com.dortarex.fw.serverapi.abs.RemoteResponseString;

public class DogUnlinkFromOwner extends AbstractServerControllerConnector {

    public DogUnlinkFromOwner(Context context) {
        super(context);
    }

    public synchronized void delete(final Dog dog, final Action onSuccess, final TAction<String> onFail) {
        execute(new Runnable() {
            @Override
            public void run() {
                RemoteResponseString response = performHTTPDelete("dogs/" + dog.getId());

                if (response.isSuccess()) {
                    // Only the current-dog selection is touched; other dogs, and the current dog
                    // when it is a different one, stay as they were.
                    if (UserManager.getInstance().isItCurrentDog(dog.getId())) {
                        UserManager.getInstance().setCurrentDog(null);
                    }
                    onSuccess.execute();
                } else {
                    onFail.execute(response.getMessage());
                }
            }
        });
    }
}

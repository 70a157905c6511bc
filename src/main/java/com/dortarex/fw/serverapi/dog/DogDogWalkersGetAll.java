/*
 * Fetches the walkers of the dog currently held by UserManager and stores them on that dog. The
 * current dog is read before the request to build the path, and read again after the response. If
 * the dog was cleared while the request ran, the call ends in onFail with an empty message and the
 * walkers are not stored.
 */
package com.dortarex.fw.serverapi.dog;

import android.content.Context;

import com.dortarex.common.interfaces.TAction;
import com.dortarex.fw.managers.UserManager;
import com.dortarex.fw.models.User;
import com.dortarex.fw.parsers.UserParser;
import com.dortarex.fw.serverapi.abs.AbstractServerControllerConnector;
import com.dortarex.fw.serverapi.abs.RemoteResponseString;

import java.util.ArrayList;
import java.util.List;

public class DogDogWalkersGetAll extends AbstractServerControllerConnector {
    public DogDogWalkersGetAll(Context appContext) {
        super(appContext);
    }

    public synchronized void get(final TAction<List<User>> onSuccess, final TAction<String> onFail) {
        execute(new Runnable() {
            @Override
            public void run() {
                // Having no current dog is not treated as an error: success is reported with an
                // empty list, and no request is made.
                if (UserManager.getInstance().getCurrentDog() == null) {
                    onSuccess.execute(new ArrayList<User>());
                } else {
                    RemoteResponseString r = performHTTPGet("dogs/" + UserManager.getInstance().getCurrentDog().getId()
                            + "/dog_walkers");
                    if (r.isSuccess()) {
                        List<User> walkers = new UserParser().parseToList(r.getMessage());
                        if (UserManager.getInstance() != null
                                && UserManager.getInstance().getCurrentDog() != null) {
                            UserManager.getInstance().getCurrentDog().setDogWalkers(walkers);

                            onSuccess.execute(walkers);
                        } else {
                            onFail.execute("");
                        }
                    } else {
                        onFail.execute(r.getMessage());
                    }
                }
            }
        });
    }
}

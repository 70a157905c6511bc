/*
 * Fetches the dogs a given user may walk, stores them on that User object and passes the same list
 * to onSuccess. A null user is reported through onFail as "user is null", and no request is sent.
 */
package com.dortarex.fw.serverapi.user;

import android.content.Context;

import com.dortarex.common.interfaces.TAction;
import com.dortarex.fw.models.Dog;
import com.dortarex.fw.models.User;
import com.dortarex.fw.parsers.DogParser;
import com.dortarex.fw.serverapi.abs.AbstractServerControllerConnector;
import com.dortarex.fw.serverapi.abs.RemoteResponseString;

import java.util.List;

public class UserGetWalkableDogs extends AbstractServerControllerConnector {
    public UserGetWalkableDogs(Context ctx){
        super(ctx);
    }

    public synchronized void get(final User user , final TAction<List<Dog>> onSuccess, final TAction<String> onFail){
        execute(new Runnable() {
            @Override
            public void run() {
                if(user == null){
                    onFail.execute("user is null");
                }else {
                    RemoteResponseString response =
                            performHTTPGet("/users/" + user.getId() + "/walkable_dogs");

                    if(response.isSuccess()){
                        List<Dog> walkbleDogs =  new DogParser().parseToList(response.getMessage());
                        // The list is set on the user before onSuccess runs, so the caller's User
                        // already holds it in the callback. onSuccess receives that same list
                        // instance.
                        user.setWalkableDogs(walkbleDogs);
                        onSuccess.execute(walkbleDogs);
                    }else{
                        onFail.execute(response.getMessage());
                    }
                }
            }
        });
    }
}

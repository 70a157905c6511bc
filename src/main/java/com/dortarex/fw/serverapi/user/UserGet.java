/*
 * Loads one user's profile by id, or the signed-in user's own profile, and parses it together with
 * the dogs listed under "owned_dogs". Both get and getMe send a GET inside a Runnable passed to
 * execute, and both use parseUser. Only getMe writes to UserManager: it stores the returned user
 * as current and, when that user has dogs, makes the first one the current dog before onSuccess
 * runs.
 */
package com.dortarex.fw.serverapi.user;

import android.content.Context;

import com.dortarex.common.interfaces.TAction;
import com.dortarex.fw.managers.UserManager;
import com.dortarex.fw.models.Dog;
import com.dortarex.fw.models.User;
import com.dortarex.fw.parsers.DogParser;
import com.dortarex.fw.parsers.UserParser;
import com.dortarex.fw.serverapi.abs.AbstractServerControllerConnector;
import com.dortarex.fw.serverapi.abs.RemoteResponseString;

import org.json.JSONObject;

public class UserGet  extends AbstractServerControllerConnector {
    public UserGet(Context ctx){
        super(ctx);
    }


    public synchronized void get(final Integer id, final TAction<User> onSuccess, final TAction<String> onFail){
        execute(new Runnable() {
            @Override
            public void run() {
                // For id 5 the path is "/users/5".
                RemoteResponseString response =
                        performHTTPGet("/users/" + String.valueOf(id));

                if(response.isSuccess()){
                    User user = parseUser(response);
                    onSuccess.execute(user);
                }else{
                    onFail.execute(response.getMessage());
                }
            }
        });
    }

    public synchronized void getMe(final TAction<User> onSuccess, final TAction<String> onFail){
        execute(new Runnable() {
            @Override
            public void run() {
                // Uses the "me" path, so getMe needs no id.
                RemoteResponseString response =
                        performHTTPGet("/users/me");

                if(response.isSuccess()){
                    User user = parseUser(response);
                    // The current user is replaced even when parsing returned null. This happens
                    // before onSuccess, so callbacks that read UserManager see the new user.
                    UserManager.getInstance().setCurrentUser(user);
                    // With a missing or empty dog list the current dog is left as it was.
                    if(user!=null&&user.getDogs()!=null&&user.getDogs().size()>0){
                        UserManager.getInstance().setCurrentDog((Dog) user.getDogs().get(0));
                    }
                    onSuccess.execute(user);
                }else{
                    onFail.execute(response.getMessage());
                }
            }
        });
    }

    /**
     * Reads the body twice: once through UserParser as a user, and once as a JSONObject to get the
     * "owned_dogs" array.
     */
    private synchronized User parseUser(RemoteResponseString response) {
        User user = new UserParser().parseToSingle(response.getMessage());
        // Any exception here, such as a body without "owned_dogs" or a null user, is swallowed,
        // and the result is returned as UserParser produced it, without the dog list.
        try {
            user.setDogs(new DogParser().parseToList(new JSONObject(response.getMessage()).getJSONArray("owned_dogs")));
        } catch (Exception e){
        }
        return user;
    }


}

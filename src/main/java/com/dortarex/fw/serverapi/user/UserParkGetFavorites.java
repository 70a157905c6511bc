/*
 * Fetches a user's favorite parks, stores the list on the given User and passes the same list to
 * onSuccess. A null user ends in onFail with a fixed message, and no request is sent.
 */
package com.dortarex.fw.serverapi.user;

import android.content.Context;

import com.dortarex.common.interfaces.TAction;
import com.dortarex.fw.models.Park;
import com.dortarex.fw.models.User;
import com.dortarex.fw.parsers.ParkParser;
import com.dortarex.fw.serverapi.abs.AbstractServerControllerConnector;
import com.dortarex.fw.serverapi.abs.RemoteResponseString;

import java.util.List;

public class UserParkGetFavorites extends AbstractServerControllerConnector {
    public UserParkGetFavorites(Context ctx){
        super(ctx);
    }

    public synchronized void getAll(final User user,
                                    final TAction<List<Park>> onSuccess,
                                    final TAction<String> onFail){
        execute(new Runnable() {
            @Override
            public void run() {

                if(user == null){
                    onFail.execute("User Was null...");
                }else {
                    // For user 4 the GET goes to "/users/4/favorite_parks", the path
                    // UserParkFavoriteNotFavorite posts to.
                    RemoteResponseString response = performHTTPGet("/users/" + user.getId() + "/favorite_parks");
                    if (response.isSuccess()) {
                        List<Park> parksForUser = new ParkParser().parseToList(response.getMessage());
                        // The user's list is replaced before onSuccess runs. On failure the list
                        // is left as it was.
                        user.setFavoriteParks(parksForUser);
                        onSuccess.execute(parksForUser);
                    } else {
                        onFail.execute(response.getMessage());
                    }
                }
            }
        });
    }
}

/*
 * Posts a park id to a user's favorite-parks path and reports only success or failure. The request
 * carries only the park id, with nothing in it saying whether to add or remove the park.
 */
package com.dortarex.fw.serverapi.user;

import android.content.Context;

import com.dortarex.common.interfaces.Action;
import com.dortarex.common.interfaces.TAction;
import com.dortarex.fw.models.Park;
import com.dortarex.fw.models.User;
import com.dortarex.fw.serverapi.abs.AbstractServerControllerConnector;
import com.dortarex.fw.serverapi.abs.RemoteResponseString;
import com.dortarex.fw.serverapi.abs.params.ParamBuilder;

public class UserParkFavoriteNotFavorite extends AbstractServerControllerConnector {
    public UserParkFavoriteNotFavorite(Context ctx){
        super(ctx);
    }

    public synchronized void setFavoriteNotFavorite(final User user,final Park park,final Action onSuccess,final TAction<String> onFail){
        // For user 4 and park 88 the POST goes to "/users/4/favorite_parks", with "park_id" set to
        // 88 as a long.
        execute(new Runnable() {
            @Override
            public void run() {
                // /users/{user_id}/favorite_parks
                RemoteResponseString response =
                        performHTTPPost("/users/" + user.getId()+"/favorite_parks", new ParamBuilder().addLong("park_id", park.getId()));

                // A successful response calls onSuccess with no data, and no local User or Park
                // state changes. A caller that needs the current list must fetch it again, for
                // example with UserParkGetFavorites.
                if(response.isSuccess()) {
                    onSuccess.execute();
                } else {
                    onFail.execute(response.getMessage());
                }
            }
        });
    }
}

/*
 * Fetches one user's notifications and parses them into a list for onSuccess. Both callbacks may
 * be null, because each is checked before use. No user or id check comes before the GET.
 */
package com.dortarex.fw.serverapi.user;

import android.content.Context;

import com.dortarex.common.interfaces.TAction;
import com.dortarex.fw.models.Notification;
import com.dortarex.fw.parsers.NotificationParser;
import com.dortarex.fw.serverapi.abs.AbstractServerControllerConnector;
import com.dortarex.fw.serverapi.abs.RemoteResponseString;

import java.util.List;

public class UserNotificationsGetAll  extends AbstractServerControllerConnector {
    public UserNotificationsGetAll(Context ctx){
        super(ctx);
    }


    public synchronized void getAll(final Long userId,
                                    final TAction<List<Notification>> onSuccess,
                                    final TAction<String> onFail){
        // For user 9 the GET goes to "/users/9/notifications". UserNotificationsMarkAllSeen sends
        // a POST to the same path.
        execute(new Runnable() {
            @Override
            public void run() {



                // /users/{user_id}/notifications
                RemoteResponseString response =
                        performHTTPGet("/users/" + String.valueOf(userId)+"/notifications");

                // Without onSuccess the body is still parsed and the result is discarded. Without
                // onFail a failed response is dropped silently.
                if(response.isSuccess()){
                    if(onSuccess != null) {
                        onSuccess.execute(new NotificationParser().parseToList(response.getMessage()));
                    } else   {
                        new NotificationParser().parseToList(response.getMessage());
                    }
                }else{
                    if( onFail != null){
                        onFail.execute(response.getMessage());
                    }
                }
            }
        });
    }
}

/*
 * Marks one notification as read on the server. On success it sets the read flag on the caller's
 * Notification object and returns that same object to onSuccess, so the object is changed in
 * place.
 */
package com.dortarex.fw.serverapi.user;

import android.content.Context;

import com.dortarex.common.interfaces.TAction;
import com.dortarex.fw.models.Notification;
import com.dortarex.fw.models.User;
import com.dortarex.fw.serverapi.abs.AbstractServerControllerConnector;
import com.dortarex.fw.serverapi.abs.RemoteResponseString;

public class UserNotificationsMarkSpecificAsRead extends AbstractServerControllerConnector {
    public UserNotificationsMarkSpecificAsRead(Context ctx){
        super(ctx);
    }

    public synchronized void markAsRead(final User user,
                                        final Notification notification,
                                        final TAction<Notification> onSuccess,
                                        final TAction<String> onFail){
        // For user 4 and notification 17 the POST goes to "/users/4/notifications/17" with no
        // parameters.
        execute(new Runnable() {
            @Override
            public void run() {

                // /users/{user_id}/notifications/{notification_id}
                RemoteResponseString response =
                        performHTTPPost("/users/" + user.getId()+"/notifications/"+notification.getId());

                if(response.isSuccess()){
                    // The flag is set only after a successful response, so a failed request leaves
                    // the object as it was.
                    notification.setRead(true);
                    onSuccess.execute(notification);
                }else{
                    onFail.execute(response.getMessage());
                }
            }
        });
    }
}

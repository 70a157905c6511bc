/*
 * Marks all of a user's notifications as seen by sending a POST with no parameters to the
 * notifications path. On success the notification count in UserManager is set to zero before
 * onSuccess runs, so callbacks see the cleared count.
 */
package com.dortarex.fw.serverapi.user;

import android.content.Context;

import com.dortarex.common.interfaces.Action;
import com.dortarex.common.interfaces.TAction;
import com.dortarex.fw.managers.UserManager;
import com.dortarex.fw.serverapi.abs.AbstractServerControllerConnector;
import com.dortarex.fw.serverapi.abs.RemoteResponseString;

public class UserNotificationsMarkAllSeen  extends AbstractServerControllerConnector {
    public UserNotificationsMarkAllSeen(Context ctx){
        super(ctx);
    }

    public synchronized void markSeen(final Long userId,
                                      final Action onSuccess,
                                      final TAction<String> onFail) {
        // For user 9 the POST goes to "/users/9/notifications", the same path
        // UserNotificationsGetAll reads with a GET.
        execute(new Runnable() {
            @Override
            public void run() {
                // /users/{user_id}/notifications
                RemoteResponseString response =
                        performHTTPPost("/users/" + String.valueOf(userId) + "/notifications");

                if (response.isSuccess()) {
                    UserManager.getInstance().setNotificationsCount(0);
                    onSuccess.execute();
                } else {
                    // On failure the manager's notification count is left unchanged.
                    onFail.execute(response.getMessage());
                }
            }
        });
    }
}

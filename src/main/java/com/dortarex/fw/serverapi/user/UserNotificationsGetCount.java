package com.dortarex.fw.serverapi.user;

import android.content.Context;

import com.dortarex.common.interfaces.TAction;
import com.dortarex.fw.managers.UserManager;
import com.dortarex.fw.serverapi.abs.AbstractServerControllerConnector;
import com.dortarex.fw.serverapi.abs.RemoteResponseString;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a user's notification count and mirrors it into UserManager.
 */
public class UserNotificationsGetCount extends AbstractServerControllerConnector {
    public UserNotificationsGetCount(Context ctx){
        super(ctx);
    }

    public synchronized void getCount(final Long userId,
                               final TAction<Integer> onSuccess,
                               final TAction<String> onFail){
        execute(new Runnable() {
            @Override
            public void run() {

                // /users/{user_id}/notifications/count
                RemoteResponseString response =
                        performHTTPGet("/users/" + String.valueOf(userId)+"/notifications/count");

                // The manager count is updated before onSuccess, so callbacks that re-read it see
                // the new value. A body without an integer "count" goes to onFail with the
                // parser message and leaves the manager count unchanged.
                if(response.isSuccess()){
                    try {
                        Integer cnt = new JSONObject(response.getMessage()).getInt("count");
                        UserManager.getInstance().setNotificationsCount(cnt);
                        onSuccess.execute(cnt);
                    } catch (JSONException e) {
                        onFail.execute(e.getMessage());
                    }
                }else{
                    onFail.execute(response.getMessage());
                }
            }
        });
    }
}

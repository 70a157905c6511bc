/*
 * Fetches one HTML content item by id and copies its "id", "title" and "content" fields into a new
 * HtmlNotification. The object is created before parsing, so onSuccess receives it whenever the
 * response succeeds.
 */
package com.dortarex.fw.serverapi.user;

import android.content.Context;

import com.dortarex.common.interfaces.TAction;
import com.dortarex.fw.models.HtmlNotification;
import com.dortarex.fw.serverapi.abs.AbstractServerControllerConnector;
import com.dortarex.fw.serverapi.abs.RemoteResponseString;

import org.json.JSONException;
import org.json.JSONObject;

public class UserNotificationsGetHtml extends AbstractServerControllerConnector {
    public UserNotificationsGetHtml(Context ctx){
        super(ctx);
    }

    public synchronized void get(final Long htmlId,
                          final TAction<HtmlNotification> onSuccess,
                          final TAction<String> onFail){
        // For id 21 the GET goes to "/html_content/21/", with a trailing slash.
        execute(new Runnable() {
            @Override
            public void run() {

                // /html_content/{html_content_id}/
                RemoteResponseString response =
                        performHTTPGet("/html_content/" + String.valueOf(htmlId)+"/");

                if(response.isSuccess()){
                    HtmlNotification notification = new HtmlNotification();
                    // The fields are read in order, and the first missing field stops the copy.
                    // Its exception is only printed, so onSuccess still gets the object with the
                    // fields set up to that point. A body that is not JSON leaves all three unset.
                    try {
                        JSONObject jo = new JSONObject(response.getMessage());
                        // The id is stored as text, read with getString.
                        notification.setHtmlId(jo.getString("id"));
                        notification.setTitle(jo.getString("title"));
                        notification.setContent(jo.getString("content"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    onSuccess.execute(notification);
                } else {
                    onFail.execute(response.getMessage());
                }
            }
        });
    }
}

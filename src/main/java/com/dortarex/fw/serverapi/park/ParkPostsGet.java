/*
 * Fetches a park's posts from the server and also stores them on the given Park object. getFirst
 * is getNext with no timestamp. getNext adds a "timestamp" parameter only for a non-null date and
 * runs the request inside a Runnable given to execute. On success it parses the list, appends it
 * to the park, and then calls onSuccess.
 */
package com.dortarex.fw.serverapi.park;

import android.content.Context;

import com.dortarex.common.interfaces.TAction;
import com.dortarex.common.utils.RLog;
import com.dortarex.fw.models.Park;
import com.dortarex.fw.models.ParkPost;
import com.dortarex.fw.parsers.ParkPostParser;
import com.dortarex.fw.serverapi.abs.AbstractServerControllerConnector;
import com.dortarex.fw.serverapi.abs.RemoteResponseString;
import com.dortarex.fw.serverapi.abs.params.ParamBuilder;

import java.util.Date;
import java.util.List;

public class ParkPostsGet extends AbstractServerControllerConnector {

    public ParkPostsGet(Context context) {
        super(context);
    }

    public synchronized void getFirst(final Park park, final TAction<List<ParkPost>> onSuccess, final TAction<String> onFail) {
        getNext(park, null, onSuccess, onFail);
    }

    public synchronized void getNext(final Park park, final Date timestamp, final TAction<List<ParkPost>> onSuccess, final TAction<String> onFail) {
        execute(new Runnable() {
            @Override
            public void run() {
                ParamBuilder param = new ParamBuilder();
                // A null date, as getFirst passes, sends the request with an empty ParamBuilder.
                if (timestamp != null) {
                    RLog.d("next", "ok");
                    param.addDate("timestamp", timestamp);
                }

                RemoteResponseString remoteResponseString = performHTTPGet("parks/" + park.getId() + "/posts", param);

                if (remoteResponseString.isSuccess()) {
                    List<ParkPost> result = new ParkPostParser().parseToList(remoteResponseString.getMessage());

                    // Added before the callback runs, so the handler sees the park already holding
                    // these posts.
                    park.addPosts(result);

                    onSuccess.execute(result);
                } else {
                    onFail.execute(remoteResponseString.getMessage());
                }
            }
        });
    }
}

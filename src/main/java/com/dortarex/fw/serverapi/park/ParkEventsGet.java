/*
 * Fetches a park's event list, or one event by id, from the server and delivers the parsed result
 * or the failure message through callbacks. getFirst is getNext with no timestamp, so both share
 * one request path; getSingle issues its own request. Each method only builds a Runnable for the
 * inherited execute, so results come back through the callbacks rather than as return values.
 */
package com.dortarex.fw.serverapi.park;

import android.content.Context;

import com.dortarex.common.interfaces.TAction;
import com.dortarex.common.utils.RLog;
import com.dortarex.fw.models.Park;
import com.dortarex.fw.models.ParkEvent;
import com.dortarex.fw.parsers.ParkEventParser;
import com.dortarex.fw.serverapi.abs.AbstractServerControllerConnector;
import com.dortarex.fw.serverapi.abs.RemoteResponseString;
import com.dortarex.fw.serverapi.abs.params.ParamBuilder;

import java.util.Date;
import java.util.List;

public class ParkEventsGet extends AbstractServerControllerConnector {

    public ParkEventsGet(Context context) {
        super(context);
    }

    /**
     * Passing null means the query built below carries no timestamp parameter.
     */
    public synchronized void getFirst(final Park park, final TAction<List<ParkEvent>> onSuccess, final TAction<String> onFail) {
        getNext(park, null, onSuccess, onFail);
    }

    public synchronized void getNext(final Park park, final Date timestamp, final TAction<List<ParkEvent>> onSuccess, final TAction<String> onFail) {
        execute(new Runnable() {
            @Override
            public void run() {
                ParamBuilder param = new ParamBuilder();
                // Only a non-null date adds the "timestamp" query parameter; with null, a request
                // for park 7 goes to "parks/7/events" with an empty ParamBuilder.
                if (timestamp != null) {
                    RLog.d("next", "ok");
                    param.addDate("timestamp", timestamp);
                }

                RemoteResponseString remoteResponseString = performHTTPGet("parks/" + park.getId() + "/events", param);

                if (remoteResponseString.isSuccess()) {
                    List<ParkEvent> result = new ParkEventParser().parseToList(remoteResponseString.getMessage());

                    onSuccess.execute(result);
                } else {
                    onFail.execute(remoteResponseString.getMessage());
                }
            }
        });
    }

    public synchronized void getSingle(final String eventId, final TAction<ParkEvent> onSuccess, final TAction<String> onFail) {
        execute(new Runnable() {
            @Override
            public void run() {
                ParamBuilder param = new ParamBuilder();

                // The path uses the "posts/" prefix with the raw eventId and no park id, so
                // eventId "42" requests "posts/42".
                RemoteResponseString remoteResponseString = performHTTPGet("posts/" + eventId, param);

                if (remoteResponseString.isSuccess()) {
                    ParkEvent result = new ParkEventParser().parseToSingle(remoteResponseString.getMessage());

                    onSuccess.execute(result);
                } else {
                    onFail.execute(remoteResponseString.getMessage());
                }
            }
        });
    }
}

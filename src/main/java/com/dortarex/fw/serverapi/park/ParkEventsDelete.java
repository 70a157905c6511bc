/*
 * Deletes one event of a park on the server and reports the outcome through callbacks. delete
 * wraps the request in a Runnable handed to the inherited execute; inside it, a successful
 * response body is parsed into a ParkEvent for onSuccess, and any other response passes its
 * message text to onFail.
 */
package com.dortarex.fw.serverapi.park;

import android.content.Context;

import com.dortarex.common.interfaces.TAction;
import com.dortarex.fw.models.Park;
import com.dortarex.fw.models.ParkEvent;
import com.dortarex.fw.parsers.ParkEventParser;
import com.dortarex.fw.serverapi.abs.AbstractServerControllerConnector;
import com.dortarex.fw.serverapi.abs.RemoteResponseString;

public class ParkEventsDelete extends AbstractServerControllerConnector {

    public ParkEventsDelete(Context context) {
        super(context);
    }

    public synchronized void delete(final Park park, final ParkEvent parkEvent, final TAction<ParkEvent> onSuccess, final TAction<String> onFail) {
        execute(new Runnable() {
            @Override
            public void run() {
                // The path joins both ids, so park 7 and event 12 give "parks/7/events/12".
                RemoteResponseString remoteResponseString = performHTTPDelete("parks/" + park.getId()+"/events/"+parkEvent.getId());

                if(remoteResponseString.isSuccess()) {
                    ParkEvent result = new ParkEventParser().parseToSingle(remoteResponseString.getMessage());
                    onSuccess.execute(result);
                } else {
                    onFail.execute(remoteResponseString.getMessage());
                }
            }
        });
    }
}

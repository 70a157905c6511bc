/*
 * Fetches the attendees of one park from its attending path and parses them with
 * ParkAttendeeParser. The list is stored on the Park and also handed to onSuccess; a failed
 * request passes the reply message to onFail.
 */
package com.dortarex.fw.serverapi.park;

import android.content.Context;

import com.dortarex.common.interfaces.TAction;
import com.dortarex.fw.models.Park;
import com.dortarex.fw.models.ParkAttendee;
import com.dortarex.fw.parsers.ParkAttendeeParser;
import com.dortarex.fw.serverapi.abs.AbstractServerControllerConnector;
import com.dortarex.fw.serverapi.abs.RemoteResponseString;

import java.util.List;

public class ParkAttendingGetAll extends AbstractServerControllerConnector {
    public ParkAttendingGetAll(Context ctx) {
        super(ctx);
    }

    public synchronized void getAll(final Park park, final TAction<List<ParkAttendee>> onSuccess, final TAction<String> onFail) {
        execute(new Runnable() {
            @Override
            public void run() {
                RemoteResponseString rrs = performHTTPGet("parks/"+park.getId()+"/attending");
                if(rrs.isSuccess()){
                    List<ParkAttendee> result = new ParkAttendeeParser().parseToList(rrs.getMessage());
                    // The park is updated before onSuccess runs, so the callback and any other
                    // holder of this Park see the same list.
                    park.setAttendees(result);
                    onSuccess.execute(result);
                }
                else{
                    onFail.execute(rrs.getMessage());
                }
            }
        });
    }
}

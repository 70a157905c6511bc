/*
 * Sends a join request for one event of a park and returns the invitation record from the server's
 * reply. join posts to the event's join path inside a Runnable given to the inherited execute,
 * then parses a successful body into a ParkEventInvitation for onSuccess or forwards the response
 * message to onFail.
 */
package com.dortarex.fw.serverapi.park;

import android.content.Context;

import com.dortarex.common.interfaces.TAction;
import com.dortarex.fw.models.Park;
import com.dortarex.fw.models.ParkEvent;
import com.dortarex.fw.models.ParkEventInvitation;
import com.dortarex.fw.parsers.ParkEventInvitationParser;
import com.dortarex.fw.serverapi.abs.AbstractServerControllerConnector;
import com.dortarex.fw.serverapi.abs.RemoteResponseString;
import com.dortarex.fw.serverapi.abs.params.ParamBuilder;

public class ParkJoinEventInvitation extends AbstractServerControllerConnector {

    public ParkJoinEventInvitation(Context context) {
        super(context);
    }

    public synchronized void join(final Park park, final ParkEvent event, final TAction<ParkEventInvitation> onSuccess, final TAction<String> onFail) {
        execute(new Runnable() {
            @Override
            public void run() {
                // The POST carries no form fields, only the path; park 3 and event 8 give
                // "parks/3/events/8/join".
                RemoteResponseString remoteResponseString = performHTTPPost("parks/" + park.getId() + "/events/" + event.getId() + "/join",new ParamBuilder());

                if(remoteResponseString.isSuccess()){
                    onSuccess.execute(new ParkEventInvitationParser().parseToSingle(remoteResponseString.getMessage()));
                } else {
                    onFail.execute(remoteResponseString.getMessage());
                }
            }
        });
    }
}

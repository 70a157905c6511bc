/*
 * Posts a rating for a park and returns the park as the server reports it. update sends the rating
 * as an integer field inside a Runnable given to execute. On success it records the rating on the
 * caller's Park and hands onSuccess a Park parsed from the reply; otherwise the response message
 * goes to onFail.
 */
package com.dortarex.fw.serverapi.park;

import android.content.Context;

import com.dortarex.common.interfaces.TAction;
import com.dortarex.fw.models.Park;
import com.dortarex.fw.parsers.ParkParser;
import com.dortarex.fw.serverapi.abs.AbstractServerControllerConnector;
import com.dortarex.fw.serverapi.abs.RemoteResponseString;
import com.dortarex.fw.serverapi.abs.params.ParamBuilder;

public class ParkRatingUpdate extends AbstractServerControllerConnector {

    public ParkRatingUpdate(Context context) {
        super(context);
    }

    public synchronized void update(final Park park, final Integer rating, final TAction<Park> onSuccess, final TAction<String> onFail) {
        execute(new Runnable() {
            @Override
            public void run() {
                RemoteResponseString remoteResponseString = performHTTPPost("parks/" + park.getId() + "/rating", new ParamBuilder().addInt("rating", rating));

                if(remoteResponseString.isSuccess()){
                    // Set only after a successful reply, so a failed request leaves the local
                    // rating unchanged.
                    park.setMyRating(rating);
                    onSuccess.execute(new ParkParser().parseToSingle(remoteResponseString.getMessage()));
                } else {
                    onFail.execute(remoteResponseString.getMessage());
                }
            }
        });
    }
}

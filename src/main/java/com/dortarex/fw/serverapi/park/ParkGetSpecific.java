/*
 * Loads one park by its numeric id. get builds the path from the id, runs the request inside a
 * Runnable passed to the inherited execute, and hands either the parsed Park to onSuccess or the
 * response message to onFail.
 */
package com.dortarex.fw.serverapi.park;

import android.content.Context;

import com.dortarex.common.interfaces.TAction;
import com.dortarex.fw.models.Park;
import com.dortarex.fw.parsers.ParkParser;
import com.dortarex.fw.serverapi.abs.AbstractServerControllerConnector;
import com.dortarex.fw.serverapi.abs.RemoteResponseString;

public class ParkGetSpecific extends AbstractServerControllerConnector {

    public ParkGetSpecific(Context context) {
        super(context);
    }

    public synchronized void get(final Long id, final TAction<Park> onSuccess, final TAction<String> onFail) {
        execute(new Runnable() {
            @Override
            public void run() {
                // String.valueOf on the Long gives "parks/15" for id 15; a null id becomes the
                // text "null" in the path.
                RemoteResponseString remoteResponseString = performHTTPGet("parks/"+String.valueOf(id));

                if(remoteResponseString.isSuccess()){
                    onSuccess.execute(new ParkParser().parseToSingle(remoteResponseString.getMessage()));
                } else {
                    onFail.execute(remoteResponseString.getMessage());
                }
            }
        });
    }
}

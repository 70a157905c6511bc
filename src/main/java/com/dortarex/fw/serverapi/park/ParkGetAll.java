/*
 * Loads the full list of parks from the "parks" endpoint. getAll runs the request inside a
 * Runnable given to the inherited execute, parses a successful body into a list of Park objects
 * for onSuccess, and otherwise passes the response message to onFail.
 */
package com.dortarex.fw.serverapi.park;

import android.content.Context;

import com.dortarex.common.interfaces.TAction;
import com.dortarex.fw.models.Park;
import com.dortarex.fw.parsers.ParkParser;
import com.dortarex.fw.serverapi.abs.AbstractServerControllerConnector;
import com.dortarex.fw.serverapi.abs.RemoteResponseString;

import java.util.List;

public class ParkGetAll extends AbstractServerControllerConnector {

    public ParkGetAll(Context context) {
        super(context);
    }

    public synchronized void getAll(final TAction<List<Park>> onSuccess, final TAction<String> onFail) {
        execute(new Runnable() {
            @Override
            public void run() {
                RemoteResponseString remoteResponseString = performHTTPGet("parks");

                // The body is parsed only on success; an error body goes to onFail as raw text.
                if(remoteResponseString.isSuccess()){
                    onSuccess.execute(new ParkParser().parseToList(remoteResponseString.getMessage()));
                } else {
                    onFail.execute(remoteResponseString.getMessage());
                }
            }
        });
    }
}

/*
 * Deletes one park by id with an HTTP DELETE on its parks path. It passes the Park parsed from the
 * reply body to onSuccess, or the reply message to onFail.
 */
package com.dortarex.fw.serverapi.park;

import android.content.Context;

import com.dortarex.common.interfaces.TAction;
import com.dortarex.fw.models.Park;
import com.dortarex.fw.parsers.ParkParser;
import com.dortarex.fw.serverapi.abs.AbstractServerControllerConnector;
import com.dortarex.fw.serverapi.abs.RemoteResponseString;

public class ParkDeleteSpecific extends AbstractServerControllerConnector {
    public ParkDeleteSpecific(Context ctx) {
        super(ctx);
    }

    /**
     * Although the method is named get, it sends a DELETE, not a read.
     */
    public synchronized void get(final Integer id, final TAction<Park> onSuccess, final TAction<String> onFail) {
        execute(new Runnable() {
            @Override
            public void run() {
                RemoteResponseString rrs = performHTTPDelete("parks/" + String.valueOf(id));
                if (rrs.isSuccess()) onSuccess.execute(new ParkParser().parseToSingle(rrs.getMessage()));
                else onFail.execute(rrs.getMessage());
            }
        });
    }
}

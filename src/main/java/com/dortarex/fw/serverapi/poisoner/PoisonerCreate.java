/*
 * Posts a new entry, built from a position and an optional comment, to "/poisoners" through the
 * connector base class. The caller gets back either the parsed Poisoner or the response message
 * through its callbacks. All the work sits inside a Runnable handed to execute, so the callbacks
 * run from that Runnable and not directly from create.
 */
package com.dortarex.fw.serverapi.poisoner;

import android.content.Context;

import com.dortarex.common.interfaces.TAction;
import com.dortarex.fw.models.Poisoner;
import com.dortarex.fw.parsers.PoisonerParser;
import com.dortarex.fw.serverapi.abs.AbstractServerControllerConnector;
import com.dortarex.fw.serverapi.abs.RemoteResponseString;
import com.dortarex.fw.serverapi.abs.params.ParamBuilder;

public class PoisonerCreate extends AbstractServerControllerConnector {

    public PoisonerCreate(Context context) {
        super(context);
    }

    public synchronized void create(final double lat, final double lng, final String comment, final TAction<Poisoner> onSuccess, final TAction<String> onFail) {

        execute(new Runnable() {
            @Override
            public void run() {

                ParamBuilder params = new ParamBuilder().addDouble("lat", lat).addDouble("lng", lng);

                // A null comment leaves the key out of the request entirely instead of sending an
                // empty value.
                if (comment != null)
                    params.addText("comment", comment);

                RemoteResponseString remoteResponseString = performHTTPPost("/poisoners", params);

                if (remoteResponseString.isSuccess()) {
                    // The same message field holds the body to parse on success and the error text
                    // on failure.
                    onSuccess.execute(new PoisonerParser().parseToSingle(remoteResponseString.getMessage()));
                } else {
                    onFail.execute(remoteResponseString.getMessage());
                }
            }
        });
    }
}

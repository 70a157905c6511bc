package com.dortarex.fw.serverapi.breed;

import android.content.Context;

import com.dortarex.common.interfaces.TAction;
import com.dortarex.fw.models.Breed;
import com.dortarex.fw.parsers.BreedParser;
import com.dortarex.fw.serverapi.abs.AbstractServerControllerConnector;
import com.dortarex.fw.serverapi.abs.RemoteResponseString;

import java.util.List;

/**
 * BreedGetAll loads all breeds from the server
 */
public class BreedGetAll extends AbstractServerControllerConnector {

    public BreedGetAll(Context context) {
        super(context);
    }

    // Requests all breeds in the background and reports the parsed list or the error message
    public synchronized void get(final TAction<List<Breed>> onSuccess, final TAction<String> onFail) {

        execute(new Runnable() {
            public void run() {

                RemoteResponseString resp = performHTTPGet("dogs/breeds");

                if (resp.isSuccess()) {
                    // A body that is not a JSON array still counts as success and delivers an
                    // empty list, not a call to onFail.
                    onSuccess.execute(new BreedParser().parseToList(resp.getMessage()));
                } else {
                    // Receives the response message of the failed request.
                    onFail.execute(resp.getMessage());
                }

            }
        });

    }
}

package com.dortarex.fw.serverapi.city;

import android.content.Context;

import com.dortarex.common.interfaces.TAction;
import com.dortarex.fw.models.City;
import com.dortarex.fw.parsers.CityParser;
import com.dortarex.fw.serverapi.abs.AbstractServerControllerConnector;
import com.dortarex.fw.serverapi.abs.RemoteResponseString;

import java.util.List;

/**
 * CityGetAll loads all cities from the server
 */
public class CityGetAll extends AbstractServerControllerConnector {

    public CityGetAll(Context context) {
        super(context);
    }

    // Requests all cities in the background and reports the parsed list or the error message
    public synchronized void get(final TAction<List<City>> onSuccess, final TAction<String> onFail) {

        execute(new Runnable() {
            public void run() {

                RemoteResponseString resp = performHTTPGet("cities");

                if (resp.isSuccess()) {
                    // A body that is not a JSON array still counts as success and delivers an
                    // empty list, not a call to onFail.
                    onSuccess.execute(new CityParser().parseToList(resp.getMessage()));
                } else {
                    // Receives the response message of the failed request.
                    onFail.execute(resp.getMessage());
                }

            }
        });

    }
}

/*
 * Sends a free-text service search to "services/search" and returns the parsed list of Service
 * objects, or the response message on failure. Unlike the dog and user searches, it passes the
 * list on without filtering.
 */
package com.dortarex.fw.serverapi.service;

import android.content.Context;

import com.dortarex.common.interfaces.TAction;
import com.dortarex.fw.models.Service;
import com.dortarex.fw.parsers.ServiceParser;
import com.dortarex.fw.serverapi.abs.AbstractServerControllerConnector;
import com.dortarex.fw.serverapi.abs.RemoteResponseString;
import com.dortarex.fw.serverapi.abs.params.ParamBuilder;

import java.util.List;

public class SearchServices extends AbstractServerControllerConnector {

    public SearchServices(Context context) {
        super(context);
    }

    public synchronized void search(final String text, final TAction<List<Service>> onSuccess, final TAction<String> onFail) {
        execute(new Runnable() {
            @Override
            public void run() {

                // text goes into the query with no null or empty check, unlike the optional fields
                // in the service creation request.
                RemoteResponseString remoteResponseString = performHTTPGet("services/search", new ParamBuilder().addText("text", text));

                if (remoteResponseString.isSuccess()) {
                    onSuccess.execute(new ServiceParser().parseToList(remoteResponseString.getMessage()));
                } else {
                    onFail.execute(remoteResponseString.getMessage());
                }
            }
        });
    }

}

/*
 * Loads one service by id from "services/{id}" and passes the parsed Service to onSuccess, or the
 * response message to onFail.
 */
package com.dortarex.fw.serverapi.service;

import android.content.Context;

import com.dortarex.common.interfaces.TAction;
import com.dortarex.fw.models.Service;
import com.dortarex.fw.parsers.ServiceParser;
import com.dortarex.fw.serverapi.abs.AbstractServerControllerConnector;
import com.dortarex.fw.serverapi.abs.RemoteResponseString;

public class ServiceGet extends AbstractServerControllerConnector {

    public ServiceGet(Context context) {
        super(context);
    }

    public synchronized void get(final Long id, final TAction<Service> onSuccess, final TAction<String> onFail) {
        execute(new Runnable() {
            @Override
            public void run() {
                // Because id is a boxed Long, String.valueOf turns a null id into the text "null",
                // giving the path "services/null" rather than an exception.
                RemoteResponseString remoteResponseString = performHTTPGet("services/" + String.valueOf(id));

                if (remoteResponseString.isSuccess()) {
                    onSuccess.execute(new ServiceParser().parseToSingle(remoteResponseString.getMessage()));
                } else {
                    onFail.execute(remoteResponseString.getMessage());
                }
            }
        });
    }

}

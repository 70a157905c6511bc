/*
 * Posts the user's rating for one service to "services/{id}/rating". Once the server accepts it,
 * the rating is stored on the Service object that was passed in. A Service freshly parsed from the
 * reply then goes to onSuccess.
 */
package com.dortarex.fw.serverapi.service;

import android.content.Context;

import com.dortarex.common.interfaces.TAction;
import com.dortarex.fw.models.Service;
import com.dortarex.fw.parsers.ServiceParser;
import com.dortarex.fw.serverapi.abs.AbstractServerControllerConnector;
import com.dortarex.fw.serverapi.abs.RemoteResponseString;
import com.dortarex.fw.serverapi.abs.params.ParamBuilder;

public class ServiceRatingUpdate extends AbstractServerControllerConnector {

    public ServiceRatingUpdate(Context context) {
        super(context);
    }

    public synchronized void update(final Service service, final Integer rating, final TAction<Service> onSuccess, final TAction<String> onFail) {
        execute(new Runnable() {
            @Override
            public void run() {
                RemoteResponseString remoteResponseString = performHTTPPost("services/" + service.getId() + "/rating", new ParamBuilder().addInt("rating", rating));

                if (remoteResponseString.isSuccess()) {
                    // The caller's own instance is updated before onSuccess runs, so it holds the
                    // new rating even if the parsed Service is ignored. On failure it is left
                    // unchanged.
                    service.setMyRating(rating);
                    onSuccess.execute(new ServiceParser().parseToSingle(remoteResponseString.getMessage()));
                } else {
                    onFail.execute(remoteResponseString.getMessage());
                }
            }
        });
    }

}

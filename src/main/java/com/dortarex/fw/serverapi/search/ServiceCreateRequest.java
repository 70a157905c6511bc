/*
 * Submits a new service proposal to "approvals/services". Each text field is sent only when it is
 * non-null and non-empty, and the last coordinates held by LocManager are always attached. A
 * successful reply is parsed as a Service for onSuccess; on failure the message goes to onFail.
 */
package com.dortarex.fw.serverapi.search;

import android.content.Context;

import com.dortarex.common.interfaces.TAction;
import com.dortarex.fw.managers.LocManager;
import com.dortarex.fw.models.Service;
import com.dortarex.fw.parsers.ServiceParser;
import com.dortarex.fw.serverapi.abs.AbstractServerControllerConnector;
import com.dortarex.fw.serverapi.abs.RemoteResponseString;
import com.dortarex.fw.serverapi.abs.params.ParamBuilder;

public class ServiceCreateRequest extends AbstractServerControllerConnector {

    public ServiceCreateRequest(Context context) {
        super(context);
    }

    /**
     * All six text arguments are optional; with every one null or empty, the request still goes
     * out carrying only lat and lng. categories is one string, so the caller must encode any list
     * into it.
     */
    public synchronized void create(final String name, final String address,
                                    final String url, final String phone,
                                    final String openTimes, final String categories,
                                    final TAction<Service> onSuccess, final TAction<String> onFail) {

        execute(new Runnable() {
            @Override
            public void run() {

                ParamBuilder pm = new ParamBuilder();

                // An empty string is treated like null and its key is omitted, so the server never
                // receives a blank field from this method.
                if (name != null && !name.isEmpty()) {
                    pm.addText("name", name);
                }

                if (address != null && !address.isEmpty()) {
                    pm.addText("address", address);
                }


                if (url != null && !url.isEmpty()) {
                    pm.addText("url", url);
                }


                if (phone != null && !phone.isEmpty()) {
                    pm.addText("phone", phone);
                }


                if (openTimes != null && !openTimes.isEmpty()) {
                    pm.addText("open_times", openTimes);
                }


                if (categories != null && !categories.isEmpty()) {
                    pm.addText("categories", categories);
                }

                // The position is read when the Runnable runs, not when create is called, so it
                // reflects LocManager's values at send time.
                pm.addDouble("lat", LocManager.getInstance().getLastLat());
                pm.addDouble("lng", LocManager.getInstance().getLastLon());

                RemoteResponseString remoteResponseString = performHTTPPost("approvals/services", pm);

                if (remoteResponseString.isSuccess()) {
                    onSuccess.execute(new ServiceParser().parseToSingle(remoteResponseString.getMessage()));
                } else {
                    onFail.execute(remoteResponseString.getMessage());
                }
            }
        });
    }
}

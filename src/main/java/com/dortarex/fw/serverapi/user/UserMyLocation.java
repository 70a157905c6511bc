/*
 * Sends the last known latitude and longitude from LocManager to the server as the signed-in
 * user's location. No callback is taken and the response is ignored.
 */
package com.dortarex.fw.serverapi.user;

import android.content.Context;

import com.dortarex.fw.managers.LocManager;
import com.dortarex.fw.serverapi.abs.AbstractServerControllerConnector;
import com.dortarex.fw.serverapi.abs.params.ParamBuilder;

public class UserMyLocation extends AbstractServerControllerConnector {
    public UserMyLocation(Context ctx){
        super(ctx);
    }

    public synchronized void updateLocation(){
        execute(new Runnable() {
            @Override
            public void run() {
                // The coordinates are read when the Runnable runs, not when updateLocation is
                // called, and are sent as "lat" and "lng".
                ParamBuilder pb = new ParamBuilder().addDouble("lat", LocManager.getInstance().getLastLat()).addDouble("lng", LocManager.getInstance().getLastLon());
                performHTTPPost("/users/me/location",  pb);

            }
        });
    }
}

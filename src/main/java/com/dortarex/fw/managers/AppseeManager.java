/*
 * Wraps Appsee session recording: it starts with a test or production key chosen by environment,
 * tags the current user and screens, and reports the last known location, looking up an address
 * for it once. gotLocation and address are static and shared by every caller.
 */
package com.dortarex.fw.managers;

import com.appsee.Appsee;
import com.dortarex.WoofApplication;
import com.dortarex.common.interfaces.TAction;
import com.dortarex.fw.models.User;
import com.dortarex.fw.serverapi.outer_apis.GoogleMapsApiGetPlace;

public class AppseeManager {

    public static void init() {
        if (!new EnvHolder().isTest()) {
            Appsee.start("YOUR_APPSEE_API_KEY");
        } else {
            Appsee.start("YOUR_APPSEE_TEST_API_KEY");
        }
    }

    /**
     * Does nothing while no user is set; the id is sent as a string.
     */
    public static void setUserId() {
        User user = UserManager.getInstance().getCurrentUser();
        if (user != null) {
            Appsee.setUserId("" + user.getId());
        }
    }

    public static void setScreen(String screen) {
        Appsee.startScreen(screen);
    }

    public static boolean gotLocation = false;
    public static String address = "";

    public static void setLocation() {
        // The last accuracy value fills both accuracy arguments.
        Appsee.setLocation(LocManager.getInstance().getLastLat(),
                LocManager.getInstance().getLastLon(),
                LocManager.getInstance().getLastAccuracy(),
                LocManager.getInstance().getLastAccuracy());

        // gotLocation is set before the lookup so repeated calls start no second request; the
        // error callback clears it so the next call retries, while success leaves it set for the
        // rest of the process.
        if (!gotLocation) {
            gotLocation = true;
            new GoogleMapsApiGetPlace(WoofApplication.getContext()).getByLatLng(new TAction<String>() {
                @Override
                public void execute(String s) {
                    address = s;
                    Appsee.setLocationDescription(address);
                }
            }, new TAction<String>() {
                @Override
                public void execute(String s) {
                    gotLocation = false;
                }
            });
        }

    }
}

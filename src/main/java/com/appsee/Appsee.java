/*
 * Static entry points that each forward to a singleton: SessionController for start, EventLog for
 * screens, and Session2 for the user and location. Only start catches exceptions and sends them to
 * Logger; the other calls let them reach the app.
 */
package com.appsee;

import java.util.Collections;

// The SDK's public entry: starts its session controller and hands the session the user, location and screens.
public final class Appsee {
    // emptied, like the SDK's other hidden texts
    static final String DIR_SUFFIX = "";
    static final String sdkVersion = "";
    static final String serverUrl = "";

    /**
     * The private constructor leaves the class usable only through its static methods.
     */
    private Appsee() {
    }

    public static void start(String apiKey) {
        try {
            SessionController.getInstance().startSession(apiKey);
        } catch (Exception e) {
            Logger.logError(e, null);
        }
    }

    public static void startScreen(String screenName) {
        EventLog.getInstance().logEvent(screenName, EventType.SCREEN, true);
    }

    public static void setUserId(String userId) {
        Session2.getInstance().setUserId(userId);
    }

    public static void setLocation(double latitude, double longitude, float horizontalAccuracy, float verticalAccuracy) {
        // All four values go into one GeoPoint handed to the session.
        Session2.getInstance().setLocation(new GeoPoint(latitude, longitude, horizontalAccuracy, verticalAccuracy));
    }

    public static void setLocationDescription(String description) {
        // The description is logged as a custom event named location with a single description
        // property, apart from the GeoPoint set by setLocation.
        Session2.getInstance().logEvent("location", Collections.<String, Object>singletonMap("description", description));
    }
}

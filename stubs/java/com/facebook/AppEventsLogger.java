// Stand-in for the Facebook Android SDK 3.x AppEventsLogger: logs the call.
package com.facebook;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {

    public static void activateApp(Context context, String applicationId) {
        // The SDK reports an app-activation event to Facebook; this stub sends nothing.
        Log.d("AppEventsLogger", "activateApp " + applicationId);
    }
}

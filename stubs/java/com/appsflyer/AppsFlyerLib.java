// Stand-in for the AppsFlyer 1.x SDK's static AppsFlyerLib calls: logs each call.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

public final class AppsFlyerLib {

    private static final String TAG = "AppsFlyerLib";

    public static void setAppsFlyerKey(String key) {
        Log.d(TAG, "setAppsFlyerKey " + key);
    }

    public static void setCurrencyCode(String currencyCode) {
        Log.d(TAG, "setCurrencyCode " + currencyCode);
    }

    public static void setUseHTTPFalback(boolean useHttp) {
        Log.d(TAG, "setUseHTTPFalback " + useHttp);
    }

    public static void sendTracking(Context context) {
        // Nothing is sent, unlike the SDK, which reports the launch to its servers.
        Log.d(TAG, "sendTracking " + context.getPackageName());
    }
}

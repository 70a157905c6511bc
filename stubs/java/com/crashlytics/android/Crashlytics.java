// Stand-in for the Crashlytics 1.x SDK (Crashlytics.start): logs the call.
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

public final class Crashlytics {

    public static void start(Context context) {
        // The SDK installs its crash handler here; this stub installs none.
        Log.d("Crashlytics", "start " + context.getPackageName());
    }
}

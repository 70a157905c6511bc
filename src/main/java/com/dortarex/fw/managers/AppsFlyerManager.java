/*
 * Starts AppsFlyer tracking, with USD as currency and HTTP fallback enabled, only when EnvHolder
 * reports the Russian environment; otherwise it does nothing.
 */
package com.dortarex.fw.managers;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;

public class AppsFlyerManager {
	public static void startSession(Context context) {

		EnvHolder env = new EnvHolder();
        if (env.isRussian()) {
			AppsFlyerLib.setAppsFlyerKey("YOUR_APPSFLYER_DEV_KEY");

			AppsFlyerLib.setCurrencyCode("USD");

			AppsFlyerLib.setUseHTTPFalback(true);
			AppsFlyerLib.sendTracking(context);

		}
	}
}

/*
 * registerInBackground returns at once, and a new thread reads ANDROID_ID and stores it in
 * UserManager. When that setting is null, a random UUID is stored instead.
 */
package com.dortarex.common.gcm;

import android.content.Context;
import android.provider.Settings;

import com.dortarex.fw.managers.UserManager;

import java.util.UUID;

/**
 * Gives the device a push token once and keeps it in UserManager; login and the after-login
 * update send it to the server. No push service is reachable, so the token is this device's id.
 */
public class GCMController {

    public static void registerInBackground(final Context context) {
        // Kept until logout clears it, so a registered device is not registered again.
        if (UserManager.getInstance().getDeviceToken() != null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String token = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                // A UUID is new on every call, so a device without ANDROID_ID gets a different
                // token once logout clears the stored one.
                UserManager.getInstance().setDeviceToken(token != null ? token : UUID.randomUUID().toString());
            }
        }).start();
    }
}

// Stand-in for the old VK Android SDK's VKAccessToken: the token string, kept in SharedPreferences under a key.
package com.vk.sdk;

import android.content.Context;
import android.preference.PreferenceManager;

public class VKAccessToken {

    public String accessToken;

    public VKAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void saveTokenToSharedPreferences(Context context, String tokenKey) {
        // Saves only the string; the SDK also saves expiry and user id.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(tokenKey, accessToken).commit();
    }

    public static VKAccessToken tokenFromSharedPreferences(Context context, String tokenKey) {
        String token = PreferenceManager.getDefaultSharedPreferences(context).getString(tokenKey, null);
        return token == null ? null : new VKAccessToken(token);
    }
}

// Stand-in for the old VK Android SDK's VKSdk (sign-in service): authorize signs in the user a test or a run sets
// with VKApi.setSignedInUser, or is refused (onAccessDenied) when none is set; a given saved token is accepted.
// Listener calls arrive on the main thread after the call returns.
package com.vk.sdk;

import android.os.Handler;
import android.os.Looper;

import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKError;

public class VKSdk {

    private static VKSdkListener listener;
    private static VKAccessToken accessToken;

    public static void initialize(VKSdkListener sdkListener, String appId) {
        listener = sdkListener;
    }

    public static void initialize(final VKSdkListener sdkListener, String appId, final VKAccessToken token) {
        listener = sdkListener;
        if (token != null) {
            accessToken = token;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    sdkListener.onAcceptUserToken(token);
                }
            });
        }
    }

    public static void authorize(String... scope) {
        authorize(scope, false, false);
    }

    /**
     * Ignores scope, revokeAccess and forceOAuth and opens no VK app or login page, where the SDK
     * opens one and gets the answer as an activity result.
     */
    public static void authorize(String[] scope, boolean revokeAccess, boolean forceOAuth) {
        final VKSdkListener current = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String token = VKApi.signedInToken();
                if (token != null) {
                    accessToken = new VKAccessToken(token);
                    current.onReceiveNewToken(accessToken);
                } else {
                    current.onAccessDenied(new VKError("User denied your request"));
                }
            }
        });
    }

    public static VKAccessToken getAccessToken() {
        return accessToken;
    }
}

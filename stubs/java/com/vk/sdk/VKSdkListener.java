// Stand-in for the old VK Android SDK's VKSdkListener: sign-in events VKSdk reports.
package com.vk.sdk;

import com.vk.sdk.api.VKError;

public interface VKSdkListener {
    void onCaptchaError(VKError captchaError);

    void onTokenExpired(VKAccessToken expiredToken);

    void onAccessDenied(VKError authorizationError);

    void onReceiveNewToken(VKAccessToken newToken);

    void onAcceptUserToken(VKAccessToken token);
}

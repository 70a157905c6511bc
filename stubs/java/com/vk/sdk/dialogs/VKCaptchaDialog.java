// Stand-in for the old VK Android SDK's VKCaptchaDialog: shows the error's message over the front activity.
package com.vk.sdk.dialogs;

import android.app.AlertDialog;

import com.vk.sdk.VKUIHelper;
import com.vk.sdk.api.VKError;

public class VKCaptchaDialog {

    private final VKError captchaError;

    public VKCaptchaDialog(VKError captchaError) {
        this.captchaError = captchaError;
    }

    public void show() {
        // Unlike the SDK's, shows no captcha to answer.
        new AlertDialog.Builder(VKUIHelper.getTopActivity()).setMessage(captchaError.errorMessage).show();
    }
}

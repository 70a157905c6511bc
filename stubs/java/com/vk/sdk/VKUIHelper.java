// Stand-in for the old VK Android SDK's VKUIHelper: keeps the activity in front for the SDK's dialogs.
package com.vk.sdk;

import android.app.Activity;
import android.content.Intent;

public class VKUIHelper {

    private static Activity topActivity;

    public static void onResume(Activity activity) {
        topActivity = activity;
    }

    public static void onDestroy(Activity activity) {
        if (topActivity == activity) {
            topActivity = null;
        }
    }

    /** This stand-in signs in without an activity of its own, so no result belongs to it. */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public static Activity getTopActivity() {
        return topActivity;
    }
}

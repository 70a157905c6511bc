package com.appsee;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;

import org.jcodec.BitWriter;
import org.jcodec.RefPicMarking;

class AppIconHelper {
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    private static Drawable getDefaultIcon() {
        Context c = AppContextHolder.getApplication();
        Drawable result = null;
        try {
            ActivityManager mgr = (ActivityManager) c.getSystemService(BitWriter.I(""));
            int launcherLargeIconDensity = mgr.getLauncherLargeIconDensity();
            Resources res = Resources.getSystem();
            int resId = android.R.mipmap.sym_def_app_icon;
            result = res.getDrawableForDensity(resId, launcherLargeIconDensity);
        } catch (Resources.NotFoundException e) {
            Logger.logError(e, RefPicMarking.I(""));
        }
        return result;
    }

    public static Drawable getAppIcon() {
        Context context = AppContextHolder.getApplication();
        return context.getApplicationInfo().loadIcon(context.getPackageManager());
    }
}

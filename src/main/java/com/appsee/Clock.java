/*
 * Static helpers that read the time, the display geometry, the power state, the heap, the device
 * identity, the locale, the network and the package info through the Context held by
 * AppContextHolder. Each call fetches the system service again instead of caching it, so every
 * result reflects the device's current state. Display helpers use the default display, and
 * getResolution and getOrientation combine its rotation with the real size or the configuration.
 */
package com.appsee;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import java.util.Locale;
import java.util.TimeZone;

// Time, screen and device helpers of the SDK.
class Clock {
    static long now() {
        return System.currentTimeMillis();
    }

    private static Context context() {
        return AppContextHolder.getApplication();
    }

    private static Display display() {
        return ((WindowManager) context().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    }

    // the display's size in its natural orientation
    static Fraction getResolution() {
        Point size = new Point();
        Display display = display();
        display.getRealSize(size);
        int rotation = display.getRotation();
        // getRealSize reports the current rotation, system bars included; at 90 or 270 degrees the
        // sides are swapped back, so a 1080x1920 screen held sideways, reported as 1920x1080,
        // still gives 1080 by 1920.
        return rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270 ? new Fraction(size.y, size.x) : new Fraction(size.x, size.y);
    }

    // dots per inch and resolution
    static Fraction[] getFractions() {
        DisplayMetrics metrics = context().getResources().getDisplayMetrics();
        // The dpi values are cut to whole numbers, so 420.5 becomes 420.
        return new Fraction[] {new Fraction((int) metrics.xdpi, (int) metrics.ydpi), getResolution()};
    }

    static Property currentRotation() {
        // ROTATION_0 and any unlisted value fall through to DEFAULT.
        switch (display().getRotation()) {
            case Surface.ROTATION_90:
                return Property.ROTATED_90;
            case Surface.ROTATION_180:
                return Property.ROTATED_180;
            case Surface.ROTATION_270:
                return Property.ROTATED_270;
            default:
                return Property.DEFAULT;
        }
    }

    static Property getOrientation() {
        int rotation = display().getRotation();
        boolean straight = rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_90;
        if (context().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // In landscape, rotations 0 and 90 give LANDSCAPE, and 180 or 270 give
            // REVERSE_LANDSCAPE.
            return straight ? Property.LANDSCAPE : Property.REVERSE_LANDSCAPE;
        }
        // Otherwise rotations 0 and 270 give PORTRAIT, and 90 or 180 give REVERSE_PORTRAIT.
        return rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_270 ? Property.PORTRAIT : Property.REVERSE_PORTRAIT;
    }

    static float pixelsToDp(float pixels) {
        // Divides by the density scale: 300 pixels at density 2.0 give 150 dp.
        return pixels / context().getResources().getDisplayMetrics().density;
    }

    // the screen is on
    static boolean isActive() {
        return ((PowerManager) context().getSystemService(Context.POWER_SERVICE)).isInteractive();
    }

    // used and maximum heap, in KB
    static Object[] getUsage() {
        Runtime runtime = Runtime.getRuntime();
        // Used heap is total minus free, and both values are boxed Longs in KB from integer
        // division: 52428800 bytes used give 51200.
        return new Object[] {(runtime.totalMemory() - runtime.freeMemory()) / 1024, runtime.maxMemory() / 1024};
    }

    static String getUniqueId() {
        // Reads the platform's ANDROID_ID setting each time; Settings.Secure.getString returns
        // null when the setting is absent.
        return Settings.Secure.getString(context().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    static int getApiLevel() {
        return Build.VERSION.SDK_INT;
    }

    static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    static String getModel() {
        return Build.MODEL;
    }

    static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    static String getTimeZone() {
        return TimeZone.getDefault().getID();
    }

    static String getCarrierName() {
        TelephonyManager manager = (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
        // Null only when no telephony service is returned.
        return manager == null ? null : manager.getNetworkOperatorName();
    }

    static String getNetworkType() {
        NetworkInfo network = ((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // Null when no network is active; otherwise a type name such as WIFI or MOBILE.
        return network == null ? null : network.getTypeName();
    }

    static String getAppName() {
        // The label is resolved by the PackageManager, so it can come from a localized resource.
        return context().getApplicationInfo().loadLabel(context().getPackageManager()).toString();
    }

    static String getAppVersion() throws Exception {
        // getPackageInfo throws NameNotFoundException if the package lookup fails, so callers must
        // handle the exception.
        return context().getPackageManager().getPackageInfo(context().getPackageName(), 0).versionName;
    }

    static int getBuildNumber() throws Exception {
        // Same lookup as getAppVersion, and it throws in the same way.
        return context().getPackageManager().getPackageInfo(context().getPackageName(), 0).versionCode;
    }
}

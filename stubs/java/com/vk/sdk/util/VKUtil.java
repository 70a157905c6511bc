// Stand-in for the old VK Android SDK's VKUtil: SHA-1 fingerprints (hex) of a package's signing certificates.
package com.vk.sdk.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

public class VKUtil {

    public static String[] getCertificateFingerprint(Context context, String packageName) {
        try {
            Signature[] signatures = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
            String[] result = new String[signatures.length];
            for (int i = 0; i < signatures.length; i++) {
                StringBuilder hex = new StringBuilder();
                for (byte b : MessageDigest.getInstance("SHA-1").digest(signatures[i].toByteArray())) {
                    hex.append(String.format("%02X", b));
                }
                result[i] = hex.toString();
            }
            return result;
        } catch (Exception e) {
            return null;
        }
    }
}

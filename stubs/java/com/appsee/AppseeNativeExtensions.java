package com.appsee;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.nio.ByteBuffer;

// Stand-in for the SDK's native library (JNI bridge; the library is not available): no native
// encoder, crash signal handlers or thread id. The buffer encoder's frame is converted to YUV 4:2:0 here.
class AppseeNativeExtensions {
    static void initialize() {
    }

    static void activate() {
    }

    static void installSignalHandlers(String className, String methodName) {
    }

    static void saveMainThreadId() {
    }

    // whether the native encoder library is loaded
    static boolean D() {
        return false;
    }

    // opens the native encoder
    static boolean I(String path, int width, int height, int frameRate, int bitrate, String[] names, int[] values,
                     boolean sdkInitialized, boolean debug, boolean verbose) {
        return false;
    }

    // encodes one frame with the native encoder
    static void I(int width, int height, Bitmap frame, long timestamp, boolean verbose) {
    }

    // writes the frame as YUV 4:2:0, planar (I420) or semi-planar (NV12)
    static void I(int width, int height, Bitmap frame, ByteBuffer out, boolean planar, boolean sdkInitialized, boolean verbose) {
        int[] argb = new int[width * height];
        frame.getPixels(argb, 0, width, 0, 0, width, height);
        int chroma = width * height / 4;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int c = argb[y * width + x];
                int r = Color.red(c), g = Color.green(c), b = Color.blue(c);
                out.put(y * width + x, (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16));
                if (y % 2 == 0 && x % 2 == 0) {
                    int i = (y / 2) * (width / 2) + x / 2;
                    byte u = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                    byte v = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                    out.put(width * height + (planar ? i : 2 * i), u);
                    out.put(planar ? width * height + chroma + i : width * height + 2 * i + 1, v);
                }
            }
        }
    }
}

/*
 * Forwards the ScreenRecorder calls to an encoder chosen in start: H264ScreenRecorder when
 * AppseeNativeExtensions.D() is true, otherwise SurfaceVideoEncoder from API 18, otherwise
 * VideoEncoder. start must run first, since addFrame and finish use the encoder it sets.
 */
package com.appsee;

import android.os.Build;

// The screen video recorder: hands the frames to the encoder the device has (native library, surface or buffer MediaCodec).
class RecorderManager implements ScreenRecorder {
    private ScreenRecorder encoder;

    @Override
    public void start(int width, int height, int bitrate, int frameRate, String muxName, boolean verbose) throws Exception {
        if (AppseeNativeExtensions.D()) {
            encoder = new H264ScreenRecorder();
        } else if (Build.VERSION.SDK_INT >= 18) {
            encoder = new SurfaceVideoEncoder();
        } else {
            encoder = new VideoEncoder();
        }
        encoder.start(width, height, bitrate, frameRate, muxName, verbose);
    }

    @Override
    public void addFrame(BitmapCanvas canvas, long timestamp) throws Exception {
        encoder.addFrame(canvas, timestamp);
    }

    @Override
    public void finish() throws Exception {
        encoder.finish();
    }

    @Override
    public boolean isRecording() {
        // False before start; afterwards it is whatever the chosen encoder reports.
        return encoder != null && encoder.isRecording();
    }
}

/*
 * Encodes a sequence of bitmaps into a video file with Android's MediaCodec, using the
 * buffer-array interface. Calls must go start, then addFrame for each frame, then finish. start
 * configures the codec from remote settings and opens a temporary raw output file. addFrame
 * converts each bitmap to YUV in native code, queues it and drains whatever output is ready.
 * finish sends end of stream, drains the rest and releases the codec, then has AVCMP4Mux build the
 * output path from the raw file and the presentation times gathered while draining.
 */
package com.appsee;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

import org.jcodec.AVCMP4Mux;
import org.jcodec.NALUnit;
import org.jcodec.ScalingMatrix;

@TargetApi(16)
class VideoEncoder implements ScreenRecorder {
    private static final String EMPTY_STRING = "";
    private static final int TIMEOUT_US = 1000000;
    private MediaFormat format;
    private int width;
    /**
     * Timestamps of each non-config output buffer that holds data, in the order the codec emitted
     * them; handed to the muxer in finish.
     */
    private List<Long> presentationTimes;
    private int frameRate;
    private MediaCodec.BufferInfo bufferInfo;
    private String tempFilePath;
    /**
     * True when colorFormat is 19 or 20, the planar YUV420 constants of
     * MediaCodecInfo.CodecCapabilities; passed to the native converter with every frame.
     */
    private boolean isPlanar;
    private int height;
    private Stopwatch renderTimer;
    private ByteBuffer[] inputBuffers;
    private int bitRate;
    private Stopwatch encodeTimer;
    /**
     * Timestamp of the last queued frame, reused for the end-of-stream input buffer.
     */
    private long lastTimestampUs;
    /**
     * A single direct buffer reused for every frame, allocated on the first fillFrame from the
     * width and height stored by start.
     */
    private ByteBuffer inputFrame;
    private Stopwatch muxTimer;
    private FileChannel outputChannel;
    private boolean verbose;
    private String outputPath;
    private MediaCodec codec;
    private ByteBuffer[] outputBuffers;
    private int colorFormat;
    private boolean running;

    public VideoEncoder() {
        this.presentationTimes = new ArrayList<>();
        this.colorFormat = -1;
        this.isPlanar = false;
        this.renderTimer = new Stopwatch(NALUnit.I(""));
        this.encodeTimer = new Stopwatch(ScalingMatrix.I(""));
        this.muxTimer = new Stopwatch(ScalingMatrix.I(""));
    }

    /**
     * Waits up to one second for a free input buffer. A negative index, meaning none came free in
     * time, aborts with an exception. Otherwise the converted frame is copied in and queued at the
     * given timestamp.
     */
    private void queueInput(long presentationTimeUs) throws Exception {
        int index = this.codec.dequeueInputBuffer(1000000L);
        if (index < 0) {
            throw new Exception(ScalingMatrix.I(""));
        }
        ByteBuffer input = this.inputBuffers[index];
        input.clear();
        input.put(this.inputFrame);
        this.lastTimestampUs = presentationTimeUs;
        // The queued size is the frame buffer's full capacity, width*height*3/2, whatever its
        // position after the put.
        this.codec.queueInputBuffer(index, 0, this.inputFrame.capacity(), presentationTimeUs, 0);
    }

    private void fillFrame(BitmapCanvas canvas) {
        this.renderTimer.start();
        // Sized once. For example, 320x480 gives 320*480*3/2 = 230400 bytes.
        if (this.inputFrame == null) {
            AppseeLog.log(NALUnit.I(""), 1);
            // YUV 4:2:0 frame: 1.5 bytes per pixel
            this.inputFrame = ByteBuffer.allocateDirect((this.width * this.height) * 3 / 2);
        }
        // The previous put into a codec buffer advanced this buffer's position to its limit, so it
        // is reset before being refilled.
        this.inputFrame.clear();
        AppseeNativeExtensions.I(this.width, this.height, canvas.getBitmap(), this.inputFrame, this.isPlanar, RemoteSettings.getInstance().getSdkInitialized(), this.verbose);
        this.renderTimer.stop();
    }

    /**
     * Uses the first entry of the remote list: its message is the codec name and its code the
     * color format. A null or empty list aborts start with an exception.
     */
    private void initCodec() throws Exception {
        List<StatusInfo> codecs = RemoteSettings.getInstance().getEventCounts();
        if (codecs == null || codecs.isEmpty()) {
            throw new Exception(NALUnit.I(""));
        }
        this.codec = MediaCodec.createByCodecName(codecs.get(0).message);
        this.colorFormat = codecs.get(0).code;
        boolean z = true;
        if (this.colorFormat != 19) {
            z = this.colorFormat == 20;
        }
        this.isPlanar = z;
        this.format = MediaFormat.createVideoFormat("", this.width, this.height);
        this.format.setInteger(ScalingMatrix.I(""), this.colorFormat);
        this.format.setInteger(NALUnit.I(""), this.bitRate);
        this.format.setInteger(ScalingMatrix.I(""), this.frameRate);
        this.format.setInteger(NALUnit.I(""), 1);
        // Flag 1 is MediaCodec.CONFIGURE_FLAG_ENCODE. No surface or crypto is given, so frames
        // arrive through input buffers.
        this.codec.configure(this.format, null, null, 1);
        this.codec.start();
        // The buffer arrays are fetched after codec.start(). The output array can be replaced
        // later in drainOutput.
        this.inputBuffers = this.codec.getInputBuffers();
        this.outputBuffers = this.codec.getOutputBuffers();
        File file = FileStore.getStorageFile(this.tempFilePath);
        AppseeLog.log(new StringBuilder().insert(0, ScalingMatrix.I("")).append(file.getAbsolutePath()).toString(), 1);
        // Raw encoder output is appended to this channel by drainOutput until finish closes it.
        this.outputChannel = new FileOutputStream(file).getChannel();
    }

    @Override
    public boolean isRecording() {
        return this.running;
    }

    @Override
    public void start(int width, int height, int bitRate, int frameRate, String outPath, boolean verbose) throws Exception {
        AppseeLog.log(NALUnit.I(""), 1);
        this.width = width;
        this.height = height;
        this.bitRate = bitRate;
        this.frameRate = frameRate;
        this.outputPath = outPath;
        this.tempFilePath = RemoteSettings.getInstance().getServerUrl() + ScalingMatrix.I("") + "";
        this.verbose = verbose;
        this.bufferInfo = new MediaCodec.BufferInfo();
        this.presentationTimes.clear();
        initCodec();
    }

    @Override
    public void addFrame(BitmapCanvas bmp, long presentationTimeUs) throws Exception {
        this.encodeTimer.start();
        if (this.verbose) {
            AppseeLog.log(ScalingMatrix.I(""), 1);
        }
        fillFrame(bmp);
        // This timer covers queueing and draining here, not the muxing done in finish.
        this.muxTimer.start();
        queueInput(presentationTimeUs);
        if (this.verbose) {
            AppseeLog.log(NALUnit.I(""), 1);
        }
        drainOutput(false);
        this.muxTimer.stop();
        this.encodeTimer.stop();
    }

    /**
     * Muxing reads the raw temp file along with the collected timestamps. The temp file is deleted
     * only if muxing returns normally.
     */
    private void muxOutput() throws Exception {
        File tempFile = FileStore.getStorageFile(this.tempFilePath);
        new AVCMP4Mux().muxH264File(tempFile, this.outputPath, this.presentationTimes);
        FileStore.deleteRecursively(tempFile);
    }

    @Override
    public void finish() throws Exception {
        if (this.codec == null) {
            throw new Exception(NALUnit.I(""));
        }
        signalEndOfStream();
        this.renderTimer.log();
        this.muxTimer.log();
        this.encodeTimer.log();
        AppseeLog.log(ScalingMatrix.I(""), 1);
        this.codec.stop();
        this.codec.release();
        if (this.outputChannel != null) {
            AppseeLog.log(NALUnit.I(""), 1);
            this.outputChannel.close();
        }
        try {
            this.running = true;
            Stopwatch mux = new Stopwatch(ScalingMatrix.I(""));
            mux.start();
            muxOutput();
            mux.stop();
            mux.log();
        } finally {
            // Reset in finally so the flag clears even when muxing throws.
            this.running = false;
        }
    }

    /**
     * Polls with a zero timeout. With endOfStream false it returns as soon as no output is ready
     * (index -1, INFO_TRY_AGAIN_LATER). With true it keeps polling until a buffer carries the
     * end-of-stream flag.
     */
    private void drainOutput(boolean endOfStream) throws Exception {
        int index = this.codec.dequeueOutputBuffer(this.bufferInfo, 0L);
        if (this.verbose) {
            AppseeLog.log(new StringBuilder().insert(0, NALUnit.I("")).append(index).toString(), 1);
        }
        while (true) {
            if (index != -1) {
                switch (index) {
                    // -3 is INFO_OUTPUT_BUFFERS_CHANGED: the cached array is stale and is
                    // refetched before any index into it is used.
                    case -3:
                        this.outputBuffers = this.codec.getOutputBuffers();
                        break;
                    // -2 is INFO_OUTPUT_FORMAT_CHANGED, which needs no action because output goes
                    // straight to a raw file.
                    case -2:
                        break;
                    default:
                        if (index >= 0) {
                            // duplicate leaves the codec buffer's own position and limit untouched
                            // while this view is narrowed. For example, offset 0 and size 1500
                            // write bytes 0 to 1499.
                            ByteBuffer buffer = this.outputBuffers[index].duplicate();
                            if (buffer.position() != this.bufferInfo.offset) {
                                AppseeLog.log(new StringBuilder().insert(0, ScalingMatrix.I("")).append(buffer.position()).toString(), 1);
                            }
                            buffer.position(this.bufferInfo.offset);
                            buffer.limit(this.bufferInfo.offset + this.bufferInfo.size);
                            // Every output buffer, config data included, is written to the raw
                            // file before its flags are checked.
                            this.outputChannel.write(buffer.slice());
                            // codec config data carries no frame timestamp
                            if ((this.bufferInfo.flags & 2) != 0) {
                                if (this.verbose) {
                                    AppseeLog.log(new StringBuilder().insert(0, NALUnit.I("")).append(this.bufferInfo.size).toString(), 1);
                                }
                                this.bufferInfo.size = 0;
                            } else if (this.bufferInfo.size > 0) {
                                // Only buffers with data get a timestamp, so empty buffers add no
                                // entry to presentationTimes.
                                this.presentationTimes.add(Long.valueOf(this.bufferInfo.presentationTimeUs));
                            }
                            // Released only after its slice is written, since the codec may reuse
                            // that memory once it is returned.
                            this.codec.releaseOutputBuffer(index, false);
                            // end of stream reached
                            if ((this.bufferInfo.flags & 4) != 0) {
                                if (this.verbose) {
                                    AppseeLog.log(ScalingMatrix.I(""), 1);
                                }
                                return;
                            }
                        }
                        break;
                }
            } else if (!endOfStream) {
                return;
            }
            index = this.codec.dequeueOutputBuffer(this.bufferInfo, 0L);
            if (this.verbose) {
                AppseeLog.log(new StringBuilder().insert(0, NALUnit.I("")).append(index).toString(), 1);
            }
        }
    }

    /**
     * Queues an empty input buffer with flag 4, BUFFER_FLAG_END_OF_STREAM, at the last frame's
     * timestamp, then drains until the codec echoes the flag on output. Like queueInput, it fails
     * if no input buffer frees within one second.
     */
    private void signalEndOfStream() throws Exception {
        int index = this.codec.dequeueInputBuffer(1000000L);
        if (index < 0) {
            throw new Exception(ScalingMatrix.I(""));
        }
        this.inputBuffers[index].clear();
        this.codec.queueInputBuffer(index, 0, 0, this.lastTimestampUs, 4);
        if (this.verbose) {
            AppseeLog.log(NALUnit.I(""), 1);
        }
        drainOutput(true);
    }

    /**
     * Compared in lower case: a name is rejected if it starts with the first prefix or does not
     * start with the second. Only names with the second prefix and without the first pass.
     */
    private static boolean isBlacklisted(String name) {
        return name.toLowerCase().startsWith(NALUnit.I("")) || !name.toLowerCase().startsWith(ScalingMatrix.I(""));
    }

    /**
     * Scans every codec on the device and keeps each encoder that passes isBlacklisted and lists a
     * supported type matching, ignoring case, the one checked below. The inner break adds each
     * name at most once.
     */
    public static List<String> listEncoderNames() {
        int numCodecs = MediaCodecList.getCodecCount();
        ArrayList<String> names = new ArrayList<>(numCodecs);
        int i = 0;
        int j = 0;
        while (i < numCodecs) {
            MediaCodecInfo info = MediaCodecList.getCodecInfoAt(j);
            if (info.isEncoder() && !isBlacklisted(info.getName())) {
                String[] types = info.getSupportedTypes();
                int k = 0;
                int l = 0;
                while (true) {
                    if (k >= types.length) {
                        break;
                    } else if (types[l].equalsIgnoreCase("")) {
                        names.add(info.getName());
                        break;
                    } else {
                        k = l + 1;
                        l = k;
                    }
                }
            }
            i = j + 1;
            j = i;
        }
        return names;
    }
}

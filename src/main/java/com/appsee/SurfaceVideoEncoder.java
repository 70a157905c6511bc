/*
 * Encodes bitmaps into a video file: frames are drawn onto a MediaCodec encoder's input Surface,
 * and a MediaMuxer writes the encoded output. start stores the settings, resets the counters and
 * configures the encoder; addFrame then draws each bitmap, records its timestamp under its frame
 * index and drains ready output. finish signals end of stream, drains until the end buffer arrives
 * and releases the codec, muxer and surface. Timestamps are paired with output by order: the nth
 * output buffer holding data gets the nth posted frame's timestamp.
 */
package com.appsee;

import android.annotation.TargetApi;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.util.HashMap;

import org.jcodec.Edit;
import org.jcodec.MathUtil;

@TargetApi(18)
class SurfaceVideoEncoder implements ScreenRecorder {

  private Stopwatch frameTimer = new Stopwatch(MathUtil.I(""));
  private Stopwatch drawTimer = new Stopwatch(Edit.I(""));
  private Stopwatch encodeTimer = new Stopwatch(MathUtil.I(""));
  private MediaCodec encoder;
  private MediaFormat format;
  private Surface inputSurface;
  private int width;
  private int height;
  private int bitRate;
  private int frameRate;
  private String outputPath;
  private ByteBuffer[] outputBuffers;
  private MediaMuxer muxer;
  private int trackIndex;
  private MediaCodec.BufferInfo bufferInfo;
  private boolean debug;
  private long frameIndex;
  private long frameCounter;
  private HashMap<Long,Long> timestamps = new HashMap<Long,Long>();

  private void configureEncoder() throws Exception {
    format = MediaFormat.createVideoFormat("", width, height);
    format.setInteger(Edit.I(""), 2130708361);
    format.setInteger(MathUtil.I(""), bitRate);
    format.setInteger(Edit.I(""), frameRate);
    format.setInteger(MathUtil.I(""), 1);
    encoder = MediaCodec.createEncoderByType("");

    if (null == encoder)
      throw new Exception(Edit.I(""));
    encoder.configure(format, null, null, 1);
    // MediaCodec requires the input surface to be created after configure and before start.
    inputSurface = encoder.createInputSurface();
    encoder.start();
    outputBuffers = encoder.getOutputBuffers();
  }

  private void drainEncoder(boolean endOfStream) throws Exception {
    // A timeout of 0 makes every dequeue return at once instead of waiting for output.
    int encodeStatus = encoder.dequeueOutputBuffer(bufferInfo, 0);
    
    if (debug)
      AppseeLog.log(new StringBuilder().insert(0, MathUtil.I("")).append(encodeStatus).toString(), 1);

    // The loop ends when no output is ready and endOfStream is false, or after the end-of-stream
    // buffer is released. With endOfStream true, an empty status just polls again.
    while (true) {
      if (encodeStatus == -1) {
        // Without end of stream there is nothing more to wait for; otherwise keep polling
        if (!endOfStream) {
          break;
        }
      } else if (encodeStatus == -2) {
        // The muxer track is created from encoder.getOutputFormat(), so the muxer is started here,
        // once that format is available.
        startMuxer();
      } else if (encodeStatus == -3) {
        // Refreshing the array keeps later indexes pointing at the encoder's current output
        // buffers.
        outputBuffers = encoder.getOutputBuffers();
      } else if (encodeStatus >= 0) {
        // duplicate gives the copy its own position and limit, so the adjustments below leave the
        // codec's buffer untouched.
        ByteBuffer encodedData = outputBuffers[encodeStatus].duplicate();

        if (encodedData.position() != bufferInfo.offset) {
          AppseeLog.log(Edit.I(""), 1);
          encodedData.position(bufferInfo.offset);
          encodedData.limit(bufferInfo.offset + bufferInfo.size);
        }

        // A buffer flagged as codec config gets its size set to 0, which skips the sample write
        // below.
        if ((bufferInfo.flags & 2) != 0) {
          if (debug)
            AppseeLog.log(MathUtil.I(""), 1);
          bufferInfo.size = 0;
        }
        if ((bufferInfo.flags & 4) != 0) {
          if (debug)
            AppseeLog.log(Edit.I(""), 1);
          bufferInfo.size = 0;
        }
        if (bufferInfo.size != 0) {
          if (muxer == null) {
            AppseeLog.log(MathUtil.I(""), 1);
            startMuxer();
          }

          // frameCounter counts output buffers that hold data. The post-increment gives this
          // buffer number n while the counter moves to n+1, which is why the log below prints
          // frameCounter-1.
          long frameNo = this.frameCounter++;
          
          // A buffer with no stored timestamp is logged and not written. Removing matched entries
          // leaves the map holding only frames that have not been written.
          if (timestamps.containsKey(frameNo)) {
            long timestamp = timestamps.get(frameNo).longValue();
            if (debug) {
              AppseeLog.log(new StringBuilder().insert(0, Edit.I("")).append(timestamp).toString(), 1);
            }
            bufferInfo.presentationTimeUs = timestamp;
            muxer.writeSampleData(trackIndex, encodedData, bufferInfo);
            timestamps.remove(frameNo);
          } else {
            AppseeLog.log(new StringBuilder().insert(0, MathUtil.I("")).append(frameCounter-1L).toString(), 1);
          }
        }
        // Each dequeued buffer is released back to the codec whether or not it was written, so the
        // encoder can reuse it.
        encoder.releaseOutputBuffer(encodeStatus, false);
        if ((bufferInfo.flags & 4) != 0) {
          break;
        }
      }
      encodeStatus = encoder.dequeueOutputBuffer(bufferInfo, 0);
      if (debug)
        AppseeLog.log(new StringBuilder().insert(0, Edit.I("")).append(encodeStatus).toString(), 1);
    }
  }

  @Override
  public boolean isRecording(){
    // Always reports false, whatever the encoder state.
    return false;
  }
  
  @Override
  public void addFrame(BitmapCanvas bitmap, long timestamp) throws Exception {
       frameTimer.start();
       if (debug)
         AppseeLog.log(Edit.I(""), 1);
       drawTimer.start();
       Canvas canvas = inputSurface.lockCanvas(new Rect(0, 0, width, height));
       if (debug)
         AppseeLog.log(MathUtil.I(""), 1);
       // Filling the canvas first means any area the bitmap leaves uncovered gets a fixed colour
       // rather than old content.
       canvas.drawColor(-16777216);
       canvas.drawBitmap(bitmap.getBitmap(), 0, 0, null);
       drawTimer.stop();
       if (debug)
         AppseeLog.log(Edit.I(""), 1);
       encodeTimer.start();
       inputSurface.unlockCanvasAndPost(canvas);
       // The key is the number of frames posted before this one, so the first frame is stored
       // under 0 and is matched with the first output buffer holding data.
       timestamps.put(Long.valueOf(frameIndex), Long.valueOf(timestamp));
       frameIndex++;
       // Draining after each post, without blocking, moves ready output into the muxer so the
       // codec's buffers do not fill up.
       drainEncoder(false);
       encodeTimer.stop();
       frameTimer.stop();
  }

  private void startMuxer() throws Exception {
    // If the format is reported again, the existing muxer is stopped and released, and a new one
    // is created on the same output path.
    if (muxer != null) {
      AppseeLog.log(MathUtil.I(""), 2);
      muxer.stop();
      muxer.release();
      muxer = null;
    }
    AppseeLog.log(new StringBuilder().insert(0, Edit.I("")).append(outputPath).append(MathUtil.I("")).append(encoder.getOutputFormat()).toString(), 1);
    muxer = new MediaMuxer(outputPath, 0);
    trackIndex = muxer.addTrack(encoder.getOutputFormat());
    muxer.start();
  }

  public SurfaceVideoEncoder() {  }
  
  @Override
  public void start(int width, int height, int bitRate, int frameRate, String outputPath, boolean debug) throws Exception {
    AppseeLog.log(MathUtil.I(""), 1);
    this.width = width;
    this.height = height;
    this.bitRate = bitRate;
    this.frameRate = frameRate;
    this.outputPath = outputPath;
    this.debug = debug;

    bufferInfo = new MediaCodec.BufferInfo();
    // Clearing the map and both counters makes a reused instance pair timestamps from frame 0
    // again.
    timestamps.clear();
    frameCounter = 0L;
    frameIndex = 0L;
    configureEncoder();
  }

  @Override
  public void finish() throws Exception {
    drawTimer.log();
    encodeTimer.log();
    frameTimer.log();

    if (encoder != null) {
      AppseeLog.log(Edit.I(""), 1);
      // Ending surface input makes the codec emit an end-of-stream buffer, which
      // drainEncoder(true) keeps polling for.
      encoder.signalEndOfInputStream();
      drainEncoder(true);
      // The remaining map size is the number of posted frames never matched with written output.
      AppseeLog.log(new StringBuilder().insert(0, MathUtil.I("")).append(timestamps.size()).append(Edit.I("")).toString(), 1);
      encoder.stop();
      encoder.release();
    }

    if (muxer != null) {
      muxer.stop();
      muxer.release();
    }

    if (inputSurface != null) {
      inputSurface.release();
    }
    // Nulling the fields means a later start configures a fresh encoder and surface, so start must
    // precede the next addFrame.
    outputBuffers = null;
    encoder = null;
    format = null;
    inputSurface = null;
    muxer = null;
    
    bufferInfo = null;
  }
}

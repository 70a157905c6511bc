/*
 * Records the screen into a video file. tick captures one frame: it draws the root views into a
 * pooled bitmap, paints black over masked rects, and adds the frame to pendingFrames. recordLoop
 * takes frames from that queue and hands them to the encoder. The queue is shared between threads
 * and always accessed under its own lock. Clearing running ends recordLoop, after which
 * flushFrames pads the video, finishes the encoder and sets finished, which stop polls. start
 * blocks on a latch until the recording thread's InitializerTask is done, then rethrows any error
 * it recorded.
 */
package com.appsee;

import android.annotation.TargetApi;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.jcodec.Box;
import org.jcodec.H264Utils;

@SuppressWarnings("javadoc")
class ScreenRecorder2
{
	/**
	 * Its numerator is the horizontal and its denominator the vertical size of the output frame,
	 * as FramePool and applyRotation use them.
	 */
	Fraction screenSize;
	private Paint paint;
	private static ScreenRecorder2 instance;
	Exception error;
	int bitrate, fps;

	/**
	 * queueFrame only rejects frames when the size is above this value, so the queue can hold up
	 * to 11 frames.
	 */
	private static final int MAX_PENDING_FRAMES = 10;
	private static final int LOG_INTERVAL_MS = 2000;
	private static final int WAIT_STEP_MS = 100;
	private boolean finished;
	private DelayedTask frameTimer;
	RecorderManager encoder;
	private long lastLogTime;
	private FramePool bufferPool;
	private Thread recordThread;
	/**
	 * Filled by queueFrame on the capture side and drained by recordLoop; every access
	 * synchronizes on the list.
	 */
	private List<ViewTracker> pendingFrames = new ArrayList<>();
	private long firstFrameTime;
	private int frameCount;
	private long lastPts;
	private boolean paused;
	private boolean stopRequested;
	/**
	 * The source size that applyRotation scales down from to reach screenSize.
	 */
	private Fraction lastSize = Clock.getResolution();
	private Stopwatch boxCodec = new Stopwatch(Box.I(""));
	private Stopwatch h264Timer = new Stopwatch(H264Utils.I(""));
	private Stopwatch boxTimer = new Stopwatch(Box.I(""));
	private Stopwatch h264Codec = new Stopwatch(H264Utils.I(""));
	String outputPath;

	private boolean running = false;

	private boolean hasPendingCapture()
	{
		return false;
	}

	public void start() throws Exception
	{
		if (running)
		{
			Logger.logInfo(Box.I(""));
			return;
		}
		else
		{
			screenSize = new Fraction(RemoteSettings.getInstance().getTimeoutSeconds(), RemoteSettings.getInstance().getMaxSessionSize());
			bitrate = RemoteSettings.getInstance().getBatchSize() * 1024;
			fps = (int) RemoteSettings.getInstance().getSampleRate();

			// reset runs before the new pool is made because it disposes the previous pool.
			reset();
			// Only two buffers exist; while both are in use, captures get no canvas and produce no
			// frame.
			bufferPool = new FramePool(2, screenSize.numerator, screenSize.denominator);

			synchronized (pendingFrames)
			{
				pendingFrames.clear();
			}

			outputPath = FileStore.getStorageFile(RemoteSettings.getInstance().getServerUrl() + H264Utils.I("") + FileStore.TEMP_PREFIX).getAbsolutePath();
			AppseeLog.log(Box.I("") + outputPath, 1);

			CountDownLatch latch = new CountDownLatch(1);
			recordThread = new Thread(new InitializerTask(this, latch));
			// running is set before the thread starts so recordLoop sees it true from its first
			// check.
			running = true;
			finished = false;
			recordThread.start();

			// Waits for the initializer to count down; a failure it stored in error is rethrown
			// below, and in that case no frame timer is scheduled.
			latch.await();

			if (error != null)
			{
				throw error;
			}

			// The timer period is 1000 / fps ms, for example 100 ms at 10 fps. An fps of 0 throws
			// ArithmeticException, and an fps above 1000 gives a period of 0.
			frameTimer = new DelayedTask(new RecorderTaskAdapter(this), 1000 / fps);
			frameTimer.schedule();
		}
	}

	public boolean isPaused()
	{
		return paused;
	}

	private ScreenRecorder2()
	{
		paint = new Paint();
		paint.setColor(Color.BLACK);
	}

	/**
	 * Shared cleanup for start, stop and finish: it zeroes the timing counters, cancels the frame
	 * timer, resets the stopwatches and disposes the buffer pool.
	 */
	public void reset()
	{
		running = false;
		firstFrameTime = 0;
		lastPts = 0;
		frameCount = 0;

		if (frameTimer != null)
			frameTimer.cancel();

		boxTimer.reset();
		h264Timer.reset();
		boxCodec.reset();
		h264Codec.reset();
		if (null != bufferPool)
			bufferPool.dispose();
	}

	public void clearStopRequest()
	{
		stopRequested = false;
	}

	public static synchronized ScreenRecorder2 getInstance()
	{
		if (null == instance)
			instance = new ScreenRecorder2();

		return instance;
	}

	public void setPaused(boolean paused)
	{
		this.paused = paused;
	}

	public long getStartTime()
	{
		return firstFrameTime;
	}

	public boolean isRunning()
	{
		return running;
	}

	public boolean isStopRequested()
	{
		return stopRequested;
	}

	private void flushFrames() throws Exception
	{
		// Repeat the last frame until about two seconds of frames have been encoded, one try for each missing frame
		ViewTracker frame = createFrame();
		// lastPts holds (time - firstFrameTime) * 1000, so dividing by 1000 recovers the clock
		// offset. With firstFrameTime 5000, lastPts 2000000 and fps 10, the first padding frame
		// gets 5000 + 2000 + 100 = 7100.
		long time = lastPts / 1000 + firstFrameTime + 1000 / fps;

		if (frame != null)
		{
			frame.setTime(time);
			encodeFrame(frame);
		}

		// With fps 10 and frameCount 5, attempts run from 5 through 20, that is 16 tries, each
		// adding one interval to the time.
		for (int attempt = frameCount; attempt <= (fps * 2); attempt++)
		{
			frame = createFrame();

			if (frame != null)
			{
				time += 1000 / fps;
				frame.setTime(time);
				AppseeLog.log(Box.I("") + frame.getTime(), 1);
				encodeFrame(frame);
			}
		}

		try
		{
			// If finishing fails, the error is logged and the partial output is deleted, and
			// finish still runs afterwards.
			encoder.finish();
		}
		catch (Exception ex)
		{
			Logger.logError(ex, H264Utils.I(""));
			clearOutput();
		}

		finish();
	}

	public void stop() throws Exception
	{
		// stop polls every WAIT_STEP_MS, so 100 steps wait about 10 s, and while the encoder still
		// reports recording the limit becomes 300 steps, about 30 s.
		int waited = 0;
		final int MAX_WAITED = 100;
		int maxWait = MAX_WAITED;

		try
		{
			// The early return still runs the finally block, so the timer is cancelled, the wait
			// loop runs and reset is called even when recording was not running.
			if (!running)
			{
				Logger.logInfo(H264Utils.I(""));
				return;
			}
			else
			{
				boxTimer.log();
				h264Timer.log();
				boxCodec.log();
				h264Codec.log();
			}
		}
		finally
		{
			if (frameTimer != null)
				frameTimer.cancel();
			frameTimer = null;
			stopRequested = true;
			// Clearing running ends recordLoop's outer loop, which then flushes the remaining
			// frames and calls finish, which sets finished.
			running = false;
            AppseeLog.log(Box.I(""), 1);

			while (!finished && waited < maxWait)
			{
				AppseeLog.log(H264Utils.I(""), 1);
				waited++;

				Thread.sleep(WAIT_STEP_MS);

				// Allow a longer wait while the encoder is still busy
				if (encoder != null && encoder.isRecording())
					maxWait = MAX_WAITED * 3;
			}

			clearStopRequest();

			reset();

			// On timeout the recording thread is interrupted, the output is deleted, and
			// logAndRethrow throws an Exception to the caller.
			if (waited >= maxWait)
			{
				recordThread.interrupt();
				clearOutput();
				Logger.logAndRethrow(null, Box.I(""));
			}
		}
	}

	void recordLoop()
	{
		try
		{
			while (running)
			{
				long start = Clock.now();
				logProgress();
				ViewTracker frame;

				// Encode all queued frames, then wait for the rest of the frame interval
				while (true)
				{
					frame = null;

					// Only the removal happens under the lock, so encoding a frame never blocks
					// queueFrame on the capture side.
					synchronized (pendingFrames)
					{
						if (!pendingFrames.isEmpty())
							frame = pendingFrames.remove(0);
					}

					if (frame == null)
					{
						// throttle back if encoding happened too fast:

						long diff = Clock.now() - start;
						// At fps 20 the interval is 50 ms; if this pass took 30 ms the thread
						// sleeps 20 ms, and if it took longer it does not sleep.
						long timeout = (1000 / fps) - diff;

						if (timeout > 0)
							Thread.sleep(timeout);

						break;
					}

					encodeFrame(frame);
				}
			}

			AppseeLog.log(Box.I(""), 1);

			flushFrames();
		}
		catch (Exception ex)
		{
			// An exception here skips flushFrames and its call to finish, so finished stays false
			// and stop waits out its full limit.
			Logger.logError(ex, H264Utils.I(""));
		}
	}

	private void finish()
	{
		// finished is set only after reset, so stop never sees the recorder as done before its
		// state has been cleared.
		encoder = null;
		error = null;
        AppseeLog.log(Box.I(""), 1);
		reset();
		finished = true;
	}

	private void encodeFrame(ViewTracker frame)
	{
		boxCodec.start();
		drawRegions(frame);
		boxCodec.stop();

		h264Codec.start();

		// The first encoded frame sets the time origin, and every later frame's timestamp is
		// measured from it.
		if (firstFrameTime == 0)
			firstFrameTime = frame.getTime();

		// With firstFrameTime 1000 and a frame at 1250, the value passed to the encoder is 250000.
		long time = (frame.getTime() - firstFrameTime) * 1000;

		BitmapCanvas newBitmap = frame.getCanvas();

		// Don't save bitmaps with out of bounds PTS
		if (time > lastPts || lastPts == 0)
			try
			{
				encoder.addFrame(newBitmap, time);
				frameCount++;
				lastPts = time;
			}
			catch (Exception ex)
			{
				Logger.logError(ex, Box.I(""));
			}

		// Return the bitmap to the pool
		frame.setCanvas(null);
		bufferPool.release(newBitmap);
		h264Codec.stop();
	}

	private void logProgress()
	{
		try
		{
			long time = Clock.now();

			// Usage is logged at most once every LOG_INTERVAL_MS, that is every 2 s.
			if (time - lastLogTime > LOG_INTERVAL_MS)
			{
				AppseeLog.log(String.format(H264Utils.I(""), Clock.getUsage()), 1);
				lastLogTime = time;
			}
		}
		catch (Exception ex)
		{
			// Ignore...
		}
	}

	/**
	 * Maps the orientation to 90, 180 or 270 degrees (0 for any other value), scales from lastSize
	 * to screenSize and moves the canvas origin to the top-left of bounds in the rotated frame.
	 * Callers wrap it in save and restoreToCount so the transforms do not accumulate.
	 */
	private void applyRotation(Rect bounds, Property orientation, Canvas canvas)
	{
		int rotation = 0;

		switch (orientation)
		{

		case ROTATED_90:
			rotation = 90;
			break;

		case ROTATED_270:
			rotation = 270;
			break;

		case ROTATED_180:
			rotation = 180;
			break;

		default:

			break;
		}

		// Draw into the scaled version
		canvas.scale((float) screenSize.numerator / lastSize.numerator, (float) screenSize.denominator / lastSize.denominator);

		if (rotation > 0)
		{
			// Rotation is about the centre of bounds. For 90 and 270 the offset of half the width
			// minus height corrects for the swapped sides: a 200x100 box shifts by 50 on both axes
			// at 90.
			canvas.rotate(rotation, bounds.width() / 2f, bounds.height() / 2f);

			if (rotation == 90)
			{
				float diff = (bounds.width() - bounds.height()) / 2f;
				canvas.translate(diff, diff);
				canvas.translate(bounds.left, bounds.bottom - lastSize.numerator);
			}

			if (rotation == 270)
			{
				float diff = (bounds.width() - bounds.height()) / -2f;
				canvas.translate(diff, diff);
				canvas.translate(bounds.right - lastSize.denominator, bounds.top);
			}

			if (rotation == 180)
				canvas.translate(bounds.right - lastSize.numerator, bounds.bottom - lastSize.denominator);
		}
		else
			canvas.translate(bounds.left, bounds.top);
	}

	/**
	 * Paints each rect of the frame in the black paint set in the constructor, covering those
	 * regions before the frame is encoded.
	 */
	private void drawRegions(ViewTracker item)
	{
		if (!item.getRects().isEmpty())
		{
			h264Timer.start();
			Canvas canvas = item.getCanvas().getCanvas();

			for (Rect rect : item.getRects())
			{
				int savedCount = canvas.save();

				try
				{
					applyRotation(rect, item.getSource(), canvas);
					// The rect is drawn at the origin because applyRotation has already moved the
					// canvas to the rect's position.
					canvas.drawRect(new Rect(0, 0, rect.width(), rect.height()), paint);
				}
				finally
				{
					canvas.restoreToCount(savedCount);
				}
			}

			h264Timer.stop();
		}
	}

	private long idleSince = 0;

	@TargetApi(14)
	private boolean isVideoPlaying() throws Exception
	{
		// Returns true only during the first 750 ms after a visible SurfaceView, or on API 14 and
		// above a TextureView, is found. With detection at 10000 it stays true until 10749, and
		// idleSince resets once no such view is visible.
		Object[] views = WindowViewTracker.getInstance().getRootObjects();

		if (views != null && views.length != 0)
		{
			boolean result = false;

			for (Object root : views)
			{
				View parent = (View) root;

				if (ViewUtils.hasVisibleViewOfType(parent, SurfaceView.class) || ((Build.VERSION.SDK_INT >= 14) && (ViewUtils.hasVisibleViewOfType(parent, TextureView.class))))
				{
					result = true;
					break;
				}
			}

			if (result)
			{
				if (idleSince == 0)
					idleSince = Clock.now();

				return Clock.now() - idleSince < 750;
			}
			else
				// Video has just stopped
				idleSince = 0;

			return false;
		}
		else
			return false;
	}

	private ViewTracker createFrame() throws Exception
	{
		ViewTracker result = new ViewTracker();

		result.setTime(Clock.now());
		result.setSource(Clock.currentRotation());
		result.setCanvas(bufferPool.acquire());

		// Returns null when the pool has no free buffer, so callers must handle a missing frame.
		return result.getCanvas() != null ? result : null;
	}

	private void captureAndQueue() throws Exception
	{
		queueFrame(createFrame());
	}

	/**
	 * Draws every root view, ordered by window, into a pooled canvas, each one placed by
	 * applyRotation. If drawing fails, the buffer goes back to the pool and nothing is queued;
	 * with no root views nothing is acquired at all.
	 */
	private void captureViews() throws Exception
	{
		boxTimer.start();

		ViewTracker result = new ViewTracker();

		result.setTime(Clock.now());
		result.setSource(Clock.currentRotation());

		Object[] views = WindowViewTracker.getInstance().getRootObjects();

		if (views != null && views.length != 0)
		{
			result.setCanvas(bufferPool.acquire());

			if (result.getCanvas() != null)
			{
				boolean success = false;

				try
				{
					Canvas canvas = result.getCanvas().getCanvas();

					for (View item : ViewUtils.sortViewsByWindow(views))
					{
						int savedCount = canvas.save();

						try
						{
							applyRotation(ViewUtils.getScreenBounds(item), result.getSource(), canvas);
							item.draw(canvas);
						}
						finally
						{
							canvas.restoreToCount(savedCount);
						}
					}

					success = true;
				}
				catch (Exception e)
				{
					if (result.getCanvas() != null)
						bufferPool.release(result.getCanvas());

					Logger.logError(e, H264Utils.I(""));
					success = false;
				}

				if (success)
					queueFrame(result);

				boxTimer.stop();
			}
		}
	}

	/**
	 * Called once per frame interval. It skips capture when the blacklisted events list is
	 * non-empty and hasPendingCapture returns false, or when location is not allowed and there was
	 * a recent tap. When paused or rotating it queues a frame without drawing views, while a video
	 * is playing it only logs, and otherwise it captures the views.
	 */
	final void tick() throws Exception
	{
		OrientationTracker.getInstance().refresh();
		RemoteSettings settings = RemoteSettings.getInstance();

		if (settings.getBlacklistedEvents() != null && !settings.getBlacklistedEvents().isEmpty() && !hasPendingCapture())
			return;

		if (!settings.getAllowLocation() && TouchTracker.getInstance().hasRecentTap())
			return;

		if (paused || OrientationTracker.getInstance().isChanged())
			captureAndQueue(); // Don't capture views if paused or during rotation
		else if (isVideoPlaying())
			AppseeLog.log(H264Utils.I(""), 1);
		else
			captureViews();
	}

	private void queueFrame(ViewTracker frame)
	{
		if (frame != null)
		{
			// The frame's source is overwritten with the rotation current when it is queued.
			frame.setSource(OrientationTracker.getInstance().getRotation());

			synchronized (pendingFrames)
			{
				if (pendingFrames.size() > MAX_PENDING_FRAMES)
					Logger.logInfo(H264Utils.I(""));
				else
					pendingFrames.add(frame);
			}
		}
	}

	final void clearOutput()
	{
        AppseeLog.log(Box.I(""), 2);
		// Deletes the file at outputPath that start set up for this recording.
		FileStore.deleteRecursively(new File(outputPath));
	}
}

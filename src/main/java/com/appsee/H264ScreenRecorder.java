/*
 * Records screen frames to an MP4 file. Each bitmap goes to a native encoder that writes a
 * temporary storage file. On finish, that file is muxed with the collected frame timestamps. start
 * must succeed before addFrame or finish, because both throw when the native initialization
 * reported failure. Timestamps and the frame count are reset on every start, so one instance can
 * record several sessions in turn.
 */
package com.appsee;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jcodec.AVCMP4Mux;
import org.jcodec.MP4Muxer;
import org.jcodec.SliceHeader;

class H264ScreenRecorder implements ScreenRecorder
{
	private String muxName;
	private int width;
	private int height;
	private int bitrate;
	private int frameRate;
	private String tempPath;
	private boolean verbose;
	// true while the recorded frames are being muxed into the output file
	private boolean recording;
	private boolean initialized;
	/**
	 * Times each addFrame call between start and stop; finish logs the result.
	 */
	private Stopwatch guard = new Stopwatch(MP4Muxer.I(""));
	private int frameCount = 0;
	/**
	 * Holds one entry per frame, in addFrame order, and is handed to the muxer as the frame
	 * timing.
	 */
	private List<Long> timestamps = new ArrayList<Long>();

	public H264ScreenRecorder() {}

	@Override
	public boolean isRecording() { return recording; }
	
	@Override
	public void finish() throws Exception 
	{
		guard.log();
		if (!initialized) throw new Exception(SliceHeader.I(""));

		AppseeLog.log(MP4Muxer.I("") + frameCount, 1);

		// When D returns false the recording is still muxed, but finish throws afterwards, once
		// the recording flag is already cleared.
		boolean hasLib = AppseeNativeExtensions.D();
		if (!hasLib) AppseeLog.log(SliceHeader.I(""), 1);
		AppseeLog.log(MP4Muxer.I(""), 1);
		
		try
		{
			recording = true;
			Stopwatch muxGuard = new Stopwatch(SliceHeader.I(""));
			muxGuard.start();
			
				muxToFile();
				muxGuard.stop();
				muxGuard.log();
				
		} finally
		{
			// Runs even if muxing throws, so isRecording never stays true after a failed finish.
			recording = false;
		}
		if (!hasLib) throw new Exception(MP4Muxer.I(""));
	}

	@Override
	public void start(int width, int height, int bitrate, int frameRate, String muxName, boolean verbose) throws Exception
	{
		this.width = width;
		this.height = height;
		this.bitrate = bitrate;
		this.frameRate = frameRate;
		this.muxName = muxName;
		this.tempPath = RemoteSettings.getInstance().getServerUrl() + SliceHeader.I("") + ""; 
		this.verbose = verbose;		
		timestamps.clear();
		this.frameCount = 0;
		
		AppseeLog.log(MP4Muxer.I(""), 1);
		
		// Event counts are split into parallel arrays of names and codes, matched index for index,
		// for the native call.
		List<StatusInfo> eventCountsList = RemoteSettings.getInstance().getEventCounts();
		String[] eventCountNames = new String[eventCountsList.size()];
		int[] eventCountValues = new int[eventCountsList.size()];
		for (int i = 0; i < eventCountsList.size(); i++)
		{
			eventCountNames[i] = eventCountsList.get(i).message;
			eventCountValues[i] = eventCountsList.get(i).code;
		}

		initialized = AppseeNativeExtensions.I(
			FileStore.getStorageFile(tempPath).getAbsolutePath(), 
			this.width, this.height, this.frameRate, this.bitrate, 
			eventCountNames, eventCountValues, 
			RemoteSettings.getInstance().getSdkInitialized(), 
			AppseeLog.getLevel() <= 1, this.verbose);

		
		if (!initialized) throw new Exception(SliceHeader.I(""));
	}

	@Override
	public void addFrame(BitmapCanvas canvas, long timestamp) throws Exception
	{
		if (!initialized) throw new Exception(MP4Muxer.I(""));
		guard.start();

		if (verbose) { AppseeLog.log(SliceHeader.I(""), 1); }
		frameCount++;
		timestamps.add(timestamp);
		AppseeNativeExtensions.I(this.width, this.height, canvas.getBitmap(), timestamp, this.verbose);
		guard.stop();
	}
	
	/**
	 * If muxing throws, the delete is skipped and the temporary file stays in storage.
	 */
	private void muxToFile() throws Exception
	{
		File tempFile = FileStore.getStorageFile(tempPath);
		new AVCMP4Mux().muxH264File(tempFile, muxName, timestamps);
		FileStore.deleteRecursively(tempFile);
	}
}

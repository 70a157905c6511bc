/*
 * Contract for a frame recorder: start configures it, addFrame feeds timestamped bitmaps, finish
 * produces the output, and isRecording reports its busy flag.
 */
package com.appsee;

interface ScreenRecorder
{
	void finish() throws Exception;
	void start(int width, int height, int bitrate, int frameRate, String muxName, boolean verbose) throws Exception;
	void addFrame(BitmapCanvas canvas, long timestamp) throws Exception;
	boolean isRecording();
}

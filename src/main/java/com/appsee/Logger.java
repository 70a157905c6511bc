/*
 * Writes messages to AppseeLog at level 2 and, unless the RemoteSettings capture mode is DISABLED,
 * also appends them to the session log file through FileStore.appendSessionLog. logError adds the
 * exception text and stack trace first, and logAndRethrow logs and then throws.
 */
package com.appsee;

import android.util.Log;

import org.jcodec.PictureParameterSet;
import org.jcodec.SliceHeaderReader;

@SuppressWarnings("javadoc")
class Logger
{
	public static void logInfo(String message)
	{
		AppseeLog.log(message, 2);
		if (RemoteSettings.getInstance().getCaptureMode() != CaptureMode.DISABLED)
			FileStore.appendSessionLog(PictureParameterSet.I("") + message);
	}

	public static void logAndRethrow(Throwable e, String message) throws Exception
	{
		logError(e, message);
		// The new Exception carries only the text of e, not e as its cause, so callers see the
		// original stack trace only in the log.
		throw new Exception(SliceHeaderReader.I("") + e);
	}

	public static void logError(Throwable e, String message, boolean sendToServer)
	{
		// A null message becomes empty, so the concatenation below does not start with the text
		// "null".
		if (message == null)
			message = "";

		if (e != null)
			message += PictureParameterSet.I("") + e + SliceHeaderReader.I("") + Log.getStackTraceString(e);

		AppseeLog.logAt(message, 2);
		// With sendToServer false the message goes only to AppseeLog, never to the session log
		// file.
		if (sendToServer && RemoteSettings.getInstance().getCaptureMode() != CaptureMode.DISABLED)
			FileStore.appendSessionLog(PictureParameterSet.I("") + message);
	}

	public static void logError(Throwable e, String message)
	{
		logError(e, message, true);
	}
}

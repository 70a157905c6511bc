/*
 * Central logging helper: write drops messages below the static level, prefixes the rest with the
 * calling thread id, sends them to logcat as debug or error and, when file logging is on, also
 * appends them to the session log. A second path, dumpLogcatIfEnabled, runs only when the remote
 * LOGCAT flag is set. It copies logcat output into a storage file and stops after about one
 * second, at a marker line it logged itself, or when the file would reach 1 MiB. Failures of that
 * copy are logged, not thrown.
 */
package com.appsee;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.Date;

import org.jcodec.Debug;
import org.jcodec.NALUnit;

class AppseeLog
{
    public static final String TAG = "appsee";
    public static final int LEVEL_INFO = 1;
    public static final int LEVEL_WARN = 2;
    public static final int LEVEL_ERROR = 3;
    private static boolean fileLogging;
    /**
     * The default threshold is 3, so only error-level messages pass until setLevel lowers it.
     */
    private static int level = 3;
    /**
     * Running byte count for the logcat copy, shared by dumpLogcat and writeToFile; it starts at
     * the existing file length, so the cap covers the whole file, not just this copy.
     */
    private static long bytesWritten = 0L;
    public static final int READ_TIMEOUT_MS = 1000;


    private static void dumpLogcat() throws Exception
    {
        Process process = Runtime.getRuntime().exec(NALUnit.I(""));
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        FileOutputStream stream = null;
        // The marker is logged after the logcat process has started and carries the current date,
        // so reading up to it means output older than this call has been copied.
        String marker = Debug.I("") + (new Date()).toString();
        Log.d("appsee", marker);
        long startTime = Clock.now();
        bytesWritten = 0L;

        try
        {
            // copy logcat output until the marker line shows up, the time runs out or the size cap is hit
            while (Clock.now() - startTime <= 1000L)
            {
                // readLine blocks, so the one-second limit is checked only between lines.
                String line = reader.readLine();
                if (line == null)
                {
                    break;
                }

                if (line.contains(marker))
                {
                    break;
                }

                // The file is opened lazily, only once there is a first line to copy, and a header
                // line is written before it.
                if (stream == null)
                {
                    File file = FileStore.getStorageFile(NALUnit.I(""));
                    if (file.exists())
                    {
                        bytesWritten = file.length();
                    }

                    stream = new FileOutputStream(file, true);
                    if (!writeToFile(stream, Debug.I("")))
                    {
                        break;
                    }
                }

                if (!writeToFile(stream, line))
                {
                    break;
                }
            }
        }
        finally
        {
            // Runs even when a write throws; destroying the process ends the logcat command.
            if (stream != null)
            {
                stream.close();
            }

            reader.close();
            process.destroy();
        }

    }

    public static void logAt(String message, int messageLevel)
    {
        write(message, null, messageLevel, true);
    }

    public static void dumpLogcatIfEnabled()
    {
        if (RemoteSettings.getInstance().getEnabledFlags().contains(EventFlag.LOGCAT))
        {
            try
            {
                dumpLogcat();
            }
            catch (Exception e)
            {
                Logger.logError(e, NALUnit.I(""));
            }
        }

    }

    public static void log(String message, int messageLevel)
    {
        write(message, null, messageLevel, false);
    }

    public static void logException(String message, Exception exception, int messageLevel)
    {
        write(message, exception, messageLevel, false);
    }

    public static void setFileLogging(boolean enabled)
    {
        fileLogging = enabled;
    }

    public static int getLevel()
    {
        return level;
    }

    public static void write(String message, Exception exception, int messageLevel, boolean forceError)
    {
        // A message is kept only if its level is at least the threshold; with level 3, a level-2
        // warning is dropped.
        if (messageLevel >= level)
        {
            if (message == null)
            {
                message = "";
            }

            if (exception != null)
            {
                message = message + Debug.I("") + exception + NALUnit.I("") + Log.getStackTraceString(exception);
            }

            message = Debug.I("") + Thread.currentThread().getId() + NALUnit.I("") + message;
            // forceError, set only by logAt, sends a message of any level to the error channel;
            // otherwise only level 3 and above go there.
            if (!forceError && messageLevel < 3)
            {
                Log.d("appsee", message);
            }
            else
            {
                Log.e("appsee", message);
            }

            if (fileLogging)
            {
                FileStore.appendSessionLog(message);
            }
        }

    }

    private static boolean writeToFile(FileOutputStream stream, String line) throws Exception
    {
        boolean written = false;
        // The count grows even when the write is refused, so once the cap is passed every later
        // line is refused too.
        byte[] bytes = (line + Debug.I("")).getBytes();
        bytesWritten += (long)bytes.length;
        // 1048576 is 1 MiB; a line that would bring the total to or past it is not written, and
        // the false result ends the copy loop.
        if (bytesWritten < 1048576L)
        {
            stream.write(bytes);
            written = true;
        }

        return written;
    }

    public static void setLevel(int newLevel)
    {
        level = newLevel;
    }
}

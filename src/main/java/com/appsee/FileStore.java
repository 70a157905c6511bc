/*
 * Keeps files in one directory under the application's internal files directory. Every name is
 * resolved against getStorageDir, so reads, writes, listing, size checks and deletes all share
 * that root. Writes go through writeBytes, which overwrites or appends and skips null or empty
 * data. writeTextFile writes under a temporary name and renames afterwards, and appendSessionLog
 * appends timestamped lines to a single log file until it reaches MAX_FILE_SIZE. Writing into the
 * root throws an IOException from FileOutputStream unless the directory exists, which
 * ensureDirectory creates.
 */
package com.appsee;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jcodec.MathUtil;
import org.jcodec.VUIParameters;

class FileStore
{
    public static final String LOG_DIR_NAME = "log";
    public static final String ICO_EXTENSION = "ico";
    public static final String PNG_EXTENSION = "png";
    /**
     * 1048576 bytes is 1024 * 1024; appendSessionLog stops appending once the log file has reached
     * this size.
     */
    public final static int MAX_FILE_SIZE = 1048576;
    private final static String PRIVATE_TAG = "";

    public final static String BASE_PREFIX = "";
    public final static String TEMP_PREFIX = "";
    public final static String SUFFIX_A = "";
    public final static String SUFFIX_B = "";
    /**
     * collectFiles does not descend into directories with this name, so listAllFiles leaves out
     * their contents.
     */
    public static final String EXCLUDED_DIR_NAME = (VUIParameters.I("") + Appsee.DIR_SUFFIX);

    public static File getExistingFile(String filename)
    {
        File file = getStorageFile(filename);
        // Returns null instead of a File when nothing exists under the name, so callers test
        // existence with a null check.
        return file.exists() ? file : null;
    }

    public static byte[] readBytes(File file, long offset, long length) throws IOException
    {
        // The buffer is clamped to the bytes left after offset: a 100-byte file read at offset 40
        // with length 100 gives a 60-byte buffer. An offset past the end makes the size negative,
        // and new byte[] then throws NegativeArraySizeException.
        byte[] buffer = new byte[(int) Math.min(length, file.length() - offset)];
        FileInputStream stream = null;

        try
        {
            stream = new FileInputStream(file);
            stream.skip(offset);
            stream.read(buffer);
        }
        finally
        {
            // Errors from close are swallowed so they cannot replace the result or an exception
            // already thrown by the read.
            if (stream != null)
                try
                {
                    stream.close();
                }
                catch (Exception e)
                {
                }
        }

        return buffer;
    }

    private static void collectFiles(File dir, List<File> result)
    {
        // Walks the tree depth first, adding each regular file as an absolute File and recursing
        // into every directory except EXCLUDED_DIR_NAME.
        for (File file: dir.listFiles())
            if (file.isDirectory() && !file.getName().equals(EXCLUDED_DIR_NAME))
                collectFiles(file, result);
            else if (!file.isDirectory())
                result.add(file.getAbsoluteFile());
    }

    public static void ensureDirectory() throws IOException
    {
        File dir = getStorageDir();

        // mkdirs returns false when the directory already exists, so the check below also accepts
        // an existing directory as success.
        boolean result = dir.mkdirs();

        if (result)
            AppseeLog.log(VUIParameters.I(""), 1);

        // Throws only when nothing was created and the path is not an existing directory, for
        // example when a regular file already has that name.
        if (!(result || (dir.exists() && dir.isDirectory())))
            throw new IOException(MathUtil.I(""));
    }

    public static byte[] drawableToPng(Drawable drawable)
    {
        Bitmap bmp = ViewUtils.drawableToBitmap(drawable);
        ByteArrayOutputStream stream = null;

        try
        {
            stream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument 100 has no effect on the bytes produced.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
            return stream.toByteArray();
        }
        finally
        {
            if (stream != null)
                try
                {
                    stream.close();
                }
                catch (IOException e)
                {
                }
        }
    }

    public static void writeTextFile(String content, String filename) throws IOException
    {
        // The name gets a lookup and TEMP_PREFIX appended. The data is written under that name
        // plus a further suffix and then renamed to drop the suffix, so the final name appears
        // only after all bytes are written.
        filename = filename + MathUtil.I("") + TEMP_PREFIX;
        File file = getStorageFile(filename + VUIParameters.I(""));

        // When the temporary file already exists, only a message is logged and nothing is written.
        if (file.exists())
        {
            Logger.logInfo(MathUtil.I(""));
        }
        else
        {
            AppseeLog.log(VUIParameters.I("") + file.getAbsolutePath(), 1);
            writeBytes(file, content.getBytes(), false);

            file.renameTo(getStorageFile(filename));
        }
    }

    /**
     * Null or absent files are ignored. Regular files found anywhere below a directory are
     * deleted.
     */
    public static void deleteRecursively(File file)
    {
        if (file != null && file.exists())
            if (file.isDirectory())
                for (String child : file.list())
                    deleteRecursively(new File(file, child));
            else
                file.delete();
    }

    public static List<File> listAllFiles()
    {
        List<File> result = new ArrayList<File>();
        File storageDir = getStorageDir();

        // A missing root yields an empty list, because collectFiles is never called on an absent
        // directory.
        if (storageDir.exists())
        {
            collectFiles(storageDir, result);
        }
        return result;
    }

    public static void appendSessionLog(String message)
    {
        try
        {
            File file = getStorageFile(MathUtil.I(""));

            // One line may push the file past the limit. At 1048570 bytes a 50-byte line is still
            // appended, giving 1048620 bytes, and every later line is dropped.
            if (!file.exists() || file.length() < MAX_FILE_SIZE)
            {
                byte[] data = (Session2.getInstance().getElapsedTime() + VUIParameters.I("") + message + MathUtil.I("")).getBytes();

                writeBytes(file, data, true);
            }
        }
        catch (Exception exception)
        {
            // Every failure is written to the Android log and swallowed, so logging never throws
            // into its callers.
            Log.e("", VUIParameters.I(""), exception);
        }
    }

    public static void saveDrawable(String id, Drawable drawable) throws IOException
    {
        if (null != drawable)
        {
            AppseeLog.log(MathUtil.I("") + id, 1);
            saveBytes(id, drawableToPng(drawable));
        }
    }

    public static void saveBytes(String filename, byte[] bytes) throws IOException
    {
        writeBytes(getStorageFile(filename), bytes, false);
    }

    private static void writeBytes(File output, byte[] bytes, boolean append) throws IOException
    {
        // For null or empty data the file is never opened, so it is neither created nor truncated.
        if (bytes != null && bytes.length != 0)
        {
            FileOutputStream stream = null;

            try
            {
                stream = new FileOutputStream(output, append);
                stream.write(bytes);
            }
            finally
            {
                // close sits in finally so the handle is released even if write throws; an
                // exception from close itself propagates.
                if (stream != null)
                    stream.close();
            }
        }
    }

    /**
     * Returns 0 for a missing path. Otherwise it adds up the lengths of all files below the
     * directory, recursing into subdirectories.
     */
    private static long directorySize(File dir)
    {
        if (dir.exists())
        {
            long result = 0;
            File[] fileList = dir.listFiles();

            for (int i = 0; i < fileList.length; i++)
                // Recursive call if it's a directory
                if (fileList[i].isDirectory())
                    result += directorySize(fileList[i]);
                else
                    // Sum the file size in bytes
                    result += fileList[i].length();
            return result;
        }
        else
            return 0;
    }

    public static File getStorageFile(String filename)
    {
        return new File(getStorageDir(), filename);
    }

    public static File getSubFile(String dirName, String filename)
    {
        // The subdirectory is created on demand, but the returned file itself is not created.
        String fullPath = getStorageDir() + File.separator + dirName;
        File directory = new File(fullPath);

        if (!directory.exists())
            directory.mkdirs();

        return new File(fullPath, filename);
    }

    public static boolean isOverLimit(int size)
    {
        long totalSize = directorySize(getStorageDir());

        // The limit is inclusive: with size 1048576 and exactly 1048576 bytes stored, the method
        // returns true.
        return totalSize >= size;
    }

    @SuppressWarnings("deprecation")
    private static File getStorageDir()
    {
        // The root is the application's private files directory joined with PRIVATE_TAG, so
        // AppContextHolder must already hold the application.
        return new File(AppContextHolder.getApplication().getFilesDir() + File.separator + PRIVATE_TAG);
    }
}

/*
 * Decodes the image file named in a start intent, scales it to a width chosen by the type extra,
 * and turns it upright from its EXIF orientation. It then writes the result as a PNG in the cache
 * directory and broadcasts BMP_ACTION with that path. Callers launch it with startService and
 * listen through registerBroadcast. A success broadcast carries the temp path and the video URL,
 * and a failure carries an empty path with success false. onHandleIntent stores orientation and
 * videoUrl in static fields that getScaledAndRotatedByType and returnSuccessResult read later in
 * the same request, so those fields must be set first.
 */
package com.dortarex.fw.service;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.dortarex.common.utils.RLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

public class MediaUploadService extends IntentService {

    public final static int TYPE_PROFILE_PICTURE_SCALE_AND_UPLOAD = 0;

    public final static int TYPE_SIMPLE_UPLOAD = 3;

    public final static String URL_PARAM_EXTRA = "url_param";

    public final static String URL_VIDEO_PARAM_EXTRA = "url_video_param";

    public final static String TYPE_PARAM_EXTRA = "type_param";

    public final static String BMP_ACTION = "BMP_ACTION";

    public final static String SUCCESS_EXTRA = "success";

    public final static String URL_EXTRA = "url";

    public final static String URL_VIDEO_EXTRA = "url_video";

    /**
     * EXIF orientation of the image being handled, read by getScaledAndRotatedByType. It is only
     * overwritten when the EXIF read succeeds, so a failed read keeps the value from the previous
     * intent.
     */
    public static int orientation = 0;

    public static ArrayList<Bitmap> bmps = new ArrayList<>();

    /**
     * Set from each intent, and null when the video extra is absent, as with startService below.
     * It is echoed back unchanged in the success broadcast.
     */
    public static String videoUrl = null;

    public MediaUploadService() {
        super("MediaUploadService");
    }

    public MediaUploadService(String name) {
        super(name);
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 stores 2 bytes per pixel instead of 4 and drops alpha, which halves the memory
        // of large photos.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        String url = intent.getStringExtra(URL_PARAM_EXTRA);
        videoUrl = intent.getStringExtra(URL_VIDEO_PARAM_EXTRA);
        // A missing type extra falls back to 0, the profile picture path with its 512 px width.
        int type = intent.getIntExtra(TYPE_PARAM_EXTRA, 0);
        RLog.d("OUTERNICE", "---->" + url);
        Bitmap bmp = BitmapFactory.decodeFile(url.replaceAll("file://", ""), options);
        try {
            // Orientation defaults to 1, upright, when the file has no orientation tag.
            orientation = (new ExifInterface(url.replaceAll("file://", ""))).getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
            RLog.d("AAAAAAAAAAAAAAAA", "WWWWWWWWWWWOOOOWWW" + orientation);

        } catch (IOException e) {
            e.printStackTrace();
        }


        // Scaling may return the decoded source itself, so it is recycled only when a new bitmap was made.
        if (bmp == null) {
            returnFailResult();
            return;
        }
        Bitmap scaled = getScaledAndRotatedByType(bmp, type);
        if (scaled != bmp) {
            bmp.recycle();
        }
        // Only types 0 and 3 produce a broadcast; for any other type nothing is sent.
        switch (type) {
            case TYPE_PROFILE_PICTURE_SCALE_AND_UPLOAD:
            case TYPE_SIMPLE_UPLOAD:
                returnSuccessResult(scaled);
                break;
            default:

                break;
        }

    }


    /**
     * Saves the bitmap under a unique name, cacheDir + "/temp" + current millis + ".png", then
     * recycles it, so the caller must not touch it afterwards. The broadcast reports success and
     * the path even if saving failed, because saveFileToTemp only prints its errors.
     */
    private void returnSuccessResult(Bitmap scaled) {
        Intent intentUpdate = new Intent();
        intentUpdate.setAction(BMP_ACTION);
        intentUpdate.addCategory(Intent.CATEGORY_DEFAULT);
        String path = getCacheDir() + "/" + "temp";
        path += new Date().getTime() + ".png";
        saveFileToTemp(scaled, path);
        scaled.recycle();

        intentUpdate.putExtra(SUCCESS_EXTRA, true);
        intentUpdate.putExtra(URL_EXTRA, path);
        intentUpdate.putExtra(URL_VIDEO_EXTRA, videoUrl);
        sendBroadcast(intentUpdate);
    }

    /**
     * The failure broadcast uses the same action and category as the success one, so one receiver
     * gets both and must check SUCCESS_EXTRA.
     */
    private void returnFailResult() {
        Intent intentUpdate = new Intent();
        intentUpdate.setAction(BMP_ACTION);
        intentUpdate.addCategory(Intent.CATEGORY_DEFAULT);
        intentUpdate.putExtra(URL_EXTRA, "");
        intentUpdate.putExtra(SUCCESS_EXTRA, false);
        sendBroadcast(intentUpdate);
    }



    /**
     * PNG is lossless, so the quality value 85 has no effect. Null input returns without writing
     * anything.
     */
    public static void saveFileToTemp(Bitmap scaled, String path) {
        if (scaled == null || path == null) return;
        File f = new File(path);

        FileOutputStream fos;
        try {
            fos = new FileOutputStream(f);
            scaled.compress(Bitmap.CompressFormat.PNG, 85, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }


    /**
     * Sets only the URL and type, so a request started here always reports a null video URL.
     */
    public static void startService(Context context, String url, int type) {
        Intent intent = new Intent(context,
                MediaUploadService.class);
        intent.putExtra(URL_PARAM_EXTRA, url);
        intent.putExtra(TYPE_PARAM_EXTRA, type);
        context.startService(intent);
    }


    /**
     * The filter matches the action plus the default category that both result intents add.
     */
    public static void registerBroadcast(Context context,
                                         BroadcastReceiver broadcastReceiver) {
        IntentFilter regFilterUpdate = new IntentFilter(BMP_ACTION);
        regFilterUpdate.addCategory(Intent.CATEGORY_DEFAULT);
        context.registerReceiver(broadcastReceiver, regFilterUpdate);

    }

    public static void unregisterReciever(Context context,
                                          BroadcastReceiver broadcastReceiver) {
        context.unregisterReceiver(broadcastReceiver);
    }


    /**
     * Picks the target width (512 for profile pictures, 2048 for simple uploads), then rotates by
     * the stored EXIF orientation. Each intermediate bitmap it creates is recycled once it is
     * replaced.
     */
    public Bitmap getScaledAndRotatedByType(Bitmap original, int type) {
        Bitmap rot = null;
        switch (type) {
            case TYPE_PROFILE_PICTURE_SCALE_AND_UPLOAD:
                rot = getScaled(original, 512);
                break;
            case TYPE_SIMPLE_UPLOAD:
                rot = getScaled(original, 2048);
                break;

        }
        Matrix matrix = new Matrix();

        Bitmap rotatedBitmap;

        // EXIF orientation: 6 = 90, 3 = 180, 8 = 270 degrees
        if (orientation == 6) {
            matrix.postRotate(90);
        } else if (orientation == 3) {
            matrix.postRotate(180);
        } else if (orientation == 8) {
            matrix.postRotate(270);
        }

        // With no rotation the matrix is identity, and createBitmap can return its source
        // unchanged; the check below avoids recycling the bitmap that is returned.
        rotatedBitmap = Bitmap.createBitmap(rot, 0, 0, rot.getWidth(), rot.getHeight(), matrix, true); // rotating bitmap


        if (rotatedBitmap != rot) {
            rot.recycle();
            rot = rotatedBitmap;
        }
        return rot;
    }

    /**
     * Scales both sides by newWidth / width, so 4000x3000 with newWidth 512 uses a factor of 0.128
     * and gives 512x384. A source narrower than newWidth is enlarged, for example 1000 to 2048 by
     * a factor of 2.048. Passing false for filter means no bilinear filtering.
     */
    public Bitmap getScaled(Bitmap bm, int newWidth) {
        int width = bm.getWidth();
        int height = bm.getHeight();

        // scale both dimensions by the width ratio to keep the aspect
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = scaleWidth;

        // create a matrix for the manipulation
        Matrix matrix = new Matrix();
        // resize the bit map
        matrix.postScale(scaleWidth, scaleHeight);

        // recreate the new Bitmap
        Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height,
                matrix, false);
        return resizedBitmap;
    }


}

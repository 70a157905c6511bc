/*
 * Lets a screen pick a picture either by camera capture or from the gallery, through a two-choice
 * dialog whose actions start the matching picker for a result. The camera's target path is fixed
 * in cameraFilePath before the capture starts. The gallery path is resolved afterwards, and
 * provider content is copied into the cache. Both branches meet in onActivityResultURL, which the
 * caller must invoke from its own onActivityResult with the unchanged request code, so the
 * required order is initiate, then result.
 */
package com.dortarex.common.utils;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.dortarex.common.interfaces.Action;
import com.dortarex.common.interfaces.TAction;
import com.dortarex.ui.dialog.systemdialogs.SelectImageSourceDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

/**
 * Gets a picture from the camera or the gallery. The picker's result comes back to the caller's
 * onActivityResult, which passes it to onActivityResultURL to get the picture's local file path.
 */
public class MultiSourceMediaSetter {

    /**
     * These codes are matched in onActivityResultURL. Any other code, such as the crop's, falls
     * through untouched.
     */
    private static final int REQUEST_CAMERA = 7101;
    private static final int REQUEST_GALLERY = 7102;

    /**
     * File the camera app writes to. Static, because the result arrives in another call, maybe
     * in a recreated screen.
     */
    private static String cameraFilePath;

    /**
     * The Activity variant starts the pickers itself, so the result lands in the activity's
     * onActivityResult.
     */
    public static void initiatePhotoOnlySelectionSelection(final Activity activity) {
        new SelectImageSourceDialog(activity, new Action() {
            @Override
            public void execute() {
                activity.startActivityForResult(cameraIntent(activity), REQUEST_CAMERA);
            }
        }, new Action() {
            @Override
            public void execute() {
                activity.startActivityForResult(galleryIntent(), REQUEST_GALLERY);
            }
        }).show();
    }

    /**
     * The fragment starts the pickers, so the result reaches its own onActivityResult.
     */
    public static void initiatePhotoOnlySelectionSelection(final Fragment fragment) {
        new SelectImageSourceDialog(fragment.getActivity(), new Action() {
            @Override
            public void execute() {
                startCameraImageCapture(fragment);
            }
        }, new Action() {
            @Override
            public void execute() {
                fragment.startActivityForResult(galleryIntent(), REQUEST_GALLERY);
            }
        }).show();
    }

    /**
     * Public so a fragment can skip the source dialog and go straight to the camera. It still sets
     * cameraFilePath through cameraIntent.
     */
    public static void startCameraImageCapture(Fragment fragment) {
        fragment.startActivityForResult(cameraIntent(fragment.getActivity()), REQUEST_CAMERA);
    }

    /**
     * Hands the picked picture's path to action. Results of other requests (a crop, for example)
     * and cancelled picks are ignored.
     */
    public static void onActivityResultURL(Activity activity, int requestCode, int resultCode, Intent data, TAction<String> action) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // A camera result needs no Intent data, because the picture was written to the
        // EXTRA_OUTPUT file, so the stored path is used instead.
        if (requestCode == REQUEST_CAMERA && cameraFilePath != null) {
            action.execute(cameraFilePath);
        } else if (requestCode == REQUEST_GALLERY && data != null && data.getData() != null) {
            String path = toFilePath(activity, data.getData());
            if (path != null) {
                action.execute(path);
            }
        }
    }

    private static Intent cameraIntent(Context context) {
        // Uses the app-specific external pictures dir, or the internal cache when
        // getExternalFilesDir returns null because external storage is unavailable.
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = context.getCacheDir();
        }
        // The time in ms gives each capture its own file name, in the form camera<ms>.jpg.
        cameraFilePath = new File(dir, "camera" + new Date().getTime() + ".jpg").getAbsolutePath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraFilePath)));
        return intent;
    }

    private static Intent galleryIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        return intent;
    }

    /**
     * A file Uri is its path. Content from a provider is copied into the cache dir, because the
     * upload service reads a file path.
     */
    private static String toFilePath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // The cached copy is named by the time in ms and has no extension.
        File file = new File(context.getCacheDir(), "picked" + new Date().getTime());
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int read;
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            out.close();
        } catch (IOException e) {
            RLog.d("MultiSourceMediaSetter", "Can't read " + uri + ": " + e.getMessage());
            // Null makes onActivityResultURL skip the action, so a failed copy leaves only the log
            // line.
            return null;
        }
        return file.getAbsolutePath();
    }
}

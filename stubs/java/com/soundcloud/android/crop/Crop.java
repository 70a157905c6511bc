// Stand-in for the app's fork of com.soundcloud.android.crop.Crop (the served 0.9.10/1.0.x lack the fork's
// members): builds the request for CropImageActivity and starts it, one crop at a time (isInCrop stays set
// until the caller's onActivityResult clears it). The fork's screen also offers frames and a caption when
// started with withFilters; getImageText hands back the caption of the last crop.
package com.soundcloud.android.crop;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

public class Crop {
    public static final int REQUEST_CROP = 6709;
    static final String EXTRA_SQUARE = "square";
    static final String EXTRA_MAX_X = "max_x";
    static final String EXTRA_MAX_Y = "max_y";
    static final String EXTRA_FILTERS = "filters";

    public static boolean isInCrop = false;
    static String imageText = "";

    private final Intent cropIntent = new Intent();

    public Crop(Uri source) {
        cropIntent.setData(source);
    }

    public Crop output(Uri output) {
        cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        return this;
    }

    public Crop asSquare() {
        cropIntent.putExtra(EXTRA_SQUARE, true);
        return this;
    }

    public Crop withMaxSize(int width, int height) {
        cropIntent.putExtra(EXTRA_MAX_X, width);
        cropIntent.putExtra(EXTRA_MAX_Y, height);
        return this;
    }

    public void start(Activity activity, boolean withFilters) {
        if (begin(withFilters))
            activity.startActivityForResult(getIntent(activity), REQUEST_CROP);
    }

    public void start(Context context, Fragment fragment, boolean withFilters) {
        if (begin(withFilters))
            fragment.startActivityForResult(getIntent(context), REQUEST_CROP);
    }

    private boolean begin(boolean withFilters) {
        if (isInCrop)
            return false;
        isInCrop = true;
        imageText = "";
        cropIntent.putExtra(EXTRA_FILTERS, withFilters);
        return true;
    }

    private Intent getIntent(Context context) {
        cropIntent.setClass(context, CropImageActivity.class);
        return cropIntent;
    }

    public static Uri getOutput(Intent result) {
        return result.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
    }

    public static String getImageText() {
        return imageText;
    }
}

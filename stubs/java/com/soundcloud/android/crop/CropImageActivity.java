// Stand-in for the crop fork's CropImageActivity (see Crop): shows the picture cut to a centred square
// (when asked) and scaled down to the size limit; with filters it also offers the frames of
// FillterPickerAdapter and a caption. Done writes the result, with the chosen frame drawn over it, as JPEG
// to the output Uri and returns RESULT_OK with that Uri; Cancel returns RESULT_CANCELED.
package com.soundcloud.android.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import it.sephiroth.android.library.widget.HListView;

public class CropImageActivity extends Activity {
    private Bitmap cropped;
    /** Drawable id of the chosen frame, 0 for none. */
    private int frame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crop__activity_crop);
        Intent intent = getIntent();
        try {
            cropped = crop(intent.getData(), intent.getBooleanExtra(Crop.EXTRA_SQUARE, false),
                    intent.getIntExtra(Crop.EXTRA_MAX_X, 0), intent.getIntExtra(Crop.EXTRA_MAX_Y, 0));
        } catch (IOException e) {
            cropped = null;
        }
        if (cropped == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        ((ImageView) findViewById(R.id.crop_image)).setImageBitmap(cropped);
        if (intent.getBooleanExtra(Crop.EXTRA_FILTERS, false)) {
            final ImageView filterImage = (ImageView) findViewById(R.id.filter_image);
            ((HListView) findViewById(R.id.fillter_picker)).setAdapter(new FillterPickerAdapter(this, new TAction<Integer>() {
                @Override
                public void execute(Integer value) {
                    frame = value;
                    filterImage.setImageResource(value);
                }
            }));
        } else {
            findViewById(R.id.filter_preview_layout).setVisibility(View.GONE);
        }
        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private Bitmap crop(Uri source, boolean square, int maxWidth, int maxHeight) throws IOException {
        Bitmap bitmap;
        try (InputStream in = getContentResolver().openInputStream(source)) {
            // Decodes at full size and ignores EXIF rotation, while the library's screen samples
            // large pictures down and turns them by their EXIF orientation.
            bitmap = BitmapFactory.decodeStream(in);
        }
        if (bitmap == null)
            return null;
        // Without asSquare the whole picture is kept, while the library's screen lets the user
        // drag and size a crop box, square or free.
        if (square) {
            int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
            bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
        }
        if (maxWidth > 0 && maxHeight > 0 && (bitmap.getWidth() > maxWidth || bitmap.getHeight() > maxHeight)) {
            float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        }
        return bitmap;
    }

    private void save() {
        Bitmap result = cropped;
        if (frame != 0) {
            result = cropped.copy(Bitmap.Config.ARGB_8888, true);
            Drawable overlay = getResources().getDrawable(frame);
            overlay.setBounds(0, 0, result.getWidth(), result.getHeight());
            overlay.draw(new Canvas(result));
        }
        Uri output = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Like openInputStream, a file Uri is opened directly.
        try (OutputStream out = "file".equals(output.getScheme()) ? new FileOutputStream(output.getPath())
                : getContentResolver().openOutputStream(output)) {
            result.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        Crop.imageText = ((EditText) findViewById(R.id.image_text_edit)).getText().toString();
        setResult(RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
        finish();
    }
}

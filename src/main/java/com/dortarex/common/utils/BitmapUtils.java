/*
 * Turns any bitmap into a circular image by painting a circle, filled through a shader that
 * samples the source, onto a new square bitmap.
 */
package com.dortarex.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

public class BitmapUtils {

    /**
     * Crops the centre square of the bitmap to a circle. The result is ARGB_8888, so the corners
     * are transparent even when the source has no alpha channel (RGB_565).
     */
    public static Bitmap getRoundedShape(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);

        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        // Shifts the shader so the centre square of the source lands at the output's origin. For
        // example, a 300x200 source gives size 200 and offsets of -50 in x and 0 in y, so columns
        // 50 to 249 are kept.
        matrix.setTranslate(-(source.getWidth() - size) / 2f, -(source.getHeight() - size) / 2f);
        shader.setLocalMatrix(matrix);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);
        new Canvas(output).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return output;
    }
}

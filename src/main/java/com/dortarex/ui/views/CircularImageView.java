/*
 * ImageView whose onDraw turns the current drawable into a bitmap and paints it through a
 * BitmapShader into a circle. If border is on, it first draws a filled disc in the border paint,
 * which the picture then covers except for an outer ring. Border, width, colour and shadow are
 * read from XML once, in the constructor; setBorderColor and setShouldPerformCircle change state
 * and redraw. With circling off, or when no bitmap can be made, drawing falls back to ImageView.
 */
package com.dortarex.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dortarex.R;

/**
 * ImageView that shows its picture centre-cropped into a circle inside a coloured ring. With
 * setShouldPerformCircle(false) it draws like a plain ImageView, e.g. for button art or a
 * placeholder after a failed load.
 */
public class CircularImageView extends ImageView {

    private boolean shouldPerformCircle = true;
    private boolean border;
    /**
     * Ring thickness in pixels, taken off the radius. The default is 2dp, for example 3 px at
     * density 1.5.
     */
    private int borderWidth;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircularImageView(Context context) {
        this(context, null);
    }

    public CircularImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircularImageView, defStyle, 0);
        border = a.getBoolean(R.styleable.CircularImageView_border, true);
        borderWidth = a.getDimensionPixelSize(R.styleable.CircularImageView_border_width,
                Math.round(2 * context.getResources().getDisplayMetrics().density));
        borderPaint.setColor(a.getColor(R.styleable.CircularImageView_border_color, Color.WHITE));
        if (a.getBoolean(R.styleable.CircularImageView_shadow, false)) {
            // Shadow layers on shapes render only in software, so the view is given a software
            // layer.
            setLayerType(LAYER_TYPE_SOFTWARE, borderPaint);
            // Blur radius 4, offset 2 px downward, in gray.
            borderPaint.setShadowLayer(4f, 0f, 2f, Color.GRAY);
        }
        a.recycle();
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
        invalidate();
    }

    public void setShouldPerformCircle(boolean shouldPerformCircle) {
        this.shouldPerformCircle = shouldPerformCircle;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With circling off the bitmap stays null and the plain ImageView path runs.
        Bitmap bitmap = shouldPerformCircle ? toBitmap(getDrawable()) : null;
        if (bitmap == null) {
            super.onDraw(canvas);
            return;
        }
        // The centre is the view's centre, while the radius comes from the size inside the
        // padding.
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // For example, a 100x80 view with 10 px padding on every side gives min(80, 60) / 2 = 30.
        float radius = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        if (border) {
            // The disc is filled, and the smaller picture circle drawn after it leaves only a ring
            // borderWidth wide showing.
            canvas.drawCircle(cx, cy, radius, borderPaint);
            radius -= borderWidth;
        }
        // Scales the shorter side to the circle's diameter and centres the picture on it.
        float scale = 2 * radius / Math.min(bitmap.getWidth(), bitmap.getHeight());
        Matrix matrix = new Matrix();
        // For example, radius 28 and a 200x100 bitmap give scale 56 / 100 = 0.56, so the bitmap
        // becomes 112x56. The short side then spans the circle and the long side is cropped.
        matrix.setScale(scale, scale);
        // Translating after scaling moves the scaled bitmap's centre onto (cx, cy).
        matrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
        // CLAMP would repeat edge pixels outside the bitmap; the short-side fit keeps the circle
        // covered by the picture itself.
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        canvas.drawCircle(cx, cy, radius, paint);
    }

    private Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            // The drawable's own bitmap is returned without rendering.
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // There is no bitmap for a missing drawable or a view not yet laid out, which sends onDraw
        // to the ImageView path.
        if (drawable == null || getWidth() == 0 || getHeight() == 0) {
            return null;
        }
        // Drawables without an intrinsic size report -1 and are rendered at the view's size
        // instead.
        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : getWidth();
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : getHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The drawable's bounds belong to the ImageView, so they are put back after drawing.
        Rect bounds = drawable.copyBounds();
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        drawable.setBounds(bounds);
        return bitmap;
    }
}

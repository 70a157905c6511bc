/*
 * Helper owned by a layout: init stores the view and builds a grey dashed stroke paint scaled by
 * density. The layout's onDraw must forward here, which strokes a rounded rect the size of the
 * view. init has to run before the first draw.
 */
package com.dortarex.ui.views.helpers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * Draws a dotted rounded frame around a layout (DotBoxLinear, DotBoxRelative).
 */
public class DotBoxHelper {

    private View view;
    private float strokeWidth;
    private float cornerRadius;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public void init(Context context, View view) {
        this.view = view;
        float density = context.getResources().getDisplayMetrics().density;
        strokeWidth = 2 * density;
        cornerRadius = 8 * density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(Color.parseColor("#B3B3B3"));
        // Dashes 2dp long with 4dp gaps, for example 4 px on and 8 px off at density 2.
        paint.setPathEffect(new DashPathEffect(new float[]{2 * density, 4 * density}, 0));
        // Layouts skip onDraw unless told they draw.
        view.setWillNotDraw(false);
    }

    public void onDraw(Canvas canvas) {
        // A stroke straddles its outline, so insetting by half its width keeps it inside the view.
        // For example, a 4 px stroke gets a 2 px inset.
        float inset = strokeWidth / 2;
        rect.set(inset, inset, view.getWidth() - inset, view.getHeight() - inset);
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
    }
}

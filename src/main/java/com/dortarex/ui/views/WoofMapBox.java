/*
 * Map view that keeps LatLng points in a lock-guarded list. After the base map draws, it projects
 * each point to screen pixels and strokes them as one polyline. A Runnable that posts itself again
 * invalidates the view every FRAME_MS while inUpdateLoop is set. startUpdates begins that loop
 * only once, and stopUpdates clears the flag and removes any pending post.
 */
package com.dortarex.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.views.util.Projection;
import com.dortarex.flavor_base.ui.views.FlavourBaseWoofMapBox;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's map: draws the walk path over the map and, between startUpdates and stopUpdates,
 * redraws itself every frame so moving markers and the growing path stay current.
 */
public class WoofMapBox extends FlavourBaseWoofMapBox {

    /**
     * 40 ms between redraws, which is 25 frames a second.
     */
    private static final int FRAME_MS = 40;

    /**
     * Points arrive from location callbacks as well as the UI thread.
     */
    private final List<LatLng> path = new ArrayList<>();
    private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * startUpdates posts only while this is false, so repeated calls do not start a second loop.
     */
    private boolean inUpdateLoop = false;
    private final Runnable update = new Runnable() {
        @Override
        public void run() {
            if (inUpdateLoop) {
                invalidate();
                // Posts itself again; the flag check above ends the loop if stopUpdates ran while
                // a run was pending.
                postDelayed(this, FRAME_MS);
            }
        }
    };

    public WoofMapBox(Context aContext, AttributeSet attrs) {
        super(aContext, attrs);
        pathPaint.setColor(Color.parseColor("#75B2AD"));
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
    }

    public void addPointToPathOverlay(LatLng point) {
        synchronized (path) {
            path.add(point);
        }
        // postInvalidate works from any thread, unlike invalidate, so location callbacks may call
        // this.
        postInvalidate();
    }

    public void clearPathOverlay() {
        synchronized (path) {
            path.clear();
        }
        postInvalidate();
    }

    public void startUpdates() {
        if (!inUpdateLoop) {
            inUpdateLoop = true;
            post(update);
        }
    }

    public void stopUpdates() {
        inUpdateLoop = false;
        removeCallbacks(update);
    }

    public boolean isInUpdateLoop() {
        return inUpdateLoop;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Projection projection = getProjection();
        // The path is rebuilt from the geographic points on every draw because their pixel
        // positions change with pan and zoom.
        Path line = new Path();
        PointF p = new PointF();
        // Holding the lock through the loop stops adders from changing the list while it is read.
        synchronized (path) {
            for (int i = 0; i < path.size(); i++) {
                projection.toPixels(path.get(i), p);
                if (i == 0)
                    line.moveTo(p.x, p.y);
                else
                    line.lineTo(p.x, p.y);
            }
        }
        // An empty list gives an empty Path, which draws nothing.
        canvas.drawPath(line, pathPaint);
    }
}

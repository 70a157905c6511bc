// Stand-in for the Mapbox Android SDK 0.x fork (not served): screen pixels <-> positions, Web Mercator
// with 256 px tiles, for the map's centre, zoom and size when it was taken.
package com.mapbox.mapboxsdk.views.util;

import android.graphics.PointF;

import com.mapbox.mapboxsdk.api.ILatLng;
import com.mapbox.mapboxsdk.geometry.LatLng;

public class Projection {
    private static final double MAX_LATITUDE = 85.05112878;
    private final double worldSize;
    private final double centerX;
    private final double centerY;
    private final int width;
    private final int height;

    public Projection(ILatLng center, float zoom, int width, int height) {
        this.worldSize = 256 * Math.pow(2, zoom);
        this.centerX = worldX(center.getLongitude());
        this.centerY = worldY(center.getLatitude());
        this.width = width;
        this.height = height;
    }

    private double worldX(double longitude) {
        return (longitude + 180) / 360 * worldSize;
    }

    private double worldY(double latitude) {
        double rad = Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude)));
        return (1 - Math.log(Math.tan(rad) + 1 / Math.cos(rad)) / Math.PI) / 2 * worldSize;
    }

    public PointF toPixels(ILatLng position, PointF reuse) {
        PointF out = reuse != null ? reuse : new PointF();
        out.set((float) (worldX(position.getLongitude()) - centerX + width / 2.0),
                (float) (worldY(position.getLatitude()) - centerY + height / 2.0));
        return out;
    }

    public ILatLng fromPixels(float x, float y) {
        double wx = x - width / 2.0 + centerX;
        double wy = y - height / 2.0 + centerY;
        double n = Math.PI - 2 * Math.PI * wy / worldSize;
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(n))), wx / worldSize * 360 - 180);
    }
}

// Stand-in for the Mapbox Android SDK 0.x fork (not served): a marker's picture.
package com.mapbox.mapboxsdk.overlay;

import android.graphics.drawable.Drawable;

public class Icon {
    final Drawable drawable;

    public Icon(Drawable drawable) {
        this.drawable = drawable;
    }
}

/*
 * Pairs an ARGB_8888 bitmap with a Canvas that draws into it, so callers draw through getCanvas
 * and read pixels through getBitmap.
 */
package com.appsee;

import android.graphics.Bitmap;
import android.graphics.Canvas;

class BitmapCanvas {
   public BitmapCanvas(int width, int height) {
      // ARGB_8888 takes four bytes per pixel. For example, 320 by 480 pixels needs 614400 bytes.
      this.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
      this.canvas = new Canvas(this.bitmap);
   }

   public void recycle() {
      // After this call both getters return null, and a second recycle throws because bitmap is
      // then null.
      this.bitmap.recycle();
      this.bitmap = null;
      this.canvas = null;
   }

   public Bitmap getBitmap() {
      return this.bitmap;
   }

   public Canvas getCanvas() {
      return this.canvas;
   }

   private Canvas canvas;
   private Bitmap bitmap;
}

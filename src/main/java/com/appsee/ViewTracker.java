/*
 * Holds one capture: a BitmapCanvas, the list of rectangles gathered for it, a time and a Property
 * source. Callers set and read each of these.
 */
package com.appsee;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

class ViewTracker {
   private BitmapCanvas canvas;
   private List<Rect> rects;
   private long time;
   private Property source;
   /**
    * Appends in the given order and keeps duplicates. Rectangles already in the list are never
    * removed.
    */
   public void addRects(List<Rect> newRects) {
      for(int i = 0; i < newRects.size(); i++) {
         this.rects.add(newRects.get(i));
      }

   }

   public ViewTracker() {
      this.rects = new ArrayList<>();
   }

   public void setCanvas(BitmapCanvas canvas) {
      this.canvas = canvas;
   }

   /**
    * Returns the live list itself, so changes made by a caller alter this tracker's contents.
    */
   public List<Rect> getRects() {
      return this.rects;
   }

   public void setTime(long time) {
      this.time = time;
   }

   public BitmapCanvas getCanvas() {
      return this.canvas;
   }

   public long getTime() {
      return this.time;
   }

   public void setSource(Property source) {
      this.source = source;
   }

   public Property getSource() {
      return this.source;
   }
}

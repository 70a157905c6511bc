/*
 * Comparator that sorts views by their screen position.
 */
package com.appsee;

import android.graphics.Rect;
import android.view.View;

import java.util.Comparator;

final class ViewPositionComparator implements Comparator<View> {
   // orders views by their left edge, then by their top edge
   @Override
   public int compare(View first, View second) {
      // result starts at 1, so when the left edges differ and the first is not further left, the
      // answer is 1.
      int result = 1;
      Rect firstBounds = ViewUtils.getScreenBounds(first);
      Rect secondBounds = ViewUtils.getScreenBounds(second);
      // Equal left edges fall back to comparing tops. For example, left 10 and top 5 against left
      // 10 and top 8 gives -1, and equal tops give 0.
      if(firstBounds.left == secondBounds.left) {
         if(firstBounds.top < secondBounds.top) {
            result = -1;
         } else if(firstBounds.top == secondBounds.top) {
            result = 0;
         }
      } else if(firstBounds.left <= secondBounds.left) {
         result = -1;
      }

      return result;
   }
}

/*
 * Holds one recorded UI element: its type, path, id, time, optional label, visibility and screen
 * bounds. toJson turns it into a JSONObject for output.
 */
package com.appsee;

import android.graphics.Rect;

import org.jcodec.AbstractMP4MuxerTrack;
import org.jcodec.JCodecUtil;
import org.json.JSONException;
import org.json.JSONObject;

class ElementInfo {
   public JSONObject toJson() throws JSONException {
      JSONObject json = new JSONObject();
      // The type goes out as its enum ordinal, so reordering the ActionNames constants changes the
      // numbers written.
      json.put(AbstractMP4MuxerTrack.I(""), this.type.ordinal());
      json.put(JCodecUtil.I(""), this.time);
      json.put(AbstractMP4MuxerTrack.I(""), this.id);
      json.put(JCodecUtil.I(""), this.path);
      // Label, visibility and bounds are written only for TEXT elements. Label and visibility also
      // need a label that is not blank.
      if(this.type == ActionNames.TEXT) {
         if(!StringUtils.isBlankString(this.label)) {
            json.put(AbstractMP4MuxerTrack.I(""), this.label);
            json.put(JCodecUtil.I(""), this.visible?1:0);
         }

         // boundsToJson can return null, and org.json's put with a null value removes the key, so
         // in that case no bounds entry appears.
         json.put(AbstractMP4MuxerTrack.I(""), this.boundsToJson());
      }

      return json;
   }

   public ActionNames getType() {
      return this.type;
   }

   public void setLabel(String label) {
      this.label = label;
   }

   public String getId() {
      return this.id;
   }

   private JSONObject boundsToJson() throws JSONException {
      JSONObject json = null;
      // Returns null when bounds is missing or has zero width or zero height. For example, left
      // 10, top 20, right 110, bottom 70 gives 10, 20, 100, 50.
      if(this.bounds != null && this.bounds.width() != 0 && this.bounds.height() != 0) {
         json = new JSONObject();
         json.put(JCodecUtil.I(""), this.bounds.left);
         json.put(AbstractMP4MuxerTrack.I(""), this.bounds.top);
         json.put(JCodecUtil.I(""), this.bounds.right - this.bounds.left);
         json.put(AbstractMP4MuxerTrack.I(""), this.bounds.bottom - this.bounds.top);
      }

      return json;
   }

   public ElementInfo(ActionNames type, String path, String id, long time, Rect bounds) {
      this.type = type;
      this.path = path;
      this.id = id;
      this.time = time;
      this.bounds = bounds;
   }

   public void setTime(long time) {
      this.time = time;
   }

   public void setType(ActionNames type) {
      this.type = type;
   }

   public void setId(String id) {
      this.id = id;
   }

   public long getTime() {
      return this.time;
   }

   /**
    * Unboxes its argument, so passing null throws NullPointerException.
    */
   public void setVisible(Boolean visible) {
      this.visible = visible.booleanValue();
   }

   public void setPath(String path) {
      this.path = path;
   }

   public String getPath() {
      return this.path;
   }

   private ActionNames type;
   private String label;
   private String id;
   private String path;
   private long time;
   private Rect bounds;
   private boolean visible;
}

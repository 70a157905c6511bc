/*
 * Holds a named event with a duration and optional extra key/value pairs. toJson writes the name
 * and duration and, when there are extras, a nested object built from them.
 */
package com.appsee;

import java.util.Iterator;
import java.util.Map;

import org.jcodec.IntObjectMap;
import org.jcodec.ScalingMatrix;
import org.json.JSONException;
import org.json.JSONObject;

class ExtraEvent {
   /**
    * Keeps the given map itself, not a copy, so later changes by the caller show up in toJson.
    */
   public ExtraEvent(String name, long duration, Map<String,Object> extras) {
      this.name = name;
      this.duration = duration;
      this.extras = extras;
   }

   public JSONObject toJson() throws JSONException {
      JSONObject json = new JSONObject();
      json.put(IntObjectMap.I(""), this.getName());
      json.put(ScalingMatrix.I(""), this.getDuration());
      // A null or empty map writes no extras entry at all, not an empty object.
      if(this.extras != null && !this.extras.isEmpty()) {
         JSONObject extrasJson = new JSONObject();
         Iterator iterator = this.extras.entrySet().iterator();

         while(iterator.hasNext()) {
            java.util.Map.Entry entry = (java.util.Map.Entry)iterator.next();
            // Each key is cast to String. Values go to JSONObject.put unchanged, so a type that
            // put rejects makes toJson throw JSONException.
            extrasJson.put((String)entry.getKey(), entry.getValue());
         }

         json.put(IntObjectMap.I(""), extrasJson);
      }

      return json;
   }

   public void setDuration(long duration) {
      this.duration = duration;
   }

   public void setExtras(Map<String,Object> extras) {
      this.extras = extras;
   }

   public void setName(String name) {
      this.name = name;
   }

   public String getName() {
      return this.name;
   }

   public Map<String,Object> getExtras() {
      return this.extras;
   }

   public long getDuration() {
      return this.duration;
   }

   private Map<String,Object> extras;
   private String name;
   private long duration;
}

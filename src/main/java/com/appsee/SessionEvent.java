/*
 * Holds one timestamped named value with an enabled flag, tied to an owning ErrorReport. toJson
 * writes its four fields for output.
 */
package com.appsee;

import org.jcodec.Edit;
import org.jcodec.SliceHeader;
import org.json.JSONException;
import org.json.JSONObject;

class SessionEvent {
   final ErrorReport owner;


   /**
    * owner is kept only as a reference. toJson writes no part of it.
    */
   public SessionEvent(ErrorReport owner, long timestamp, String name, boolean enabled, String value) {
      this.owner = owner;
      this.timestamp = timestamp;
      this.name = name;
      this.enabled = enabled;
      this.value = value;
   }

   public String getValue() {
      return this.value;
   }

   public boolean isEnabled() {
      return this.enabled;
   }

   public String getName() {
      return this.name;
   }

   public JSONObject toJson() throws JSONException {
      JSONObject json = new JSONObject();
      json.put(Edit.I(""), this.getTimestamp());
      json.put(SliceHeader.I(""), this.getName());
      json.put(Edit.I(""), this.isEnabled());
      // A null value makes org.json's put remove the key, so that entry is then missing from the
      // output.
      json.put(SliceHeader.I(""), this.getValue());
      return json;
   }

   public long getTimestamp() {
      return this.timestamp;
   }

   private boolean enabled;
   private String value;
   private String name;
   private long timestamp;
}

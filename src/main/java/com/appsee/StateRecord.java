/*
 * Holds a named timestamped record with a boolean flag and an EventType state. toJson turns it
 * into a JSONObject.
 */
package com.appsee;

import org.jcodec.MappedH264ES;
import org.jcodec.ScalingList;
import org.json.JSONException;
import org.json.JSONObject;

class StateRecord {
   public StateRecord(String name, long timestamp, boolean flag, EventType state) {
      this.name = name;
      this.timestamp = timestamp;
      this.flag = flag;
      this.state = state;
   }

   public void setTimestamp(long timestamp) {
      this.timestamp = timestamp;
   }

   public long getTimestamp() {
      return this.timestamp;
   }

   public void setName(String name) {
      this.name = name;
   }

   /**
    * Writes the fields in the order name, flag, state, timestamp. A null state throws
    * NullPointerException here, before anything is returned.
    */
   public JSONObject toJson() throws JSONException {
      JSONObject json = new JSONObject();
      json.put(ScalingList.I(""), this.name);
      json.put(MappedH264ES.I(""), this.flag);
      // state goes out as its ordinal, so reordering EventType constants changes the numbers
      // written.
      json.put(ScalingList.I(""), this.state.ordinal());
      json.put(MappedH264ES.I(""), this.timestamp);
      return json;
   }

   public boolean isFlag() {
      return this.flag;
   }

   public void setState(EventType state) {
      this.state = state;
   }

   public String getName() {
      return this.name;
   }

   public EventType getState() {
      return this.state;
   }

   public void setFlag(boolean flag) {
      this.flag = flag;
   }

   private EventType state;
   private boolean flag;
   private String name;
   private long timestamp;
}

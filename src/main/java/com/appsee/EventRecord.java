/*
 * Holds one recorded touch event: its type, a flag, start and end times, optional short values,
 * bounds and pointer count, with setters for later updates. toJson serialises it into a
 * JSONObject, and boundsToJson converts the bounds into an origin plus width and height.
 */
package com.appsee;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

import org.jcodec.Header;
import org.jcodec.TapeTimecode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class EventRecord {
  private TouchEventType type;
  private boolean flagged;
  private long timestamp;
  private long endTime;
  private List<Short> shortValues;
  private Rect bounds;
  private int pointerCount;
 
  public void setBounds(Rect bounds) {
    this.bounds = bounds;
  }

  public void setPointerCount(int pointerCount) {
    this.pointerCount = pointerCount;
  }

  public long getTimestamp() {
    return this.timestamp;
  }
 
  /**
   * With no bounds set this returns null, and toJson passes that null straight to put.
   */
  private JSONObject boundsToJson() throws JSONException {
    if (bounds == null)
      return null;

    JSONObject result = new JSONObject();

    result.put(Header.I(""), bounds.left);
    result.put(TapeTimecode.I(""), bounds.top);
    // Width and height come from the edges, so Rect(10,20,110,70) gives a width of 100 and a
    // height of 50.
    result.put(Header.I(""), bounds.right - bounds.left);
    result.put(TapeTimecode.I(""), bounds.bottom - bounds.top);

    return result;
  }

  public EventRecord(TouchEventType type, boolean flagged, short[] shorts, long timestamp, long endTime, Rect bounds, int pointerCount) {
    this.type = type;
    this.flagged = flagged;
    this.timestamp = timestamp;
    this.endTime = endTime;
    this.bounds = bounds;
    this.pointerCount = pointerCount;

    // A null or empty array leaves shortValues null, so toJson omits the array entry.
    if ((shorts != null) && (shorts.length > 0)) {
      shortValues = new ArrayList<Short>(shorts.length);

      for (short s : shorts) {
        shortValues.add(s);
      }
    }
  }
 
  public boolean isFlagged() {
    return flagged;
  }

  public void setEndTime(long endTime) {
    this.endTime = endTime;
  }

  public JSONObject toJson() throws JSONException {
    JSONObject eventObj = new JSONObject();
    // The type is written as its enum ordinal, so reordering the TouchEventType constants changes
    // the serialised values.
    eventObj.put(Header.I(""), this.type.ordinal());
    // The flag is written as 1 or 0 rather than as a JSON boolean.
    eventObj.put(TapeTimecode.I(""), flagged ? 1 : 0);
    eventObj.put(Header.I(""), timestamp);
    eventObj.put(TapeTimecode.I(""), endTime);

    if ((shortValues != null) && (!shortValues.isEmpty())) {
      eventObj.put(Header.I(""), new JSONArray(shortValues));
    }

    JSONObject boundsObj = boundsToJson();

    eventObj.put(TapeTimecode.I(""), boundsObj);
    return eventObj;
  }
 
  public void setFlagged(boolean flagged) {
    this.flagged = flagged;
  }

  public void setTimestamp(long timestamp) {
    this.timestamp = timestamp;
  }

  public int getPointerCount() {
    return pointerCount;
  }

  public void setType(TouchEventType type) {
    this.type = type;
  }

  public Rect getBounds() {
    return bounds;
  }

  /**
   * The given list reference is stored as-is and replaces any values built in the constructor.
   */
  public void setShortValues(List<Short> shortValues) {
    this.shortValues = shortValues;
  }

  public List<Short> getShortValues() {
    return shortValues;
  }

  public long getEndTime() {
    return endTime;
  }

  public TouchEventType getType() {
    return type;
  }

  /**
   * Only DOWN, POINTER_DOWN, DRAG_START and PINCH_START count as start types; any other type,
   * including null, gives false.
   */
  public boolean isStartType() {
    return (type == TouchEventType.DOWN) || (type == TouchEventType.POINTER_DOWN) || (type == TouchEventType.DRAG_START) || (type == TouchEventType.PINCH_START);
  }

  /**
   * @return true if the event type is an end type (UP or CANCEL)
   */
  public boolean isEndType() {
    return (type == TouchEventType.UP) || (type == TouchEventType.CANCEL);
  }
}

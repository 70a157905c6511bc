/*
 * Singleton list of EventRecords built from raw MotionEvents. Each touch first closes the previous
 * record, if that record is a start type, by setting its end time to now; it then classifies the
 * new event. Times come from Session2's elapsed time, and negative ones, seen before the session
 * clock runs, are dropped.
 */
package com.appsee;

import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

// The session's touch gestures: each down, drag or pinch start, closed (end time) by the moves and the up after it.
class Storage {
    private static Storage instance;
    private final List<EventRecord> records = new ArrayList<EventRecord>();

    static synchronized Storage getInstance() {
        if (instance == null) {
            instance = new Storage();
        }
        return instance;
    }

    void storeTouch(MotionEvent event, View rootView) {
        long time = Session2.getInstance().getElapsedTime();
        if (time < 0) {
            return;
        }
        synchronized (records) {
            EventRecord last = records.isEmpty() ? null : records.get(records.size() - 1);
            if (last != null && last.isStartType()) {
                last.setEndTime(time);
            }
            TouchEventType type;
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    type = TouchEventType.DOWN;
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    type = TouchEventType.POINTER_DOWN;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Only the first move after a down or pointer-down starts a gesture; later
                    // moves find a DRAG_START or PINCH_START last and are dropped, though they
                    // have already moved its end time above.
                    if (last == null || (last.getType() != TouchEventType.DOWN && last.getType() != TouchEventType.POINTER_DOWN)) {
                        return;
                    }
                    // Two or more pointers on that first move make it a pinch; one makes it a
                    // drag.
                    type = event.getPointerCount() > 1 ? TouchEventType.PINCH_START : TouchEventType.DRAG_START;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    type = TouchEventType.CANCEL;
                    break;
                default:
                    // ACTION_UP, ACTION_POINTER_UP and any other action are all stored as UP.
                    type = TouchEventType.UP;
            }
            View target = ViewUtils.findViewAtEvent(event, rootView);
            // Start and end both begin at now, and the end moves later when a following event
            // closes the record; the bounds are null when no view lies under the event.
            records.add(new EventRecord(type, false, TouchTracker.getInstance().getPointers(event.hashCode()), time, time,
                    target == null ? null : ViewUtils.getScreenBounds(target), event.getPointerCount()));
        }
    }

    JSONArray toJson() throws JSONException {
        JSONArray array = new JSONArray();
        synchronized (records) {
            for (EventRecord record : records) {
                array.put(record.toJson());
            }
        }
        return array;
    }

    void clear() {
        synchronized (records) {
            records.clear();
        }
    }
}

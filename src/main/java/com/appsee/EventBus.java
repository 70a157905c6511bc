/*
 * Singleton list of ElementInfo actions stamped with the session's elapsed time. add records
 * nothing and returns null until Session2 reports the session started, and recordMessage relies on
 * that null to skip labelling. The list's own monitor guards every add, lookup, JSON export and
 * clear, so calls from different threads don't interleave.
 */
package com.appsee;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

// The session's actions (back key, keyboard on/off, texts shown...) with their time in the session.
class EventBus {
    private static EventBus instance;
    private final List<ElementInfo> actions = new ArrayList<ElementInfo>();

    static synchronized EventBus getInstance() {
        if (instance == null) {
            instance = new EventBus();
        }
        return instance;
    }

    void addAction(ActionNames type, String path, String id, Rect bounds) {
        add(type, path, id, bounds);
    }

    void recordMessage(String message) {
        ElementInfo text = add(ActionNames.TEXT, null, null, null);
        if (text != null) {
            text.setLabel(message);
            text.setVisible(true);
        }
    }

    private ElementInfo add(ActionNames type, String path, String id, Rect bounds) {
        if (!Session2.getInstance().isStarted()) {
            return null;
        }
        // Clamped at 0 so an action taken as the clock starts never gets a negative time: -3
        // becomes 0.
        ElementInfo action = new ElementInfo(type, path, id, Math.max(0, Session2.getInstance().getElapsedTime()), bounds);
        synchronized (actions) {
            actions.add(action);
        }
        return action;
    }

    ElementInfo getLastAction(ActionNames type) {
        synchronized (actions) {
            // Scans from the end so the most recent action of that type wins; returns null if none
            // exists.
            for (int i = actions.size() - 1; i >= 0; i--) {
                if (actions.get(i).getType() == type) {
                    return actions.get(i);
                }
            }
        }
        return null;
    }

    JSONArray toJson() throws JSONException {
        JSONArray array = new JSONArray();
        synchronized (actions) {
            for (ElementInfo action : actions) {
                // Each action is converted while the lock is held, so a concurrent add cannot
                // change the list during the loop.
                array.put(action.toJson());
            }
        }
        return array;
    }

    void clear() {
        synchronized (actions) {
            actions.clear();
        }
    }
}

/*
 * Holds a dialog's title, message and button labels and turns them into JSON through org.json.
 * getSignature hashes that JSON text, so dialogs with identical contents get the same signature.
 */
package com.appsee;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

// A dialog seen on screen: its title, message and button labels.
class DialogInfo {
    private final String title;
    private final String message;
    private final List<String> buttons;

    DialogInfo(String title, String message, List<String> buttons) {
        this.title = title;
        this.message = message;
        this.buttons = buttons;
    }

    String getSignature() {
        // Hex of String.hashCode: a hash of 255 gives ff, and a negative one such as -1 prints as
        // ffffffff.
        return Integer.toHexString(toJson().hashCode());
    }

    JSONObject toJsonObject() {
        Map<String, Object> json = new HashMap<String, Object>();
        json.put("title", title);
        json.put("message", message);
        // The button labels are wrapped in a JSONArray, so they serialize as a nested list.
        json.put("buttons", new JSONArray(buttons));
        return new JSONObject(json);
    }

    String toJson() {
        return toJsonObject().toString();
    }
}

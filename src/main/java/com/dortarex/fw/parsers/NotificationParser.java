/*
 * Builds a Notification from JSON by reading its scalar fields through the safe-parse helpers and
 * then trying the sender and the dog.
 */
package com.dortarex.fw.parsers;

import com.dortarex.fw.models.Notification;
import com.dortarex.fw.parsers.abs.GeneralParser;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationParser extends GeneralParser<Notification> {
	@Override
	public Notification parseToSingle(JSONObject jo) throws JSONException {
		Notification n = getObjectFromCache(jo);

		n.setTimestamp(safeParseDate(jo, "created_at"));
		n.setNotificationObjectId(safeParseLong(jo, "object_id"));
		n.setRead(safeParseBoolean(jo, "is_read"));
		n.setSeen(safeParseBoolean(jo, "is_seen"));
		n.setText(safeParseString(jo, "notification_text"));
		n.setNotificationType(safeParseInt(jo, "notification_type"));

		// Any exception from parsing the sender or the dog, including one for a missing key, is
		// caught and ignored. That field stays unset and the notification is still returned.
		try {
			n.setUser(new UserParser().parseToSingle(jo.getJSONObject("sender")));
		} catch (Exception e) {
		}

		try {
			n.setDog(new DogParser().parseToSingle(jo.getJSONObject("dog")));
		} catch (Exception e) {
		}

		return n;
	}
}

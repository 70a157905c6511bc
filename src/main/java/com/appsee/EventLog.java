/*
 * Singleton that keeps two session lists, named state events and dialog entries, and exports each
 * as a JSON array. Each list is guarded by synchronizing on the list itself. Events are taken only
 * while the session is started, and entries only when recording is also active. clear empties both
 * lists.
 */
package com.appsee;

import java.util.ArrayList;
import java.util.List;

import org.jcodec.BitWriter;
import org.jcodec.H264Utils;
import org.json.JSONArray;
import org.json.JSONException;

class EventLog {
	private static EventLog instance;

	private List<StateRecord> events = new ArrayList<StateRecord>();
	private List<DialogInfo> entries = new ArrayList<DialogInfo>();

	public JSONArray eventsToJson() throws JSONException {
		synchronized (events) {
			JSONArray array = new JSONArray();
			for (StateRecord r : events) {
				array.put(r.toJson());
			}
			return array;
		}
	}

	public void logEvent(String name, EventType type, boolean doNotSuppress)
	{
		if(!Session2.getInstance().isStarted()) return;

		// A null name is stored as empty so the comparison and the record never see null.
		name = name != null ? name : "";

		StateRecord last = lastEvent();
		// A name equal to the last event's name, ignoring case, is dropped rather than recorded
		// twice.
		if (last != null && StringUtils.equalsIgnoreCase(last.getName(), name)) {
			AppseeLog.log(H264Utils.I("") + name, 1);
			return;
		}
				
		StateRecord entry = new StateRecord (name, Session2.getInstance().getElapsedTime (), doNotSuppress, type);

		// Negative elapsed times are clamped, so no event is stamped before session start.
		if (entry.getTimestamp() < 0) {
			entry.setTimestamp(0);
		}
		// An event with the same timestamp as the last one replaces it: two events both at 1500
		// leave only the second.
		if (last != null &&  last.getTimestamp() == entry.getTimestamp()) {
			AppseeLog.log(BitWriter.I(""), 1);
			synchronized (events) {
				events.remove(last);
			}
		}

		AppseeLog.log(H264Utils.I("") + name + BitWriter.I("") + type.ordinal() + H264Utils.I("") + entry.getTimestamp(), 1);
					
		synchronized (events) { events.add (entry); }
	}

	public StateRecord lastEvent() {
		synchronized (events) {
			StateRecord lastEvent = events.isEmpty() ? null : events.get(events.size() - 1);
			return lastEvent;
		}
	}

	public JSONArray entriesToJson() throws JSONException {
		synchronized (entries) {
			JSONArray array = new JSONArray();
			for (DialogInfo entry : entries) {
				array.put(entry.toJsonObject());
			}
			return array;
		}
	}

	private EventLog() {
	}

	public void addEntry(DialogInfo entry, String className) {
		if (Session2.getInstance().isStarted() && RemoteSettings.getInstance().isRecordingActive()) {
			synchronized (entries) {
				entries.add(entry);
			}
			AppseeLog.log(BitWriter.I("") + entry.toJson(), 1);
		}
	}

	public void clear() {
		synchronized (events) {
			events.clear();
		}
		synchronized (entries) {
			entries.clear();
		}
	}

	public static synchronized EventLog getInstance() {
		if (instance == null){
			instance = new EventLog();
		}
		return instance;
	}
}

/*
 * Singleton that collects one recording session's data: start time, orientation changes, custom
 * events with cleaned properties, user id, location, session id and metadata. start stamps the
 * clock and records the starting rotation, and logEvent and setState then add entries timestamped
 * in ms from that start. flush merges these with JSON from Storage, EventBus, EventLog,
 * TouchTracker and RemoteSettings into one object, writes it through FileStore, and resets in a
 * finally block. The events and stateChanges lists are locked by synchronizing on the lists
 * themselves, while the scalar fields are read and written without a lock.
 */
package com.appsee;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jcodec.Box;
import org.jcodec.NIOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Session2 {
    // State changes younger than this (in ms) are left out of the flushed session
    private static final int MIN_STATE_AGE_MS = 2000;
    private static Session2 instance;
    private String sessionId;
    private GeoPoint location;
    private String userId;
    /**
     * Zero means no start is recorded; getElapsedTime then returns -1 unless verbose logging is
     * on.
     */
    private long startTime = 0;
    private boolean started = false;
    private boolean sampling = false;
    private ErrorReport metadata = null;
    /**
     * Locked by synchronizing on the list; setState appends to it, so the last element holds the
     * most recent state recorded.
     */
    private List<StateChange> stateChanges = new ArrayList();
    private List<ExtraEvent> events = new ArrayList();
    /**
     * Orientation captured by start; setState compares against it while no changes are recorded,
     * and flush writes its ordinal.
     */
    private Property state = Property.DEFAULT;

    public static synchronized Session2 getInstance() {
        if (instance == null) {
            instance = new Session2();
        }
        return instance;
    }

    private Session2() {
    }

    /**
     * Stamps the start time and clears sampling and metadata left by an earlier session. If
     * ChangeNotifier is enabled, it queues a session-start action whose second argument depends on
     * isActive. The current rotation becomes the baseline for setState.
     */
    public void start() {
        this.startTime = Clock.now();
        this.started = true;
        this.sampling = false;
        this.metadata = null;
        if (ChangeNotifier.getInstance().isEnabled()) {
            String inteval = ChangeNotifier.getInstance().isActive() ? NIOUtils.I("") : Box.I("");
            EventBus.getInstance().addAction(ActionNames.SESSION_START, inteval, null, null);
        }
        this.state = Clock.currentRotation();
    }

    /**
     * Rejects blank names, logs the name and property values, and keeps only properties with a
     * non-blank key and a supported value. It then drops the event if it would push the total
     * property count past RemoteSettings.getMaxRetries.
     */
    public void logEvent(String eventName, Map<String, Object> props) {
        if (StringUtils.isBlankString(eventName)) {
            AppseeLog.log(NIOUtils.I(""), 3);
            return;
        }
        String propNames = Box.I("");
        if (props != null && !props.isEmpty()) {
            // The size only sets the initial capacity; each non-null value is appended with a
            // separator string after it.
            StringBuilder propsBuilder = new StringBuilder(props.size());
            for (Object propValue : props.values()) {
                if (propValue != null) {
                    propsBuilder.append(propValue.toString() + NIOUtils.I(""));
                }
            }
            propNames = propNames + propsBuilder.toString();
        }
        AppseeLog.log(Box.I("") + eventName + propNames, 1);
        Map<String, Object> propsClean = new HashMap<>();
        if (props != null && !props.isEmpty()) {
            Iterator<Map.Entry<String, Object>> it = props.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, Object> entry = it.next();
                Object value = entry.getValue();
                if (StringUtils.isBlankString(entry.getKey())) {
                    AppseeLog.log(NIOUtils.I("") + eventName + Box.I(""), 3);
                } else if (!isSupportedValue(value)) {
                    AppseeLog.log(NIOUtils.I("") + entry.getKey() + Box.I("") + eventName + NIOUtils.I(""), 3);
                } else {
                    // isSupportedValue accepts null, so a null value is stored as an empty string
                    // instead of being dropped.
                    if (value == null) {
                        value = "";
                    }
                    if (value.getClass().equals(URL.class)) {
                        value = ((URL) value).toString();
                    }
                    if (value.getClass().equals(Date.class)) {
                        value = StringUtils.formatUtc((Date) value);
                    }
                    if (value.getClass().equals(Boolean.class)) {
                        value = value.toString().toLowerCase();
                    }
                    propsClean.put(entry.getKey(), value);
                }
            }
        }
        // An empty map becomes null so the event has no extras, and it then counts as 1 toward the
        // limit below.
        if (propsClean.isEmpty()) {
            propsClean = null;
        }
        // getElapsedTime returns -1 when no start time is set; clamping places such events at 0.
        long timeStamp = getElapsedTime();
        if (timeStamp < 0) {
            timeStamp = 0;
        }
        ExtraEvent event = new ExtraEvent(eventName, timeStamp, propsClean);
        // The cost is the event's property count, or 1 with none. Example: with a limit of 10 and
        // 8 already stored, 3 properties give 3 + 8 = 11 > 10, so the event is dropped. A limit of
        // 0 or less turns the check off.
        int nProps = event.getExtras() != null ? event.getExtras().size() : 1;
        if (RemoteSettings.getInstance().getMaxRetries() > 0 && nProps + getEventCount() > RemoteSettings.getInstance().getMaxRetries()) {
            AppseeLog.log(Box.I("") + event.getName() + NIOUtils.I(""), 3);
            return;
        }
        synchronized (this.events) {
            this.events.add(event);
        }
    }

    /**
     * Accepts null, finite Double or Float, and exactly Integer, String, Date, URL or Boolean.
     * Because getClass is compared with equals, other types such as Long and any subclasses fail.
     */
    private boolean isSupportedValue(Object value) {
        if (value != null) {
            if (value.getClass().equals(Double.class)) {
                double d = ((Double) value).doubleValue();
                if (Double.isNaN(d) || Double.isInfinite(d)) {
                    return false;
                }
                return true;
            } else if (value.getClass().equals(Float.class)) {
                float f = ((Float) value).floatValue();
                if (Float.isNaN(f) || Float.isInfinite(f)) {
                    return false;
                }
                return true;
            } else if (!value.getClass().equals(Integer.class) && !value.getClass().equals(String.class) && !value.getClass().equals(Date.class) && !value.getClass().equals(URL.class) && !value.getClass().equals(Boolean.class)) {
                return false;
            } else {
                return true;
            }
        }
        return true;
    }

    /**
     * reset(true) runs in finally, so the collected data and user events are cleared even when
     * serialising or writing throws.
     */
    public void flush() throws JSONException, IOException {
        try {
            long timeStamp = getElapsedTime();
            if (timeStamp < 0) {
                timeStamp = 0;
            }
            JSONArray storages = Storage.getInstance().toJson();
            JSONArray buses = EventBus.getInstance().toJson();
            JSONArray errorReports = EventLog.getInstance().eventsToJson();
            JSONArray logs = EventLog.getInstance().entriesToJson();
            JSONArray extras = new JSONArray();
            synchronized (this.events) {
                Iterator<ExtraEvent> it = this.events.iterator();
                while (it.hasNext()) {
                    ExtraEvent e = it.next();
                    extras.put(e.toJson());
                }
            }
            JSONArray states = new JSONArray();
            synchronized (this.stateChanges) {
                Iterator<StateChange> it2 = this.stateChanges.iterator();
                while (it2.hasNext()) {
                    StateChange s = it2.next();
                    // Only changes older than MIN_STATE_AGE_MS are kept. Example: flushing at
                    // 10500 ms, a change at 9000 ms is 1500 ms old, so it is only logged, and
                    // reset then discards it.
                    if (timeStamp - s.getTimestamp() > MIN_STATE_AGE_MS) {
                        states.put(s.toJson());
                    } else {
                        AppseeLog.log(NIOUtils.I("") + s.toJson(), 1);
                    }
                }
            }
            JSONObject jsonSession = new JSONObject();
            // Writes the starting orientation, not the latest recorded change.
            jsonSession.put(Box.I(""), this.state.ordinal());
            jsonSession.put(NIOUtils.I(""), this.sampling);
            jsonSession.put(Box.I(""), timeStamp);
            jsonSession.put(NIOUtils.I(""), RemoteSettings.getInstance().getVerboseLogging());
            jsonSession.put(Box.I(""), extras);
            jsonSession.put(NIOUtils.I(""), errorReports);
            jsonSession.put(Box.I(""), logs);
            jsonSession.put(NIOUtils.I(""), storages);
            jsonSession.put(Box.I(""), buses);
            jsonSession.put(NIOUtils.I(""), states);
            // Optional values are added only when set, so an absent value produces no key.
            if (!StringUtils.isBlankString(this.userId)) {
                jsonSession.put(Box.I(""), this.userId);
            }
            if (this.location != null) {
                jsonSession.put(NIOUtils.I(""), this.location.toJson());
            }
            if (!StringUtils.isBlankString(this.sessionId)) {
                jsonSession.put(Box.I(""), this.sessionId);
            }
            if (RemoteSettings.getInstance().getCompressUploads()) {
                jsonSession.put(NIOUtils.I(""), TouchTracker.getInstance().toJson());
            }
            if (RemoteSettings.getInstance().getRawConfigArray() != null) {
                jsonSession.put(Box.I(""), RemoteSettings.getInstance().getRawConfigArray());
            }
            if (this.metadata != null) {
                jsonSession.put(NIOUtils.I(""), this.metadata.toJSON());
            }
            AppseeLog.log(Box.I("") + jsonSession, 1);
            FileStore.writeTextFile(jsonSession.toString(), RemoteSettings.getInstance().getServerUrl());
        } finally {
            reset(true);
        }
    }

    /**
     * Clears the per-session data held here and in the collaborators. includeUserEvents decides
     * whether logged custom events survive. sessionId, userId, location, sampling, metadata and
     * state stay unchanged.
     */
    public void reset(boolean includeUserEvents) {
        this.startTime = 0L;
        this.started = false;
        synchronized (this.stateChanges) {
            this.stateChanges.clear();
        }
        TouchTracker.getInstance().clear();
        Storage.getInstance().clear();
        EventBus.getInstance().clear();
        EventLog.getInstance().clear();
        if (includeUserEvents) {
            clearEvents();
        }
    }

    public void clearEvents() {
        synchronized (this.events) {
            this.events.clear();
        }
    }

    /**
     * Records a change only while started, and only when newState differs from the latest recorded
     * state, or from the starting state if none is recorded. Repeating the same state adds
     * nothing.
     */
    public void setState(Property newState) {
        Property lastState;
        if (this.started) {
            synchronized (this.stateChanges) {
                if (this.stateChanges.isEmpty()) {
                    lastState = this.state;
                } else {
                    lastState = this.stateChanges.get(this.stateChanges.size() - 1).getState();
                }
                if (newState != lastState) {
                    AppseeLog.log(Box.I("") + newState, 1);
                    long timeStamp = getElapsedTime();
                    if (timeStamp < 0) {
                        timeStamp = 0;
                    }
                    this.stateChanges.add(new StateChange(timeStamp, newState));
                }
            }
        }
    }

    /**
     * Uses this session's start time, or ScreenRecorder2's start time when verbose logging is on.
     * Example: start 1000 and now 4500 give 3500. Returns -1 when the chosen start time is 0.
     */
    public long getElapsedTime() {
        long timeStamp = -1;
        if (!RemoteSettings.getInstance().getVerboseLogging()) {
            if (this.startTime != 0) {
                timeStamp = Clock.now() - this.startTime;
            }
        } else {
            ScreenRecorder2 s = ScreenRecorder2.getInstance();
            if (s.getStartTime() != 0) {
                timeStamp = Clock.now() - s.getStartTime();
            }
        }
        return timeStamp;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Sums the extras counts over stored events, counting an event without extras as 1, which
     * matches the per-event cost used in logEvent.
     */
    private int getEventCount() {
        int nProps;
        int nProps2 = 0;
        synchronized (this.events) {
            Iterator<ExtraEvent> it = this.events.iterator();
            while (it.hasNext()) {
                ExtraEvent e = it.next();
                if (e.getExtras() == null) {
                    nProps = nProps2 + 1;
                } else {
                    nProps = nProps2 + e.getExtras().size();
                }
                nProps2 = nProps;
            }
        }
        return nProps2;
    }

    public void setLocation(GeoPoint location) {
        this.location = location;
    }

    public GeoPoint getLocation() {
        return this.location;
    }

    public String getUserId() {
        return this.userId;
    }

    public boolean isStarted() {
        return this.started;
    }

    public void setSampling(boolean newSampling) {
        this.sampling = newSampling;
    }

    public boolean isSampling() {
        return this.sampling;
    }

    public void setSessionId(String newSessionId) {
        this.sessionId = newSessionId;
    }

    public String getSessionId() {
        return this.sessionId;
    }

    public void setMetadata(ErrorReport errorReport) {
        this.metadata = errorReport;
    }

    public ErrorReport getMetadata() {
        return this.metadata;
    }
}

/*
 * Singleton that turns motion events into a session list of touch records and forwards each event
 * to storage. A down gives its platform pointer a fresh session id, and up and move look that id
 * up. recordTouch shifts points to screen coordinates and rotates them before storing.
 * forwardEvent keeps the ids under each event's hash for getPointers.
 */
package com.appsee;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jcodec.AVCMP4Mux;
import org.jcodec.NALUnit;
import org.json.JSONArray;
import org.json.JSONException;

class TouchTracker {
	private static TouchTracker instance;

	/**
	 * A move arriving less than this many ms after a preceding move record is dropped.
	 */
	private final int minTapIntervalMs = 120;
	private final int recentWindowMs = 500;
	private short nextId = 0;
	/**
	 * Indexed by platform pointer id and holding its last session id; pointer ids of 10 or more
	 * map to -1.
	 */
	private short[] pointerIds = new short[10];
	private HashMap<Integer, short[]> pendingPointers = new HashMap<Integer, short[]>();
	private List<FrameInfo> touchEvents = new ArrayList<FrameInfo>();

	public boolean hasRecentTap() {
		synchronized (touchEvents) {
			if (touchEvents.isEmpty()) {
				return false;
			}
			FrameInfo entry = touchEvents.get(touchEvents.size() - 1);
			return entry != null && entry.getType() == TouchAction.MOVE
					&& Session2.getInstance().getElapsedTime() - entry.getTimestamp() <= recentWindowMs;
		}
	}

	public void onMotionEvent(MotionEvent ev, View rootView) throws Exception {
		// Other masked actions, such as cancel, record nothing because pointerId stays 0.
		TouchAction action = TouchAction.MOVE;
		short pointerId = 0;
		short x = (short) ev.getX(ev.getActionIndex());
		short y = (short) ev.getY(ev.getActionIndex());
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN: {
				action = TouchAction.DOWN;
				pointerId = assignId(ev.getPointerId(ev.getActionIndex()));
				break;
			}
			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_UP: {
				action = TouchAction.UP;
				pointerId = idForPointer(ev.getPointerId(ev.getActionIndex()));
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				action = TouchAction.MOVE;
				// Each pointer is recorded on its own, but the event is forwarded once with all
				// ids, including unmatched ones of 0 or -1.
				short[] ids = new short[ev.getPointerCount()];
				for (int i = 0; i < ev.getPointerCount(); i++) {
					pointerId = idForPointer(ev.getPointerId(i));
					ids[i] = pointerId;
					if (pointerId > 0) {
						x = (short) ev.getX(i);
						y = (short) ev.getY(i);
						recordTouch(pointerId, x, y, action, rootView);
					}
				}
				forwardEvent(ev, ids, rootView);
				break;
			}
		}

		// Down and up are recorded and forwarded here with their single id; an id of 0 or -1 skips
		// both.
		if (action != TouchAction.MOVE && pointerId > 0) {
			recordTouch(pointerId, x, y, action, rootView);
			forwardEvent(ev, new short[]{pointerId}, rootView);
		}
	}

	public JSONArray toJson() throws JSONException {
		synchronized (touchEvents) {
			JSONArray touches = new JSONArray();
			for (FrameInfo entry : touchEvents) {
				touches.put(entry.toJson());
			}
			return touches;
		}
	}

	public void recordTouch(short pointerId, short x, short y, TouchAction action, View rootView) throws Exception {
		if (!Session2.getInstance().isStarted() || Session2.getInstance().getElapsedTime() == -1) {
			return;
		}
		if (action == TouchAction.DOWN || action == TouchAction.UP) {
			WindowViewTracker.getInstance().initOnMainThread();
		}

		// For example, x 40 in a view whose left edge is at 100 becomes 140.
		Rect screenBounds = ViewUtils.getScreenBounds(rootView);
		x += screenBounds.left;
		y += screenBounds.top;
		Point touch = ViewUtils.rotatePoint(new Point(x, y));
		// Touches during a paused recording are logged but not stored.
		if (ScreenRecorder2.getInstance().isRunning() && ScreenRecorder2.getInstance().isPaused()) {
			AppseeLog.log(AVCMP4Mux.I(""), 1);
			return;
		}
		final FrameInfo frameInfo = new FrameInfo(pointerId, (short) touch.x, (short) touch.y, Session2.getInstance().getElapsedTime(), action, ChangeNotifier.getInstance().isAttached());

		synchronized (touchEvents) {
			if (action == TouchAction.MOVE) {
				FrameInfo lastTouch = touchEvents.isEmpty() ? null : touchEvents.get(touchEvents.size() - 1);
				// Only consecutive moves are throttled: after a move at 1000, a move at 1100 is
				// dropped (100 < 120) and one at 1120 is kept.
				if (lastTouch != null && lastTouch.getType() == TouchAction.MOVE && frameInfo.getTimestamp() - lastTouch.getTimestamp() < minTapIntervalMs) {
					return;
				}
			}
			AppseeLog.log(NALUnit.I("") + pointerId + AVCMP4Mux.I("") + x + NALUnit.I("") + y + AVCMP4Mux.I(""), 1);

			touchEvents.add(frameInfo);
		}
	}

	private TouchTracker() {
	}

	public static synchronized TouchTracker getInstance() {
		if (instance == null) {
			instance = new TouchTracker();
		}
		return instance;
	}

	public void clear() {
		synchronized (touchEvents) {
			touchEvents.clear();
		}
	}

	private void forwardEvent(MotionEvent ev, short[] pointerIds, View rootView) throws Exception {
		synchronized (pendingPointers) {
			pendingPointers.put(ev.hashCode(), pointerIds);
		}
		Storage.getInstance().storeTouch(ev, rootView);
	}

	/**
	 * Ids count up from 1 for the tracker's lifetime, so a pointer pressed again gets a new id.
	 */
	private short assignId(int pointerId) {
		if (pointerId >= pointerIds.length) {
			return -1;
		}
		nextId++;
		pointerIds[pointerId] = nextId;
		return nextId;
	}

	public short idForPointer(int pointerId) {
		return pointerId >= pointerIds.length ? -1 : pointerIds[pointerId];
	}

	public short[] getPointers(int hash) {
		if (pendingPointers.containsKey(hash)) {
			return pendingPointers.get(hash);
		}
		return null;
	}

	public List<FrameInfo> getTouchEvents() {
		return touchEvents;
	}
}

/*
 * Pre-allocates a fixed number of same-size bitmap canvases and lends them out. acquire takes the
 * first free frame, or returns null when every frame is out. release paints a frame black before
 * putting it back. dispose recycles all frames, whether free or held, and closes the pool, so
 * later acquire calls throw and release calls are ignored.
 */
package com.appsee;

import android.content.OperationApplicationException;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

import org.jcodec.PredictionWeightTable;
import org.jcodec.Rational;

class FramePool {
	private final List<BitmapCanvas> freeFrames = new ArrayList<BitmapCanvas>();
	private final List<BitmapCanvas> allFrames = new ArrayList<BitmapCanvas>();
	private final int capacity;
	private boolean closed = false;

	public FramePool(int capacity, int width, int height) {
		this.capacity = capacity;
		for (int i = 0; i < capacity; i++) {
			BitmapCanvas frame = new BitmapCanvas(width, height);
			freeFrames.add(frame);
			allFrames.add(frame);
		}
	}

	public BitmapCanvas acquire() throws Exception {
		if (closed) {
			throw new OperationApplicationException(PredictionWeightTable.I(""));
		}
		synchronized (freeFrames) {
			if (freeFrames.isEmpty()) {
				AppseeLog.log(Rational.I(""), 2);
				return null;
			}

			return freeFrames.remove(0);
		}
	}

	public void release(BitmapCanvas frame) {
		if (frame == null || closed) {
			return;
		}

		synchronized (freeFrames) {
			frame.getCanvas().drawColor(Color.BLACK);
			freeFrames.add(frame);
		}
	}

	public void dispose() {
		synchronized (freeFrames) {
			// Fewer free frames than capacity means some were still held when disposed.
			if (capacity != freeFrames.size()) {
				AppseeLog.log(PredictionWeightTable.I(""), 1);
			}
			for (int i = 0; i < allFrames.size(); i++) {
				allFrames.get(i).recycle();
			}
			freeFrames.clear();
			allFrames.clear();
			closed = true;
		}
	}
}

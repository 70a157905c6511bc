/*
 * Holds the width, height, quality, timestamp, TouchAction and key-frame flag of one frame, with
 * plain accessors, and toJson writes these values into a JSONObject.
 */
package com.appsee;

import org.jcodec.PredictionWeightTable;
import org.jcodec.Size;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("javadoc")
class FrameInfo
{
	private short width;
	private short height;
	private short quality;
	private long timestamp;
	private TouchAction type;
	private boolean keyFrame;

	public void setKeyFrame(boolean keyFrame)
	{
		this.keyFrame = keyFrame;
	}

	public JSONObject toJson() throws JSONException
	{
		JSONObject result = new JSONObject();

		result.put(Size.I(""), width);
		// The type is written as its ordinal, so reordering TouchAction's constants changes the
		// output; a null type throws NullPointerException here.
		result.put(PredictionWeightTable.I(""), type.ordinal());
		result.put(Size.I(""), height);
		result.put(PredictionWeightTable.I(""), quality);
		result.put(Size.I(""), timestamp);

		// The key-frame entry is only written when the flag is set, so its absence in the JSON
		// means the frame is not a key frame.
		if (keyFrame)
		{
			result.put(PredictionWeightTable.I(""), 1);
		}

		return result;
	}

	public FrameInfo(short width, short height, short quality, long timestamp, TouchAction type, boolean keyFrame)
	{
		this.width = width;
		this.height = height;
		this.quality = quality;
		this.timestamp = timestamp;
		this.type = type;
		this.keyFrame = keyFrame;
	}

	public void setHeight(short height)
	{
		this.height = height;
	}

	public short getHeight()
	{
		return height;
	}

	public void setWidth(short width)
	{
		this.width = width;
	}

	public short getQuality()
	{
		return quality;
	}

	public void setTimestamp(long timestamp)
	{
		this.timestamp = timestamp;
	}

	public void setType(TouchAction type)
	{
		this.type = type;
	}

	public short getWidth()
	{
		return width;
	}

	public long getTimestamp()
	{
		return timestamp;
	}

	public void setQuality(short quality)
	{
		this.quality = quality;
	}

	public boolean isKeyFrame()
	{
		return keyFrame;
	}

	public TouchAction getType()
	{
		return type;
	}
}

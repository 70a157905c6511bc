/*
 * Builds a Whistle from one JSON object, reusing the cached instance for its "id" and parsing the
 * embedded author through UserParser.
 */
package com.dortarex.fw.parsers;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.dortarex.fw.models.Whistle;
import com.dortarex.fw.parsers.abs.GeneralParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WhistleParser is used for parsing Whistle which derived from JSON
 */
public class WhistleParser extends GeneralParser<Whistle> {

	@Override
	public Whistle parseToSingle(JSONObject jo) throws JSONException {
		Whistle whistle = getObjectFromCache(jo);
		whistle.setLatLng(new LatLng(safeParseDouble(jo, "lat"),
				safeParseDouble(jo, "lng")));

		whistle.setUser(new UserParser().parseToSingle(jo.getJSONObject("user")));
		whistle.setTitle(safeParseString(jo, "title"));
		whistle.setNumberOfThanks(safeParseInt(jo, "likes_count"));
		// A missing "created_at" gives the epoch Date(0), while a present but unparseable one
		// gives null.
		whistle.setTimestamp(safeParseDate(jo, "created_at"));

		return whistle;
	}
}

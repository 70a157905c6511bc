/*
 * Fills a Veterinar from one JSON object, taking the instance cached under "id" and overwriting
 * its position, name, address, opening times and "url". Missing strings become empty and missing
 * coordinates 0.0.
 */
package com.dortarex.fw.parsers;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.dortarex.fw.models.Veterinar;
import com.dortarex.fw.parsers.abs.GeneralParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * VetParser is used for parsing vet which derived from JSON
 */
public class VetParser extends GeneralParser<Veterinar> {

	@Override
	public Veterinar parseToSingle(JSONObject jo) throws JSONException {
		Veterinar vetriner = getObjectFromCache(jo);
		vetriner.setLatLng(new LatLng(safeParseDouble(jo, "lat"),
				safeParseDouble(jo, "lng")));

		vetriner.setName(safeParseString(jo, "name"));
		vetriner.setAddress(safeParseString(jo, "address"));
		vetriner.setOpenTimes(safeParseString(jo, "open_times"));
		vetriner.setWebSiteUrl(safeParseString(jo, "url"));
		return vetriner;
	}

}

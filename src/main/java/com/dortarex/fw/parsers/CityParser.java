/*
 * Sets a City's name from JSON on the instance that the inherited getObjectFromCache returns for
 * that object.
 */
package com.dortarex.fw.parsers;

import com.dortarex.fw.models.City;
import com.dortarex.fw.parsers.abs.GeneralParser;

import org.json.JSONException;
import org.json.JSONObject;

public class CityParser extends GeneralParser<City> {
	@Override
	public City parseToSingle(JSONObject jo) throws JSONException {
		City city = getObjectFromCache(jo);
		city.setName(safeParseString(jo, "name"));
		return city;
	}
}

/*
 * Fills a Park from JSON with its map position, radius, ratings, name, address and seven has_*
 * amenity flags, using the inherited safe-parse helpers.
 */
package com.dortarex.fw.parsers;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.dortarex.fw.models.Park;
import com.dortarex.fw.parsers.abs.GeneralParser;

import org.json.JSONException;
import org.json.JSONObject;

public class ParkParser extends GeneralParser<Park>
{

	@Override
	public Park parseToSingle(JSONObject jo) throws JSONException
	{
		Park park = getObjectFromCache(jo);

		// The LatLng is built from separate lat and lng fields, as in the dog and poisoner
		// parsers.
		park.setLatLng( new LatLng( safeParseDouble(jo, "lat"), safeParseDouble(jo, "lng") ) );
		park.setRasius( safeParseDouble(jo, "radius") );
		park.setRating( safeParseDouble(jo, "rating") );
		// The user's own rating is set only when user_rating is present, so the existing value
		// stays otherwise.
		if (jo.has("user_rating")) {
			park.setMyRating(safeParseInt(jo, "user_rating"));
		}
		park.setName( safeParseString(jo, "name") );
		park.setAddress( safeParseString(jo, "address") );

		park.setHasBanch( safeParseBoolean(jo, "has_bench" ) );
		park.setHasFacilities( safeParseBoolean(jo, "has_facilities" ) );
		park.setHasFence( safeParseBoolean(jo, "has_fence" ) );
		park.setHasGrass( safeParseBoolean(jo, "has_grass" ) );
		park.setHasSand( safeParseBoolean(jo, "has_sand" ) );
		park.setHasShadow( safeParseBoolean(jo, "has_shadow" ) );
		park.setHasWater( safeParseBoolean(jo, "has_water" ) );

		return park;
	}

}

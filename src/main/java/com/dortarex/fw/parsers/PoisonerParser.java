/*
 * Builds a Poisoner from JSON with its position, user, title, creation time, and a thanks count
 * read from likes_count.
 */
package com.dortarex.fw.parsers;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.dortarex.fw.models.Poisoner;
import com.dortarex.fw.parsers.abs.GeneralParser;

import org.json.JSONException;
import org.json.JSONObject;

public class PoisonerParser extends GeneralParser<Poisoner>
{
	@Override
	public Poisoner parseToSingle(JSONObject jo) throws JSONException
	{
		Poisoner poisoner = getObjectFromCache(jo);

		poisoner.setLatLng( new LatLng( safeParseDouble(jo, "lat"), safeParseDouble(jo, "lng") ) );
		// getJSONObject throws when user is missing, so each entry must carry a user object.
		poisoner.setUser( new UserParser().parseToSingle( jo.getJSONObject("user") ) );
		poisoner.setTitle( safeParseString(jo, "title") );
		poisoner.setNumberOfThanks( safeParseInt(jo, "likes_count") );
		poisoner.setTimestamp( safeParseDate(jo, "created_at") );

		return poisoner;
	}
}

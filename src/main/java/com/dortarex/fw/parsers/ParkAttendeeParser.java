/*
 * Builds a ParkAttendee from JSON with its id, an attend time read from the hour field, and the
 * dog from DogParser.
 */
package com.dortarex.fw.parsers;

import com.dortarex.fw.models.ParkAttendee;
import com.dortarex.fw.parsers.abs.GeneralParser;

import org.json.JSONException;
import org.json.JSONObject;

public class ParkAttendeeParser extends GeneralParser<ParkAttendee>
{

	@Override
	public ParkAttendee parseToSingle(JSONObject json) throws JSONException, InstantiationException, IllegalAccessException
	{
		// Unlike its sibling parsers, this one creates a fresh instance and sets the id explicitly
		// instead of calling getObjectFromCache.
		ParkAttendee result = new ParkAttendee();

		result.setId( safeParseLong (json, "id" ) );
		result.setAttendTime( safeParseDate(json, "hour" ) );
		result.setDog( new DogParser().parseToSingle(json.getJSONObject("dog")));

		return result;
	}

}

/*
 * Turns a breed JSON object into a Breed by setting the name and picture URL on the instance
 * returned by the inherited getObjectFromCache.
 */
package com.dortarex.fw.parsers;

import com.dortarex.fw.models.Breed;
import com.dortarex.fw.parsers.abs.GeneralParser;

import org.json.JSONException;
import org.json.JSONObject;

public class BreedParser extends GeneralParser<Breed>
{
	@Override
	public Breed parseToSingle(JSONObject jo) throws JSONException, InstantiationException, IllegalAccessException
	{
		Breed breed = getObjectFromCache(jo);

		breed.setName( safeParseString(jo, "name" ) );
		breed.setPictureUrl( safeParseString( jo, "picture_url" ) );

		return breed;
	}
}

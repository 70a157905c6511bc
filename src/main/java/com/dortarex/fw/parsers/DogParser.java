/*
 * Maps a dog JSON object onto the Dog returned by getObjectFromCache. Core fields always go
 * through the inherited safe-parse helpers, and optional fields are guarded by has or isNull
 * checks. Owners are parsed as a list by a nested UserParser.
 */
package com.dortarex.fw.parsers;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.dortarex.fw.models.Dog;
import com.dortarex.fw.parsers.abs.GeneralParser;

import org.json.JSONException;
import org.json.JSONObject;

public class DogParser extends GeneralParser<Dog> {
	@Override
	public Dog parseToSingle(JSONObject jo) throws JSONException {
		Dog dog = getObjectFromCache(jo);

		dog.setName(safeParseString(jo, "name"));
		dog.setPictureUrl(safeParseString(jo, "picture_url"));
		// The int id is widened to long and boxed for setBreedId.
		Long breed_id = (long) safeParseInt(jo, "breed_id");
		dog.setBreedId(breed_id);

		dog.setMale(safeParseBoolean(jo, "is_male"));

		// When a count is null or missing, the setter is skipped, so the Dog keeps the value it
		// already held.
		if(!jo.isNull("followers_count"))
			dog.setFollowersAmount(safeParseInt(jo, "followers_count"));

		if(!jo.isNull("followings_count"))
			dog.setFollowingsAmount(safeParseInt(jo, "followings_count"));

		if(!jo.isNull("birth_date")) {
			dog.setBirthDate(safeParseDate(jo, "birth_date"));
		}

		dog.setLatLng(new LatLng(safeParseDouble(jo, "lat"), safeParseDouble(jo, "lng")));

		if (jo.has("owners"))
			dog.setOwners(new UserParser().parseToList(jo.getJSONArray("owners")));

		if (jo.has("city_id")) {
			Long cityId = (long) safeParseInt(jo, "city_id");
			dog.setCityId(cityId);
		}

		return dog;
	}
}

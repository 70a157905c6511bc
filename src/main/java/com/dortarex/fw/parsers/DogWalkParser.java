/*
 * Builds a DogWalk from JSON. Scalar fields go through the safe-parse helpers and the walker
 * through UserParser. Three integer codes map to the KakiType, MoodType and WalkPlaceType enums,
 * each falling back to its NONE constant when the key is missing or null. Timestamped Location
 * points are built from meta_locations, and gallery images come from GalleryImageParser.
 */
package com.dortarex.fw.parsers;

import com.dortarex.fw.models.DogWalk;
import com.dortarex.fw.models.Location;
import com.dortarex.fw.models.enums.KakiType;
import com.dortarex.fw.models.enums.MoodType;
import com.dortarex.fw.models.enums.WalkPlaceType;
import com.dortarex.fw.parsers.abs.GeneralParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DogWalkParser extends GeneralParser<DogWalk> {
    @Override
    public DogWalk parseToSingle(JSONObject jo) throws JSONException {
        DogWalk walk = getObjectFromCache(jo);

        walk.setComment(safeParseString(jo, "comment"));
        walk.setStartTime(safeParseDate(jo, "start_time"));
        walk.setEndTime(safeParseDate(jo, "end_time"));
        walk.setDistanceInKm(safeParseDouble(jo, "total_distance"));
        // getJSONObject throws if user is missing, so every walk JSON needs a user object.
        walk.setWalkingUser(new UserParser().parseToSingle(jo.getJSONObject("user")));

        // Checking the string form for "null" keeps a JSON null away from getInt, which would
        // throw on it. For example, poop_type 2 gives KAKI_TYPE_SMALL and null gives
        // KAKI_TYPE_NONE.
        if (jo.has("poop_type") && !(jo.getString("poop_type").equals("null")))
            walk.setKakiType(KakiType.fromInteger(jo.getInt("poop_type")));
        else
            walk.setKakiType(KakiType.KAKI_TYPE_NONE);

        if (jo.has("mood") && !(jo.getString("mood").equals("null")))
            walk.setMoodType(MoodType.fromInteger(jo.getInt("mood")));
        else
            walk.setMoodType(MoodType.WALK_MOOD_NONE);

        if (jo.has("place_of_walk") && !(jo.getString("place_of_walk").equals("null")))
            walk.setWalkPlaceType(WalkPlaceType.fromInteger(jo.getInt("place_of_walk")));
        else
            walk.setWalkPlaceType(WalkPlaceType.WALK_PLACE_NONE);

        // Entries are converted in array order, so the locations keep the order they have in the
        // JSON. Without the key, setLocations is not called.
        if (jo.has("meta_locations")) {
            ArrayList<Location> locations = new ArrayList<>();
            JSONArray locationsJsonArray = jo.getJSONArray("meta_locations");

            for (int i = 0; i < locationsJsonArray.length(); i++) {
                JSONObject jsonObject = locationsJsonArray.getJSONObject(i);
                Location currLoc = new Location(safeParseDouble(jsonObject, "lat"), safeParseDouble(jsonObject, "lng"));
                currLoc.setTimestamp(safeParseDate(jsonObject, "timestamp"));

                locations.add(currLoc);
            }

            walk.setLocations(locations);
        }

        if (jo.has("dog_gallery_pictures"))
            walk.setImages(new GalleryImageParser().parseToList(jo.getJSONArray("dog_gallery_pictures")));

        return walk;
    }
}

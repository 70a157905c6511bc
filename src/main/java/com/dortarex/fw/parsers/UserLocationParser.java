/*
 * Turns one JSON object into a UserLocation by fetching the cached instance for its "id" and
 * setting only its coordinates, which default to 0.0 when missing.
 */
package com.dortarex.fw.parsers;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.dortarex.fw.models.UserLocation;
import com.dortarex.fw.parsers.abs.GeneralParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * UserLocationParser is used for parsing user location which derived from JSON
 */
public class UserLocationParser extends GeneralParser<UserLocation> {

    @Override
    public UserLocation parseToSingle(JSONObject jo) throws JSONException {
        UserLocation user = getObjectFromCache(jo);
        user.setLatLng(new LatLng(safeParseDouble(jo, "lat"),
                safeParseDouble(jo, "lng")));
        return user;
    }

}

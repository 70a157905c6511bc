/*
 * Fills a Service from one JSON object. The instance comes from the model cache keyed by "id".
 * Plain fields are read with the safe helpers, which fall back to empty or zero. The nested
 * category array is parsed by ServiceCategoryParser.
 */
package com.dortarex.fw.parsers;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.dortarex.fw.models.Service;
import com.dortarex.fw.parsers.abs.GeneralParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ServiceParser is used for parsing service which derived from JSON
 */
public class ServiceParser extends GeneralParser<Service> {

    @Override
    public Service parseToSingle(JSONObject jo) throws JSONException {
        Service service = getObjectFromCache(jo);

        service.setName(safeParseString(jo, "name"));
        service.setAddress(safeParseString(jo, "address"));
        service.setLatLng(new LatLng(safeParseDouble(jo, "lat"),
                safeParseDouble(jo, "lng")));
        service.setRating(safeParseDouble(jo, "rating"));
        service.setUrl(safeParseString(jo, "url"));
        service.setPhone(safeParseString(jo, "phone"));
        service.setOpenTimes(safeParseString(jo, "open_times"));
        service.setMyRating(safeParseInt(jo, "user_rating"));
        // Unlike the safe reads, getJSONArray throws JSONException when "service_categories" is
        // absent or not an array.
        service.setServiceCategories(new ServiceCategoryParser().parseToList(jo.getJSONArray("service_categories")));

        return service;
    }
}

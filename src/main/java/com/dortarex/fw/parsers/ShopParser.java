/*
 * Fills a Shop from one JSON object, reusing the cached instance with the same "id" so that
 * repeated parses update one shared object.
 */
package com.dortarex.fw.parsers;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.dortarex.fw.models.Shop;
import com.dortarex.fw.parsers.abs.GeneralParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ShopParser is used for parsing shop which derived from JSON
 */
public class ShopParser extends GeneralParser<Shop> {

    @Override
    public Shop parseToSingle(JSONObject jo) throws JSONException {
        Shop shop = getObjectFromCache(jo);

        // An absent or non-numeric "lat" or "lng" reads as 0.0, giving the point (0, 0).
        shop.setLatLng(new LatLng(safeParseDouble(jo, "lat"),
                safeParseDouble(jo, "lng")));

        shop.setName(safeParseString(jo, "name"));
        shop.setAddress(safeParseString(jo, "address"));
        shop.setOpenTimes(safeParseString(jo, "open_times"));
        shop.setWebSiteUrl(safeParseString(jo, "url"));

        return shop;
    }

}

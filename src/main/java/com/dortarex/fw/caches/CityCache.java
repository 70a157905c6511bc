/*
 * Keeps the one shared WoofCache of City models, keyed by id; getInstance creates it on first
 * call.
 */
package com.dortarex.fw.caches;

import com.dortarex.fw.models.City;

public class CityCache extends WoofCache<City>{

    private static CityCache _instance;

    public static CityCache getInstance() {
        if (_instance == null){
            _instance = new CityCache();
        }
        return _instance;
    }

}

/*
 * Keeps the one shared WoofCache of Park models, keyed by id; getInstance creates it on first
 * call.
 */
package com.dortarex.fw.caches;

import com.dortarex.fw.models.Park;

public class ParkCache extends WoofCache<Park>{

    private static ParkCache _instance;

    public static ParkCache getInstance() {
        if (_instance == null){
            _instance = new ParkCache();
        }
        return _instance;
    }

}

/*
 * Keeps the one shared WoofCache of ParkEvent models, keyed by id; getInstance creates it on first
 * call.
 */
package com.dortarex.fw.caches;

import com.dortarex.fw.models.ParkEvent;

public class ParkEventCache extends WoofCache<ParkEvent>{

    private static ParkEventCache _instance;

    public static ParkEventCache getInstance() {
        if (_instance == null){
            _instance = new ParkEventCache();
        }
        return _instance;
    }

}

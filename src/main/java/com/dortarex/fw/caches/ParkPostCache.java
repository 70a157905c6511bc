/*
 * Keeps the one shared WoofCache of ParkPost models, keyed by id; getInstance creates it on first
 * call.
 */
package com.dortarex.fw.caches;

import com.dortarex.fw.models.ParkPost;

public class ParkPostCache extends WoofCache<ParkPost>{

    private static ParkPostCache _instance;

    public static ParkPostCache getInstance() {
        if (_instance == null){
            _instance = new ParkPostCache();
        }
        return _instance;
    }

}

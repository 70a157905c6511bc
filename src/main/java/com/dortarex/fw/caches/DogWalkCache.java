/*
 * Keeps the one shared WoofCache of DogWalk models, keyed by id, created lazily by getInstance.
 */
package com.dortarex.fw.caches;

import com.dortarex.fw.models.DogWalk;

public class DogWalkCache extends WoofCache<DogWalk>{

    private static DogWalkCache _instance;

    public static DogWalkCache getInstance() {
        if (_instance == null){
            _instance = new DogWalkCache();
        }
        return _instance;
    }

}

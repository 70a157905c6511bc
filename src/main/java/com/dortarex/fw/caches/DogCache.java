/*
 * Keeps the one shared WoofCache of Dog models, keyed by id, created lazily by getInstance.
 */
package com.dortarex.fw.caches;

import com.dortarex.fw.models.Dog;

public class DogCache extends WoofCache<Dog>{

    private static DogCache _instance;

    public static DogCache getInstance() {
        if (_instance == null){
            _instance = new DogCache();
        }
        return _instance;
    }

}

/*
 * Keeps the one shared WoofCache of Breed models, keyed by id; getInstance creates it on first
 * call.
 */
package com.dortarex.fw.caches;

import com.dortarex.fw.models.Breed;

public class BreedCache extends WoofCache<Breed>{

    private static BreedCache _instance;

    public static BreedCache getInstance() {
        if (_instance == null){
            _instance = new BreedCache();
        }
        return _instance;
    }

}

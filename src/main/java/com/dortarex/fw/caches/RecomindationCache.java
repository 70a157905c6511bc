/*
 * Keeps the one shared WoofCache of Recommendation models, keyed by id; getInstance creates it on
 * its first call.
 */
package com.dortarex.fw.caches;

import com.dortarex.fw.models.Recommendation;

public class RecomindationCache extends WoofCache<Recommendation>{

    private static RecomindationCache _instance;

    public static RecomindationCache getInstance() {
        if (_instance == null){
            _instance = new RecomindationCache();
        }
        return _instance;
    }

}

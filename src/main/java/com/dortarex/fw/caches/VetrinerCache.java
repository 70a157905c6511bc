/*
 * Keeps the one shared WoofCache of Veterinar models, keyed by id; getInstance creates it on first
 * call.
 */
package com.dortarex.fw.caches;

import com.dortarex.fw.models.Veterinar;

public class VetrinerCache extends WoofCache<Veterinar>{

    private static VetrinerCache _instance;

    public static VetrinerCache getInstance() {
        if (_instance == null){
            _instance = new VetrinerCache();
        }
        return _instance;
    }

}

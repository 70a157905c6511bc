/*
 * Keeps the one shared WoofCache of Poisoner models, keyed by id; getInstance creates it on first
 * call.
 */
package com.dortarex.fw.caches;

import com.dortarex.fw.models.Poisoner;

public class PoisonerCache extends WoofCache<Poisoner>{

    private static PoisonerCache _instance;

    public static PoisonerCache getInstance() {
        if (_instance == null){
            _instance = new PoisonerCache();
        }
        return _instance;
    }

}

/*
 * Keeps the one shared WoofCache of Whistle models, keyed by id; getInstance creates it on first
 * call.
 */
package com.dortarex.fw.caches;

import com.dortarex.fw.models.Whistle;

public class WhistleCache extends WoofCache<Whistle>{

    private static WhistleCache _instance;

    public static WhistleCache getInstance() {
        if (_instance == null){
            _instance = new WhistleCache();
        }
        return _instance;
    }

}

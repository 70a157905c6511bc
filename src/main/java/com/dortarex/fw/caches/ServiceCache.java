/*
 * Keeps the one shared WoofCache of Service models, keyed by id; getInstance creates it on first
 * call.
 */
package com.dortarex.fw.caches;

import com.dortarex.fw.models.Service;

public class ServiceCache extends WoofCache<Service>{

    private static ServiceCache _instance;

    public static ServiceCache getInstance() {
        if (_instance == null){
            _instance = new ServiceCache();
        }
        return _instance;
    }

}

/*
 * Keeps the one shared WoofCache of UserLocation models, keyed by id; getInstance creates it on
 * its first call.
 */
package com.dortarex.fw.caches;

import com.dortarex.fw.models.UserLocation;

public class UserLocationCache extends WoofCache<UserLocation>{

    private static UserLocationCache _instance;

    public static UserLocationCache getInstance() {
        if (_instance == null){
            _instance = new UserLocationCache();
        }
        return _instance;
    }

}

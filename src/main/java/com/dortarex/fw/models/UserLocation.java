/*
 * A location record that inherits its coordinates from LatLonModel; its only addition is that
 * cache lookups go through UserLocationCache.
 */
package com.dortarex.fw.models;

import com.dortarex.fw.caches.UserLocationCache;
import com.dortarex.fw.caches.WoofCache;
import com.dortarex.fw.models.abs.LatLonModel;

public class UserLocation extends LatLonModel {


    @Override
    public WoofCache getInstanceOfCache() {
        return UserLocationCache.getInstance();
    }
}

/*
 * A city with only a name besides the inherited id; cities compare by id, and getInstanceOfCache
 * points the type at CityCache.
 */
package com.dortarex.fw.models;

import com.dortarex.fw.caches.CityCache;
import com.dortarex.fw.caches.WoofCache;
import com.dortarex.fw.models.abs.BaseWoofModel;

public class City extends BaseWoofModel {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public WoofCache getInstanceOfCache() {
        return CityCache.getInstance();
    }
}

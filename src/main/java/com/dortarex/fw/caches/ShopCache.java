/*
 * Keeps the one shared WoofCache of Shop models, keyed by id; getInstance creates it on first
 * call.
 */
package com.dortarex.fw.caches;

import com.dortarex.fw.models.Shop;

public class ShopCache extends WoofCache<Shop>{

    private static ShopCache _instance;

    public static ShopCache getInstance() {
        if (_instance == null){
            _instance = new ShopCache();
        }
        return _instance;
    }

}

/*
 * Keeps the one shared WoofCache of ServiceCategory models, keyed by id; getInstance creates the
 * instance on its first call.
 */
package com.dortarex.fw.caches;

import com.dortarex.fw.models.ServiceCategory;

public class ServiceCategoryCache extends WoofCache<ServiceCategory>{

    private static ServiceCategoryCache _instance;

    public static ServiceCategoryCache getInstance() {
        if (_instance == null){
            _instance = new ServiceCategoryCache();
        }
        return _instance;
    }

}

/*
 * Keeps the one shared WoofCache of OwnershipRequest models, keyed by id; getInstance creates the
 * instance on its first call.
 */
package com.dortarex.fw.caches;

import com.dortarex.fw.models.OwnershipRequest;

public class OwnershipRequestCache extends WoofCache<OwnershipRequest>{

    private static OwnershipRequestCache _instance;

    public static OwnershipRequestCache getInstance() {
        if (_instance == null){
            _instance = new OwnershipRequestCache();
        }
        return _instance;
    }

}

package com.dortarex.fw.models.abs;

import com.dortarex.fw.caches.WoofCache;

/**
 * Root of the models: the server id, and the cache each model type is kept in.
 */
public abstract class BaseWoofModel {

    private Long id;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public abstract WoofCache getInstanceOfCache();
}

/*
 * Equality and hashing here depend only on the class and the boxed id, which is null until setId
 * is called.
 */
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

    /**
     * Two models of one class with the same server id are the same model (sets and lists of users,
     * parks and pictures rely on it).
     */
    @Override
    public boolean equals(Object o) {
        // For example, two Breed objects with id 7 are equal, a Breed and a City with id 7 are
        // not, and two objects with null ids are equal only when they are the same instance.
        return o == this || o != null && o.getClass() == getClass() && id != null && id.equals(((BaseWoofModel) o).id);
    }

    @Override
    public int hashCode() {
        // Falls back to the identity hash when id is null, matching equals; setting the id of an
        // object already in a HashSet or HashMap changes its hash, and the collection can no
        // longer find it.
        return id != null ? id.hashCode() : super.hashCode();
    }
}

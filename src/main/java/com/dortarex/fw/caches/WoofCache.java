/*
 * Generic in-memory store of models keyed by getId, shared by the per-model singleton caches.
 * getObjectWithForceReturn turns a miss into a new empty model with that id, built by reflection
 * and then cached.
 */
package com.dortarex.fw.caches;

import com.google.common.reflect.TypeToken;
import com.dortarex.common.utils.RLog;
import com.dortarex.fw.models.abs.BaseWoofModel;

import java.util.Collection;
import java.util.LinkedHashMap;

public class WoofCache<T extends BaseWoofModel> {

    /**
     * Insertion-ordered; putting an id that is already present replaces the value but keeps its
     * original position in iteration.
     */
    protected LinkedHashMap<Long, T> chache = new LinkedHashMap<Long, T>();

    protected WoofCache() {

    }

    public void removeObject(T obj) {
        if (obj != null) {
            chache.remove(obj.getId());
        }
    }

    public void addObject(T obj) {
        chache.put(obj.getId(), obj);
    }

    public T getObjectById(Long id) {
        return chache.get(id);
    }

    /**
     * Returns the map's live values view, so later adds and removes show through it.
     */
    public Collection<T> getAllObjects() {
        return chache.values();
    }

    public void clear() {
        chache.clear();
    }

    public T getObjectWithForceReturn(Long key) {
        T retObj = chache.get(key);
        // not cached yet: create an empty model with this id and cache it
        if (retObj == null) {
            retObj = getNewInstanceOfCachedObject();
            retObj.setId(key);
            addObject(retObj);
        }
        return retObj;
    }

    /**
     * TypeToken resolves T against the runtime subclass, so DogCache yields Dog; the model needs
     * an accessible no-argument constructor, and on failure the message is logged and null
     * returned.
     */
    private T getNewInstanceOfCachedObject() {

        //так мы получаем класс типа-параметра подкласса
        Class<T> entityType = (Class<T>) (Class) new TypeToken<T>(this.getClass()){}.getRawType();

        T newModel = null;
        try {
            newModel = entityType.newInstance();
        } catch (Exception e) {

            RLog.d("Woof-Error", e.getMessage());
        }
        return newModel;
    }

}

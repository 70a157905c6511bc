/*
 * A dog breed as the server describes it, with a name and a picture URL on top of the inherited id
 * and id-based equality, kept in whatever BreedCache.getInstance() returns.
 */
package com.dortarex.fw.models;

import com.dortarex.fw.caches.BreedCache;
import com.dortarex.fw.caches.WoofCache;
import com.dortarex.fw.models.abs.BaseWoofModel;

public class Breed extends BaseWoofModel {

    private String name;
    private String pictureUrl;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    @Override
    public WoofCache getInstanceOfCache() {
        return BreedCache.getInstance();
    }
}

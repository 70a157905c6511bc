/*
 * Keeps the one shared WoofCache of GalleryImage models, keyed by id; getInstance creates it on
 * its first call.
 */
package com.dortarex.fw.caches;

import com.dortarex.fw.models.GalleryImage;

public class GalleryImageCache extends WoofCache<GalleryImage>{

    private static GalleryImageCache _instance;

    public static GalleryImageCache getInstance() {
        if (_instance == null){
            _instance = new GalleryImageCache();
        }
        return _instance;
    }

}

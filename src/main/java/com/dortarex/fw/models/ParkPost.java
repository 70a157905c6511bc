/*
 * A park post treated as a GalleryImage, hashed by its id and cached through ParkPostCache.
 */
package com.dortarex.fw.models;

import com.dortarex.fw.caches.ParkPostCache;
import com.dortarex.fw.caches.WoofCache;

import java.util.ArrayList;
import java.util.List;

public class ParkPost extends GalleryImage {

    @Override
    public int hashCode() {
        return getId().intValue();
    }

    @Override
    public WoofCache getInstanceOfCache() {
        return ParkPostCache.getInstance();
    }

    /**
     * Copies the references into a new List<GalleryImage>, because a List<ParkPost> cannot be
     * assigned to that type. A null list throws.
     */
    public static List<GalleryImage> convertToParentList(List<ParkPost> list) {
        List<GalleryImage> images = new ArrayList<GalleryImage>();
        for (ParkPost park: list) {
            images.add(park);
        }
    return images;
    }
}

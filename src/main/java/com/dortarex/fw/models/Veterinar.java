/*
 * A vet on the map whose name, address, opening times and web site are plain strings that stay
 * null until set, with its position and hasLocation from LatLonModel. Equality also checks the
 * class, so a Veterinar and a Shop sharing an id stay distinct, and VetrinerCache holds this type.
 */
package com.dortarex.fw.models;

import com.dortarex.fw.caches.VetrinerCache;
import com.dortarex.fw.caches.WoofCache;
import com.dortarex.fw.models.abs.LatLonModel;

public class Veterinar extends LatLonModel {

    private String name;
    private String address;
    private String openTimes;
    private String webSiteUrl;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getOpenTimes() {
        return openTimes;
    }

    public void setOpenTimes(String openTimes) {
        this.openTimes = openTimes;
    }

    public String getWebSiteUrl() {
        return webSiteUrl;
    }

    public void setWebSiteUrl(String webSiteUrl) {
        this.webSiteUrl = webSiteUrl;
    }

    @Override
    public WoofCache getInstanceOfCache() {
        return VetrinerCache.getInstance();
    }
}

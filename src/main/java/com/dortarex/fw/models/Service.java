/*
 * A place on the map with contact details, opening times, two ratings and a list of categories.
 * The position and hasLocation come from LatLonModel, equality comes from the id, and the cache is
 * ServiceCache.
 */
package com.dortarex.fw.models;

import com.dortarex.fw.caches.ServiceCache;
import com.dortarex.fw.caches.WoofCache;
import com.dortarex.fw.models.abs.LatLonModel;

import java.util.List;

/**
 * A dog service (vet, groomer, ...): rating is the average of all users, myRating the current
 * user's.
 */
public class Service extends LatLonModel {

    private String name;
    private String address;
    private String phone;
    private String url;
    /**
     * Opening times are one free-form string that nothing here parses.
     */
    private String openTimes;
    /**
     * Double because an average can be fractional (ratings 4 and 5 give 4.5), while myRating is a
     * whole Integer; both stay null until set.
     */
    private Double rating;
    private Integer myRating;
    /**
     * The list is stored and returned as given, so edits made through getServiceCategories() or to
     * the list passed to the setter show up here. It is null until set, not empty.
     */
    private List<ServiceCategory> serviceCategories;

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

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getOpenTimes() {
        return openTimes;
    }

    public void setOpenTimes(String openTimes) {
        this.openTimes = openTimes;
    }

    public Double getRating() {
        return rating;
    }

    public void setRating(Double rating) {
        this.rating = rating;
    }

    public Integer getMyRating() {
        return myRating;
    }

    public void setMyRating(Integer myRating) {
        this.myRating = myRating;
    }

    public List<ServiceCategory> getServiceCategories() {
        return serviceCategories;
    }

    public void setServiceCategories(List<ServiceCategory> serviceCategories) {
        this.serviceCategories = serviceCategories;
    }

    @Override
    public WoofCache getInstanceOfCache() {
        return ServiceCache.getInstance();
    }
}

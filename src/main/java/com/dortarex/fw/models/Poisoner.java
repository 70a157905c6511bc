/*
 * A placed alert that holds the posting user, a title, a time, a thanks count and a didLikeByUser
 * flag. Its map position and hasLocation come from LatLonModel, its id and equality from
 * BaseWoofModel, and it is cached in PoisonerCache. Because equality also checks the class, a
 * Poisoner never equals a Whistle with the same id.
 */
package com.dortarex.fw.models;

import com.dortarex.fw.caches.PoisonerCache;
import com.dortarex.fw.caches.WoofCache;
import com.dortarex.fw.models.abs.LatLonModel;

import java.util.Date;

/**
 * A user's alert on the live map, which others can thank.
 */
public class Poisoner extends LatLonModel {

    private User user;
    private String title;
    private Date timestamp;
    /**
     * Boxed, so it is null until set and needs a null check before arithmetic; didLikeByUser is
     * primitive and reads false until set.
     */
    private Integer numberOfThanks;
    private boolean didLikeByUser;

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public Integer getNumberOfThanks() {
        return numberOfThanks;
    }

    public void setNumberOfThanks(Integer numberOfThanks) {
        this.numberOfThanks = numberOfThanks;
    }

    public boolean isDidLikeByUser() {
        return didLikeByUser;
    }

    public void setDidLikeByUser(boolean didLikeByUser) {
        this.didLikeByUser = didLikeByUser;
    }

    @Override
    public WoofCache getInstanceOfCache() {
        return PoisonerCache.getInstance();
    }
}

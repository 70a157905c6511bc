/*
 * Links a dog to an attendance time at a park and an in-park flag; Park.getAttendeesForTime
 * matches attendees by the hour of attendTime. Cache lookups for this model return DogCache.
 */
package com.dortarex.fw.models;

import com.dortarex.fw.caches.DogCache;
import com.dortarex.fw.caches.WoofCache;
import com.dortarex.fw.models.abs.BaseWoofModel;

import java.util.Date;

public class ParkAttendee extends BaseWoofModel {

    private Date attendTime;
    private Dog dog;
    private boolean isInPark;

    public Dog getDog() {
        return dog;
    }

    public void setDog(Dog dog) {
        this.dog = dog;
    }

    public Date getAttendTime() {
        return attendTime;
    }

    public void setAttendTime(Date attendTime) {
        this.attendTime = attendTime;
    }

    public boolean isInPark() {
        return isInPark;
    }

    public void setInPark(boolean isInPark) {
        this.isInPark = isInPark;
    }

    @Override
    public WoofCache getInstanceOfCache() {
        return DogCache.getInstance();
    }
}

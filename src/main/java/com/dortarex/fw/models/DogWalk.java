/*
 * Records one walk: the walking user, start and end times, track locations, comment, images, and
 * three enum ratings. The duration is computed from the two times, while the distance is only what
 * was set. Two queries compare the walker with the current user by reference.
 */
package com.dortarex.fw.models;

import com.dortarex.fw.caches.DogWalkCache;
import com.dortarex.fw.caches.WoofCache;
import com.dortarex.fw.managers.UserManager;
import com.dortarex.fw.models.abs.BaseWoofModel;
import com.dortarex.fw.models.enums.KakiType;
import com.dortarex.fw.models.enums.MoodType;
import com.dortarex.fw.models.enums.WalkPlaceType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class DogWalk  extends BaseWoofModel {

    private User walkingUser;
    private Date startTime;
    private Date endTime;
    private List<Location> locations;
    private String comment;
    private List<GalleryImage> images;
    private KakiType kakiType;
    private MoodType moodType;
    private WalkPlaceType walkPlaceType;
    /**
     * Stays 0 until setDistanceInKm is called; the getter boxes it into a Double.
     */
    private double distanceInKm = 0;

    public User getWalkingUser() {
        return walkingUser;
    }

    public void setWalkingUser(User walkingUser) {
        this.walkingUser = walkingUser;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public List<Location> getLocations() {
        return locations;
    }

    /**
     * Accepts only an ArrayList, though the getter returns the broader List type.
     */
    public void setLocations(ArrayList<Location> locations) {
        this.locations = locations;
    }

    public List<GalleryImage> getImages() {
        return images;
    }

    public void setImages(List<GalleryImage> images) {
        this.images = images;
    }

    public KakiType getKakiType() {
        return kakiType;
    }

    public void setKakiType(KakiType kakiType) {
        this.kakiType = kakiType;
    }

    public MoodType getMoodType() {
        return moodType;
    }

    public void setMoodType(MoodType moodType) {
        this.moodType = moodType;
    }

    public WalkPlaceType getWalkPlaceType() {
        return walkPlaceType;
    }

    public void setWalkPlaceType(WalkPlaceType walkPlaceType) {
        this.walkPlaceType = walkPlaceType;
    }

    public Double getDistanceInKm() {
        return distanceInKm;
    }

    /**
     * Returns whole seconds between start and end, or 0 when either is missing. For example, a
     * 1,800,900 ms span gives 1800 seconds, with the extra milliseconds dropped. An end before the
     * start gives a negative value.
     */
    public long getTimeLength() {
        long toSeconds = 0;
        if (startTime == null || endTime == null) {
            return toSeconds;
        }

        long diff = endTime.getTime() - startTime.getTime();
        toSeconds = TimeUnit.MILLISECONDS.toSeconds(diff);
        return toSeconds;
    }

    private double calcDistance() {
        return 0;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    @Override
    public WoofCache getInstanceOfCache() {
        return DogWalkCache.getInstance();
    }

    public void setDistanceInKm(double distanceInKm) {
        this.distanceInKm = distanceInKm;
    }

    /**
     * == compares references, so this is true only when walkingUser is the very instance
     * UserManager returns; a separate User with the same id gives false.
     */
    public boolean isWalkingUserIsTheCurrentUser() {
        return UserManager.getInstance().getCurrentUser() != null &&
                UserManager.getInstance().getCurrentUser() == walkingUser;
    }

    /**
     * This is not simply the negation of the check above: with no current user both are false, and
     * a null walker with a current user makes this true.
     */
    public boolean isInWalkWithOtherUser() {
        return UserManager.getInstance().getCurrentUser() != null &&
                UserManager.getInstance().getCurrentUser() != walkingUser;
    }
}

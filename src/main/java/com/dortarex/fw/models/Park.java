/*
 * Describes a park on the map, with its location inherited from LatLonModel, plus name, address,
 * ratings, amenity flags and lists of events, posts, attendees and dogs. The post and event
 * getters never return null. addPosts lets posts build up batch by batch. getAttendeesForTime
 * keeps only the attendees in one clock hour. isFavoriteByCurrentUser checks this park's id
 * against the signed-in user's favorites from UserManager. Cache lookups go to ParkCache.
 */
package com.dortarex.fw.models;

import com.dortarex.fw.caches.ParkCache;
import com.dortarex.fw.caches.WoofCache;
import com.dortarex.fw.managers.UserManager;
import com.dortarex.fw.models.abs.LatLonModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Park extends LatLonModel {

    private String name;
    private List<ParkEvent> events;
    private String address;
    /**
     * rating, rasius and myRating are boxed, so each reads null until a setter assigns it.
     */
    private Double rating;
    private Double rasius;
    private Integer myRating;
    private List<ParkAttendee> attendees;
    private List<ParkPost> posts;
    private List<Dog> dogsInPark;
    private boolean hasBanch;
    private boolean hasFacilities;
    private boolean hasFence;
    private boolean hasGrass;
    private boolean hasSand;
    private boolean hasShadow;
    private boolean hasWater;

    public List<Dog> getDogsInPark() {
        return dogsInPark;
    }

    public void setDogsInPark(List<Dog> dogsInPark) {
        this.dogsInPark = dogsInPark;
    }

    public List<ParkPost> getPosts() {
        // When posts is null, each call returns a new empty list, so anything added to that
        // returned list is not kept on the park.
        return posts == null ? new ArrayList<ParkPost>() : posts;
    }

   public void addPosts(List<ParkPost> result) {
        // When no posts are stored, or the stored list is empty, the caller's list reference
        // itself is stored, so later addPosts calls append into that same caller list.
        if (getPosts().isEmpty()) {
            setPosts(result);
        } else {
            // Otherwise result is appended to the existing list, which must support addAll. A null
            // result throws here.
            posts.addAll(result);
        }
    }

    public void setPosts(List<ParkPost> posts) {
        this.posts = posts;
    }

    public List<ParkEvent> getEvents() {
        // Same rule as getPosts: a null field gives a new empty list that is not stored.
        return events == null ? new ArrayList<ParkEvent>() : events;
    }

    public void setEvents(List<ParkEvent> events) {
        this.events = events;
    }

    public Double getRasius() {
        return rasius;
    }

    public void setRasius(Double rasius) {
        this.rasius = rasius;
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

    public List<ParkAttendee> getAttendees() {
        // Unlike posts and events, this returns null when no attendees were set.
        return attendees;
    }

    public void setAttendees(List<ParkAttendee> attendees) {
        this.attendees = attendees;
    }

    public boolean isHasBanch() {
        return hasBanch;
    }

    public void setHasBanch(boolean hasBanch) {
        this.hasBanch = hasBanch;
    }

    public boolean isHasFacilities() {
        return hasFacilities;
    }

    public void setHasFacilities(boolean hasFacilities) {
        this.hasFacilities = hasFacilities;
    }

    public boolean isHasFence() {
        return hasFence;
    }

    public void setHasFence(boolean hasFence) {
        this.hasFence = hasFence;
    }

    public boolean isHasGrass() {
        return hasGrass;
    }

    public void setHasGrass(boolean hasGrass) {
        this.hasGrass = hasGrass;
    }

    public boolean isHasSand() {
        return hasSand;
    }

    public void setHasSand(boolean hasSand) {
        this.hasSand = hasSand;
    }

    public boolean isHasShadow() {
        return hasShadow;
    }

    public void setHasShadow(boolean hasShadow) {
        this.hasShadow = hasShadow;
    }

    public boolean isHasWater() {
        return hasWater;
    }

    public void setHasWater(boolean hasWater) {
        this.hasWater = hasWater;
    }

    /**
     * Returns attendees whose attend time falls in the same hour of the same calendar day as date,
     * in the default time zone. For example, 14:05 and 14:55 on one day match, but 14:55 and 15:05
     * do not. A null or empty attendee list gives an empty result and null entries are skipped.
     * date and each attend time must be non-null for Calendar.setTime.
     */
    public ArrayList<ParkAttendee> getAttendeesForTime(Date date) {
        ArrayList<ParkAttendee> attendeesAtTime = new ArrayList<ParkAttendee>();
        if (attendees != null && attendees.size() != 0) {
            for (ParkAttendee attendee : attendees) {
                if (attendee != null) {
                    // One Calendar is reused. The attendee's fields are read out before the same
                    // instance is set to date.
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(attendee.getAttendTime());
                    int hour1 = cal.get(Calendar.HOUR_OF_DAY);
                    int year1 = cal.get(Calendar.YEAR);
                    int month1 = cal.get(Calendar.MONTH);
                    int day1 = cal.get(Calendar.DAY_OF_MONTH);

                    cal.setTime(date);
                    int hour2 = cal.get(Calendar.HOUR_OF_DAY);
                    int year2 = cal.get(Calendar.YEAR);
                    int month2 = cal.get(Calendar.MONTH);
                    int day2 = cal.get(Calendar.DAY_OF_MONTH);

                    // Minutes and seconds are ignored, and all four fields must agree.
                    if (hour1 == hour2 && year1 == year2 && month1 == month2 && day1 == day2) {
                        attendeesAtTime.add(attendee);
                    }
                }
            }
        }
        return attendeesAtTime;
    }

    /**
     * Returns false when no user is signed in. Otherwise it scans the favorites and stops at the
     * first park whose id equals this one, so the favorites list must exist and its ids must be
     * non-null.
     */
    public boolean isFavoriteByCurrentUser() {
        boolean result = false;
        if (UserManager.getInstance().getCurrentUser() != null) {
            for (Park park : UserManager.getInstance().getCurrentUser().getFavoriteParks()) {
                if (park.getId().equals(getId())) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    @Override
    public String toString() {
        // Prints only the id. The empty-string prefix turns a null id into the text null.
        return "" + getId();
    }

    @Override
    public WoofCache getInstanceOfCache() {
        return ParkCache.getInstance();
    }
}

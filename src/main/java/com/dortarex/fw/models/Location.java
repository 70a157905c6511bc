/*
 * A latitude/longitude pair with an optional time. It extends no model, so it has no id and
 * compares by identity, and its coordinates have no setters, so only the timestamp can change
 * after construction.
 */
package com.dortarex.fw.models;

import java.util.Date;

/**
 * One point of a walk's path.
 */
public class Location {

    private Double lat;
    private Double lng;
    private Date timestamp;

    public Location(Double lat, Double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    /**
     * Runs the two-argument constructor first so both forms set coordinates the same way; that
     * form leaves timestamp null.
     */
    public Location(Double lat, Double lng, Date timestamp) {
        this(lat, lng);
        this.timestamp = timestamp;
    }

    public Double getLat() {
        return lat;
    }

    public Double getLng() {
        return lng;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }
}

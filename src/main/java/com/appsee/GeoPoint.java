/*
 * Mutable location value holding latitude, longitude, accuracy and heading, with plain getters and
 * setters and a toJson method that Session2.flush uses to write the session location.
 */
package com.appsee;

import org.jcodec.BitReader;
import org.jcodec.HRDParameters;
import org.json.JSONException;
import org.json.JSONObject;

class GeoPoint {
    private float accuracy;
    private double latitude;
    private double longitude;
    private float heading = 0.0f;

    public GeoPoint(double latitude, double longitude, float accuracy, float heading) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
        this.heading = heading;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public float getHeading() {
        return this.heading;
    }

    public double getLatitude() {
        return this.latitude;
    }

    public void setHeading(float heading) {
        this.heading = heading;
    }

    public float getAccuracy() {
        return this.accuracy;
    }

    public double getLongitude() {
        return this.longitude;
    }

    /**
     * Builds a new JSONObject holding the four fields, each under a key returned by BitReader.I or
     * HRDParameters.I; org.json's put throws JSONException for a NaN or infinite double.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(BitReader.I(""), this.latitude);
        json.put(HRDParameters.I(""), this.longitude);
        json.put(BitReader.I(""), this.accuracy);
        json.put(HRDParameters.I(""), this.heading);
        return json;
    }
}

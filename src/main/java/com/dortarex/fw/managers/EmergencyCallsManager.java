/*
 * Stores a JSON list of emergency contacts in the default SharedPreferences and returns the phone
 * of the one nearest the last known location. setEmeregencyCallsJSON writes the raw string and
 * getNearest reparses it on every call, so the singleton holds no state of its own.
 */
package com.dortarex.fw.managers;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dortarex.WoofApplication;
import com.dortarex.common.utils.LatLonCalaculator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmergencyCallsManager {

    private static EmergencyCallsManager instance;

    public static EmergencyCallsManager getInstance() {
        if (instance == null) {
            instance = new EmergencyCallsManager();
        }
        return instance;
    }

    private final static String EMERGENCY_CALLS_KEY = "emergency_calls_key";


    /**
     * One parsed entry of the stored list.
     */
    private static class EmeregencyCall {
        private EmeregencyCall(String _name, String _phone, double _lat, double _lng) {
            name = _name;
            phone = _phone;
            lat = _lat;
            lng = _lng;
        }

        public String name;
        public String phone;
        public double lat;
        public double lng;
    }

    /**
     * Returns an empty string when nothing is stored, the array is empty, or any entry lacks name,
     * phone, lat or lng, since a JSONException aborts parsing before the distance loop runs.
     */
    public String getNearest() {
        String ret = "";
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(WoofApplication.getContext());
        String emergencyJson = prefs.getString(EMERGENCY_CALLS_KEY, null);
        if (emergencyJson == null) {
            ret = "";
        } else {
            try {
                JSONArray jsonArr = new JSONArray(emergencyJson);

                List<EmeregencyCall> emeregencyCallList = new ArrayList<>();
                for (int i = 0; i < jsonArr.length(); i++) {
                    JSONObject ec = jsonArr.getJSONObject(i);
                    String name = ec.getString("name");
                    String phone = ec.getString("phone");
                    Double lat = ec.getDouble("lat");
                    Double lng = ec.getDouble("lng");
                    EmeregencyCall emeregencyCall = new EmeregencyCall(name, phone, lat, lng);
                    emeregencyCallList.add(emeregencyCall);
                }

                if (emeregencyCallList.size() > 0) {

                    // Strict less-than keeps the earlier entry on a tie; for example, entries 3 km
                    // and 1 km away return the second entry's phone.
                    double minDistance = Double.MAX_VALUE;
                    for (EmeregencyCall ec : emeregencyCallList) {
                        double dist = LatLonCalaculator.distanceInKM(ec.lat, ec.lng, LocManager.getInstance().getLastLat(),
                                LocManager.getInstance().getLastLon());
                        if (dist < minDistance) {
                            minDistance = dist;
                            ret = ec.phone;
                        }
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return ret;

    }


    /**
     * Expected format is an array of objects with name, phone, lat and lng; the string is not
     * checked here, and commit writes it synchronously.
     */
    public void setEmeregencyCallsJSON(String jsonString) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(WoofApplication.getContext());
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(EMERGENCY_CALLS_KEY, jsonString);
        edit.commit();
    }

}

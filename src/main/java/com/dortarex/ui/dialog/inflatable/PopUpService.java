/*
 * Shows a detail popup for a Service: its name, address, distance from the last known location, up
 * to two formatted opening-hours lines and a view-site button. The category given to the
 * constructor picks the layout in getLayout and, in loadServiceUi, the header image for the Caffe
 * and Adoption Center categories. initUI fills its own views first and calls super.initUI last.
 * Opening hours are read as a JSON array of objects with start_time, end_time and day keys.
 */
package com.dortarex.ui.dialog.inflatable;

import android.content.Context;
import android.location.Location;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortarex.R;
import com.dortarex.WoofApplication;
import com.dortarex.fw.managers.FlurryManager;
import com.dortarex.fw.managers.LocManager;
import com.dortarex.fw.models.Service;
import com.dortarex.fw.models.User;
import com.dortarex.ui.activities.WebkitActivity;
import com.dortarex.ui.dialog.inflatable.abs.PopUpViewSite;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PopUpService extends PopUpViewSite {

    TextView shopName;
    TextView shopAddress;
    private Service service;
    private TextView shopOpenHours1;
    private TextView shopOpenHours2;
    private User user;
    private TextView distanceText;
    private String category;

    public PopUpService(Service service, String category) {
        this.service = service;
        this.category = category;
    }

    @Override
    public int getLayout() {
        if (category != "Caffe" && category == "Adoption Center") {
            return R.layout.pop_up_vet;
        } else {
            return R.layout.pop_up_shop;
        }
    }

    @Override
    public void initUI(Context context) {
        loadServiceUi();
        shopName = (TextView) getActivityDialog().findViewById(R.id.service_name);
        shopAddress = (TextView) getActivityDialog().findViewById(R.id.service_address);
        shopOpenHours1 = (TextView) getActivityDialog().findViewById(R.id.service_open_hours1);
        shopOpenHours2 = (TextView) getActivityDialog().findViewById(R.id.service_open_hours2);
        distanceText = (TextView) getActivityDialog().findViewById(R.id.distance_text);

        shopName.setText(service.getName());
        shopAddress.setText(service.getAddress());
        // The raw open-times string is shown first and stays visible if loadOpenHours fails to
        // parse it, because parse errors are only printed.
        shopOpenHours1.setText(service.getOpenTimes());

        //Distance
        float[] results = new float[1];
        // distanceBetween writes the metres between the last position held by LocManager and the
        // service's coordinates into results[0].
        Location.distanceBetween(LocManager.getInstance().getLastLat(), LocManager.getInstance().getLastLon(),
                service.getLatLng().getLatitude(), service.getLatLng().getLongitude(),
                results);

        // Dividing by 1000 gives kilometres and %.1f keeps one decimal, so 2345 m shows as "2.3 km
        // from you". The decimal mark follows the default locale.
        distanceText.setText(String.format("%.1f", results[0] / 1000) + " km from you");

        //Deal with open hours
        loadOpenHours();

        //attach on click listener to "view site" button
        getActivityDialog().findViewById(R.id.view_site_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryManager.sendActionEvent("View Site");
                // The URL is read from the service when the button is tapped, not when the popup
                // is built.
                WebkitActivity.openUrl(context, service.getUrl());

            }
        });


        // The superclass setup runs after this class's views are filled.
        super.initUI(context);
    }


    private void loadServiceUi() {
        if (service != null && category == "Caffe") {
            loadCaffeUi();
        }

        if (service != null && category == "Adoption Center") {
            loadShelterUi();
        }
    }

    private void loadShelterUi() {
        ImageView header = (ImageView) getActivityDialog().findViewById(R.id.pop_up_header);

        header.setImageResource(R.drawable.img_circle_shelter);
    }

    private void loadCaffeUi() {
        ImageView header = (ImageView) getActivityDialog().findViewById(R.id.pop_up_header);

        header.setImageResource(R.drawable.img_circle_caffe);

    }

    /**
     * Only the first two entries are shown: index 0 goes in the first line and index 1 in the
     * second, and any later entries are ignored. If the array has fewer than two entries or a key
     * is missing, a JSONException is caught and printed, and whatever was already set stays. So a
     * one-entry array fills the first line and leaves the second untouched.
     */
    private void loadOpenHours() {
        try {
            String openHours;
            String closeHours;
            String day;
            // Parse the open times into a JSONArray
            JSONArray ja = new JSONArray(service.getOpenTimes());

            JSONObject tempJo = ja.getJSONObject(0);
            openHours = tempJo.getString("start_time");
            closeHours = tempJo.getString("end_time");
            day = tempJo.getString("day");
            day = loadDays(day);
            shopOpenHours1.setText(day + " : " + openHours + " - " + closeHours);
            tempJo = ja.getJSONObject(1);
            openHours = tempJo.getString("start_time");
            closeHours = tempJo.getString("end_time");
            day = tempJo.getString("day");
            day = loadDays(day);
            shopOpenHours2.setText(day + " : " + openHours + " - " + closeHours);


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Each digit is replaced by its localized day name in order from 0 to 6. A range like "1-5"
     * therefore becomes the Monday text, a dash, then the Friday text.
     */
    private String loadDays(String day) {
        day = day.replace("0", WoofApplication.getContext().getString(R.string.pop_up_shop_sun_txt));
        day = day.replace("1", WoofApplication.getContext().getString(R.string.pop_up_shop_mon_txt));
        day = day.replace("2", WoofApplication.getContext().getString(R.string.pop_up_shop_tue_txt));
        day = day.replace("3", WoofApplication.getContext().getString(R.string.pop_up_shop_wed_txt));
        day = day.replace("4", WoofApplication.getContext().getString(R.string.pop_up_shop_thu_txt));
        day = day.replace("5", WoofApplication.getContext().getString(R.string.pop_up_shop_fri_txt));
        day = day.replace("6", WoofApplication.getContext().getString(R.string.pop_up_shop_sat_txt));
        return day;
    }


}

/*
 * Fills a veterinarian popup from a Veterinar model with its name, its address, its distance from
 * the last known location and up to two opening-hours lines parsed from JSON. It also wires the
 * site button to open the vet's web page. The slide-in and close animations come from
 * PopUpViewSite, whose initUI runs last so the popup appears with its text already set.
 */
package com.dortarex.ui.dialog.inflatable;

import android.content.Context;
import android.location.Location;
import android.view.View;
import android.widget.TextView;

import com.dortarex.R;
import com.dortarex.WoofApplication;
import com.dortarex.fw.managers.FlurryManager;
import com.dortarex.fw.managers.LocManager;
import com.dortarex.fw.models.User;
import com.dortarex.fw.models.Veterinar;
import com.dortarex.ui.activities.WebkitActivity;
import com.dortarex.ui.dialog.inflatable.abs.PopUpViewSite;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PopUpVet extends PopUpViewSite {

    TextView vetName;
    TextView vetAddress;
    private TextView vetOpenHours1;
    private TextView vetOpenHours2;
    private TextView distanceText;

    private User user;

    private Veterinar veterinar;

    /**
     * The Veterinar must not be null; initUI dereferences it without a check.
     */
    public PopUpVet(Veterinar veterinar) {
        this.veterinar = veterinar;
    }

    @Override
    public int getLayout() {
        return R.layout.pop_up_vet;
    }

    @Override
    public void initUI(final Context context) {
        vetName = (TextView) getActivityDialog().findViewById(R.id.service_name);
        vetAddress = (TextView) getActivityDialog().findViewById(R.id.service_address);
        vetOpenHours1 = (TextView) getActivityDialog().findViewById(R.id.service_open_hours1);
        vetOpenHours2 = (TextView) getActivityDialog().findViewById(R.id.service_open_hours2);
        distanceText = (TextView) getActivityDialog().findViewById(R.id.distance_text);
        vetName.setText(veterinar.getName());
        vetAddress.setText(veterinar.getAddress());
        // The raw open-times text is set first, so it stays visible if loadOpenHours fails to
        // parse it.
        vetOpenHours1.setText(veterinar.getOpenTimes());

        float[] results = new float[1];
        // distanceBetween writes the distance in metres into results[0].
        Location.distanceBetween(LocManager.getInstance().getLastLat(), LocManager.getInstance().getLastLon(),
                veterinar.getLatLng().getLatitude(), veterinar.getLatLng().getLongitude(), results);
        // Metres become kilometres with one decimal in the default locale, e.g. 2345 m gives "2.3"
        // followed by the km string.
        distanceText.setText(String.format("%.1f",(results[0]/1000)) + WoofApplication.getContext().getString(R.string.pop_up_vet_km_from_you_txt));

        loadOpenHours();
        getActivityDialog().findViewById(R.id.view_site_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FlurryManager.sendActionEvent("View Site");
                // Uses the Context passed to initUI, captured as final for this listener.
                WebkitActivity.openUrl(context, veterinar.getWebSiteUrl());
            }
        });

        // Called after the texts and listener are set; it finds the same view_site_btn and starts
        // the popup animation.
        super.initUI(context);
    }

    /**
     * Expects a JSON array with at least two objects holding day, start_time and end_time, each
     * shown as "day : start - end". A parse error or a missing second entry is only printed, so
     * the first line may be formatted while the second keeps its layout text.
     */
    private void loadOpenHours(){
        try {
            JSONArray ja = new JSONArray(veterinar.getOpenTimes());
            JSONObject tempJo = ja.getJSONObject(0);
            String openHours = tempJo.getString("start_time");
            String closeHours = tempJo.getString("end_time");
            String day = tempJo.getString("day");
            day = loadDays(day);
            vetOpenHours1.setText(day + " : " + openHours + " - " + closeHours);

            tempJo = ja.getJSONObject(1);
            openHours = tempJo.getString("start_time");
            closeHours = tempJo.getString("end_time");
            day = tempJo.getString("day");
            day = loadDays(day);
            vetOpenHours2.setText(day + " : " + openHours + " - " + closeHours);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces every digit 0 to 6 in the string with a localized day name, 0 being Sunday, e.g.
     * "1" gives the Monday text; other characters pass through unchanged.
     */
    private String loadDays(String day){
        return day.replace("0", WoofApplication.getContext().getString(R.string.pop_up_shop_sun_txt)).
                replace("1", WoofApplication.getContext().getString(R.string.pop_up_shop_mon_txt)).
                replace("2", WoofApplication.getContext().getString(R.string.pop_up_shop_tue_txt)).
                replace("3", WoofApplication.getContext().getString(R.string.pop_up_shop_wed_txt)).
                replace("4", WoofApplication.getContext().getString(R.string.pop_up_shop_thu_txt)).
                replace("5", WoofApplication.getContext().getString(R.string.pop_up_shop_fri_txt)).
                replace("6", WoofApplication.getContext().getString(R.string.pop_up_shop_sat_txt));
    }

}

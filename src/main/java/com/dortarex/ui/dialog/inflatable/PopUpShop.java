/*
 * Shows a shop's detail popup in the pop_up_shop layout. It displays the name, address, distance
 * from the last location held by LocManager, and two opening-hours lines parsed from the shop's
 * JSON open times. A button logs a "View Site" event and opens the shop's web site URL. initUI
 * fills the views, then hands over to the PopUpViewSite setup.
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
import com.dortarex.fw.models.Shop;
import com.dortarex.fw.models.User;
import com.dortarex.ui.activities.WebkitActivity;
import com.dortarex.ui.dialog.inflatable.abs.PopUpViewSite;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PopUpShop extends PopUpViewSite {

    TextView shopName;
    TextView shopAddress;
    private Shop shop;
    private TextView shopOpenHours1;
    private TextView shopOpenHours2;
    private User user;
    private TextView distanceText;

    public PopUpShop(Shop shop) {
        this.shop = shop;
    }

    @Override
    public int getLayout() {
        return R.layout.pop_up_shop;
    }

    @Override
    public void initUI(Context context) {
        shopName = (TextView) getActivityDialog().findViewById(R.id.service_name);
        shopAddress = (TextView) getActivityDialog().findViewById(R.id.service_address);
        shopOpenHours1 = (TextView) getActivityDialog().findViewById(R.id.service_open_hours1);
        shopOpenHours2 = (TextView) getActivityDialog().findViewById(R.id.service_open_hours2);
        distanceText = (TextView) getActivityDialog().findViewById(R.id.distance_text);

        shopName.setText(shop.getName());
        shopAddress.setText(shop.getAddress());
        // The raw open-times string stays as the first line if parsing in loadOpenHours fails,
        // since parse errors are only printed.
        shopOpenHours1.setText(shop.getOpenTimes());

        //Distance
        float[] results = new float[1];
        // results[0] receives the distance in metres, so 1500 m is shown as "1.5 km from you",
        // with the decimal mark of the default locale.
        Location.distanceBetween(LocManager.getInstance().getLastLat(), LocManager.getInstance().getLastLon() ,
                shop.getLatLng().getLatitude(), shop.getLatLng().getLongitude() ,
                results);


        distanceText.setText(String.format("%.1f", results[0] / 1000) + " km from you");

        //Deal with open hours
        loadOpenHours();

        //attach on click listener to "view site" button
        getActivityDialog().findViewById(R.id.view_site_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryManager.sendActionEvent("View Site");
                // The site URL comes from getWebSiteUrl and is read each time the button is
                // tapped.
                WebkitActivity.openUrl(context, shop.getWebSiteUrl());
            }
        });


        super.initUI(context);
    }

    /**
     * Entry 0 fills the first line and entry 1 the second, and a third or later entry is never
     * shown. An array shorter than two throws at the missing index, which leaves that line as it
     * was.
     */
    private void loadOpenHours() {
        try {
            String openHours;
            String closeHours;
            String day;
            // Parse the open times into a JSONArray
            JSONArray ja = new JSONArray(shop.getOpenTimes());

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
     * Digits 0 to 6 map to the Sunday through Saturday texts and are replaced one digit at a time.
     * So "6" becomes the Saturday text, and "1-5" becomes the Monday text, a dash and the Friday
     * text.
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
